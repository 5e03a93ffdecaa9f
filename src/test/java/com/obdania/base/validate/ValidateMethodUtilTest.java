/*
 * Tests ValidateMethodUtil.paramsValidate, which checks the fields of a bean that carry the given
 * annotation type, including fields inherited from a superclass. When a rule fails, it throws
 * PresapException with code 10005 and a message naming the field. When every rule passes, it
 * returns true, and a null bean gives false. The tests cover required, digit, date, value-set and
 * conditional rules. One test also checks that SapUtils.addSapQueryOption refuses an invalid
 * option before writing a row into a JCo table.
 */
package com.obdania.base.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obdania.base.beans.SapQueryOption;
import com.obdania.base.exception.PresapException;
import com.obdania.base.sapcon.SapUtils;
import com.obdania.base.validate.beans.ParamsValidate;
import com.obdania.base.validate.beans.ParamsValidate1;
import com.obdania.base.validate.beans.ParamsValidateType;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoTable;

import java.lang.annotation.Annotation;

import org.junit.Test;

public class ValidateMethodUtilTest {

    static class Base {
        @ParamsValidate(validateType = ParamsValidateType.NOT_NULL)
        String inherited = "x";
    }

    static class Rules extends Base {
        @ParamsValidate(validateType = ParamsValidateType.NOT_NULL)
        String name = "n";
        @ParamsValidate(validateType = ParamsValidateType.IS_DIGIT)
        String amount;
        @ParamsValidate(validateType = ParamsValidateType.IS_DATE, dateFormat = "yyyyMMdd")
        String day;
        /**
         * X stands for the value; a value passes when it meets any one listed range. For example,
         * 150 meets neither 0..100 nor >=1000 and fails, while 50 passes.
         */
        @ParamsValidate(validateType = ParamsValidateType.IS_DIGIT, valueSet = { "0<=X<=100", "X>=1000" })
        String percent;
        @ParamsValidate(validateType = ParamsValidateType.EXCEPTION_IS_DIGIT, isDigitException = { "name=count" })
        String size;
        /**
         * This field carries the other annotation type, so validation by ParamsValidate ignores
         * it.
         */
        @ParamsValidate1(validateType = ParamsValidateType.NOT_NULL)
        String other;
    }

    /**
     * The helper checks both the error code and the exact message of the first failing rule.
     */
    private static void assertFails(Object bean, Class<? extends Annotation> annotationClass, String message) {
        try {
            ValidateMethodUtil.paramsValidate(bean, annotationClass);
            fail("expected: " + message);
        } catch (PresapException e) {
            assertEquals("10005", e.getCode());
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void addSapQueryOptionAddsValidOptionsAndRefusesInvalidOnes() throws Exception {
        // The stub repository returns a function for any non-blank name, and that function has an
        // IT_OPTION table.
        JCoTable optionTable = new JCoRepository().getFunction("ZRFC_ANY").getTableParameterList().getTable("IT_OPTION");
        SapUtils.addSapQueryOption(optionTable, new SapQueryOption("ZCITY", "EQ", "Wuhan", null));
        assertEquals(1, optionTable.getNumRows());
        assertEquals("ZCITY", optionTable.getValue("FIELDNAME"));
        try {
            // The option XX is outside the allowed list, so it is refused before any row is
            // appended, and the row count stays at 1.
            SapUtils.addSapQueryOption(optionTable, new SapQueryOption("ZCITY", "XX", "Wuhan", null));
            fail();
        } catch (PresapException e) {
            assertEquals("字段option的值必须在[EQ,GE,LE,NE,BT,NQ,CP]之内", e.getMessage());
        }
        assertEquals(1, optionTable.getNumRows());
    }

    @Test
    public void requiredDigitAndDateRules() throws Exception {
        Rules rules = new Rules();
        assertTrue(ValidateMethodUtil.paramsValidate(rules, ParamsValidate.class));
        rules.name = null;
        assertFails(rules, ParamsValidate.class, "字段name不能为空");
        rules.name = "";
        assertFails(rules, ParamsValidate.class, "字段name不能为空");
        rules.name = "n";
        rules.inherited = null;
        assertFails(rules, ParamsValidate.class, "字段inherited不能为空");
        rules.inherited = "x";
        rules.amount = "12a";
        assertFails(rules, ParamsValidate.class, "字段amount必须为数字");
        // A sign and a decimal point are accepted as a number.
        rules.amount = "-12.5";
        rules.day = "2020/01/01";
        assertFails(rules, ParamsValidate.class, "字段day必须为yyyyMMdd格式的时间");
        // Month 13 is rejected, so the date check is strict rather than rolling into the next
        // year.
        rules.day = "20201301";
        assertFails(rules, ParamsValidate.class, "字段day必须为yyyyMMdd格式的时间");
        // Trailing characters after a valid date also fail.
        rules.day = "20200101x";
        assertFails(rules, ParamsValidate.class, "字段day必须为yyyyMMdd格式的时间");
        rules.day = "20200101";
        assertTrue(ValidateMethodUtil.paramsValidate(rules, ParamsValidate.class));
    }

    @Test
    public void valueSetRules() throws Exception {
        SapQueryOption option = new SapQueryOption("ZCITY", "EQ", "a", null);
        option.setSign("X");
        assertFails(option, ParamsValidate.class, "字段sign的值必须在[I,E]之内");
        Rules rules = new Rules();
        rules.percent = "150";
        assertFails(rules, ParamsValidate.class, "字段percent的值必须在[0<=X<=100,X>=1000]之内");
        rules.percent = "50";
        assertTrue(ValidateMethodUtil.paramsValidate(rules, ParamsValidate.class));
    }

    @Test
    public void conditionalRules() throws Exception {
        assertFails(new SapQueryOption("ZCITY", "BT", "1", null), ParamsValidate.class, "在option=BT的情况下，字段high不能为空");
        assertTrue(ValidateMethodUtil.paramsValidate(new SapQueryOption("ZCITY", "EQ", "1", null), ParamsValidate.class));
        Rules rules = new Rules();
        rules.size = "abc";
        assertTrue(ValidateMethodUtil.paramsValidate(rules, ParamsValidate.class));
        rules.name = "count";
        assertFails(rules, ParamsValidate.class, "在name=count情况下，字段size必须为数字");
    }

    @Test
    public void otherAnnotationTypeAndNullBean() throws Exception {
        Rules rules = new Rules();
        assertFails(rules, ParamsValidate1.class, "字段other不能为空");
        rules.other = "o";
        assertTrue(ValidateMethodUtil.paramsValidate(rules, ParamsValidate1.class));
        // A null bean gives false instead of throwing.
        assertFalse(ValidateMethodUtil.paramsValidate(null, ParamsValidate.class));
    }
}
