package com.obdania.base.sapcon;

import com.obdania.base.beans.SapResponse;
import com.obdania.base.exception.PresapException;
import com.sap.conn.jco.JCoFunction;

/**
 * RFC调用后的结果解析接口
 *
 */
public interface IRFCResponseParser {

    /**
     *
     * @param function 调用的RFC函数
     * @return SAP的响应结果SapResponse
     */
    <T> SapResponse parse(JCoFunction function, Class<T> presapClazz) throws PresapException;
}
