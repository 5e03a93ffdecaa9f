/*
 * Describes one selection condition on a SAP table field: a field name, a comparison option, an
 * include or exclude sign, and one or two bound values. The @ParamsValidate annotations state the
 * rules for each field: fieldName, option and sign must not be null, option and sign must come
 * from fixed value sets, and high's rule is tied to option=BT. The OPTION and SIGN interfaces hold
 * the allowed codes as constants, so callers don't have to repeat the literal strings.
 */
package com.obdania.base.beans;

import com.obdania.base.validate.beans.ParamsValidate;
import com.obdania.base.validate.beans.ParamsValidateType;

/**
 * <h2>函数参数母点结构。比如，一些参数需要组合成结构传入或者传出。</h2>
 * <hr>
 *
 */
public class SapQueryOption {
    @ParamsValidate(validateType = ParamsValidateType.NOT_NULL)
    private String fieldName; // 表字段名称
    @ParamsValidate(validateType = ParamsValidateType.NOT_NULL, valueSet = { "EQ", "GE", "LE", "NE", "BT", "NQ", "CP" })
    private String option; // 查询条件，EQ || GE || LE || NE || BT(两个值之间，high不可为空） || NQ || CP(包含，支持通配符)
    @ParamsValidate(validateType = ParamsValidateType.NOT_NULL, valueSet = { "I", "E" })
    private String sign = "I"; // 查询条件，I || E
    private String low; // 值one
    /**
     * Per its annotation and comment, high is required only for BT; with EQ or another
     * single-value option it can stay null.
     */
    @ParamsValidate(validateType = ParamsValidateType.EXCEPTION_NOT_NULL, notNullException = "option=BT")
    private String high; // 值two

    /**
     * @param fieldName
     *            字段名，eg：ZCLNTSID
     * @param option
     *            条件
     * @param low
     *            开始值
     * @param high
     *            结束值
     */
    public SapQueryOption(String fieldName, String option, String low, String high) {
        super();
        this.fieldName = fieldName;
        this.option = option;
        this.low = low;
        this.high = high;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public interface OPTION {
        public static final String EQ = "EQ"; // 等于
        public static final String GE = "GE"; // 大于等于
        public static final String LE = "LE"; // 小于等于
        public static final String NE = "NE"; // 不等于
        public static final String BT = "BT"; // 两个值之间
        public static final String NQ = "NQ"; // 不在两个值之间
        public static final String CP = "CP"; // 包含，支持通配符
    }

    public interface SIGN {
        public static final String INCLUDE = "I"; // 包含
        public static final String EXCLUDE = "E"; // 排除
    }
}
