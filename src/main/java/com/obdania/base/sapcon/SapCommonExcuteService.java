/*
 * Runs a SAP call for a configuration class in the same way as RfcMethodExcuteService.excute, but
 * always asks for the map-style response. It uses sapConfigClass exactly as given and does not
 * derive it from the update objects.
 */
package com.obdania.base.sapcon;

import com.obdania.base.beans.SapQueryOption;
import com.obdania.base.beans.SapResponse;
import com.obdania.base.beans.User;
import com.obdania.base.exception.PresapException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * sap调用服务
 */
@Service
public class SapCommonExcuteService {
    /**
     * 连接池
     */
    @Autowired
    private SapConnectionPool sapConnectionPool;

    /**
     * 方法执行
     */
    public SapResponse excute(String buttonName, Class sapConfigClass, List updateObjects, List<SapQueryOption> options,
            Integer page, Integer pageSize, User user) throws PresapException {
        // Although the method declares PresapException, both exception kinds are caught below, so
        // callers receive a message-only SapResponse instead of an exception.
        try {
            PresapDestination presapDestination = sapConnectionPool.getPresapDestination(sapConfigClass, buttonName);
            // 入参
            presapDestination.setImportStructure(user, page, pageSize);
            // 属性
            presapDestination.setSapQueryOptions(options);
            // 有更新内容
            presapDestination.setUpdateObjects(updateObjects);
            return presapDestination.getResponse(true);
        } catch (PresapException pe) {
            return errorSapResponse(pe.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return errorSapResponse("SAP函数执行出现异常");
        }
    }

    /**
     * 异常SapResponse
     */
    public SapResponse errorSapResponse(String msg) {
        SapResponse sapResponse = new SapResponse();
        sapResponse.setMessage(msg);
        return sapResponse;
    }

}
