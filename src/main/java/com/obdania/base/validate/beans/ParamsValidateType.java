package com.obdania.base.validate.beans;

/**
 * @Description: 新校验类型
 */
public enum ParamsValidateType {

    //必须有值
    NOT_NULL,
    //必须为数字
    IS_DIGIT,
    //当特定情况不空
    EXCEPTION_NOT_NULL,
    //当特定情况为数字
    EXCEPTION_IS_DIGIT,
    //必须为时间类型
    IS_DATE,
    //在指定的值集中
    VALUESET
}
