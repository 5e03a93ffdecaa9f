/*
 * Maps each ParamsValidateType to its shared, stateless validator instance, and is itself reached
 * through a lazily created singleton.
 */
package com.obdania.base.validate;

import com.obdania.base.validate.beans.ParamsValidateType;
import com.obdania.base.validate.impl.DateValidator;
import com.obdania.base.validate.impl.ExceptionIsDigitValidator;
import com.obdania.base.validate.impl.ExceptionNotNullValidator;
import com.obdania.base.validate.impl.IsDigitValidator;
import com.obdania.base.validate.impl.NotNullValidator;
import com.obdania.base.validate.impl.ValueSetValidator;

/**
 * @Description: 校验工厂
 */
public class ParamValidatorFactory {



    /**
     * The holder class is initialized, and INSTANCE built, only on the first getInstance call. The
     * JVM's class initialization makes this thread-safe without locking.
     */
    private static class LazyHolder {
        private final static ParamValidatorFactory INSTANCE = new ParamValidatorFactory();
    }

    /**
     *
     * getInstance : 获取ParamValidatorFactory单例
     */
    public static ParamValidatorFactory getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     *
     * getValidator : 获取校验实例
     */
    public IParamValidator getValidator(ParamsValidateType paramsValidateType) {
        // Each case returns a singleton, so repeated lookups share one object. A null type throws
        // NullPointerException from the switch itself.
        switch (paramsValidateType) {
            case NOT_NULL:
                return NotNullValidator.getInstance();
            case IS_DIGIT:
                return IsDigitValidator.getInstance();
            case EXCEPTION_NOT_NULL:
                return ExceptionNotNullValidator.getInstance();
            case EXCEPTION_IS_DIGIT:
                return ExceptionIsDigitValidator.getInstance();
            case IS_DATE:
                return DateValidator.getInstance();
            case VALUESET:
                return ValueSetValidator.getInstance();
            default:
                return null;
        }
    }
}
