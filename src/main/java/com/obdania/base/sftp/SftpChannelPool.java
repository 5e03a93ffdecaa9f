/*
 * Keeps a commons-pool2 pool of connected JSch sessions for one host and account. The factory
 * opens an SFTP channel through FTPUtil, closes the channel and keeps its session. Destroying a
 * pooled object disconnects that session. Callers borrow a wrapped session and return it after
 * use, and can swap a broken one for a freshly created session.
 */
package com.obdania.base.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;
import com.obdania.base.utils.FTPUtil;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.log4j.Logger;

/**
 * SFTP连接池：池中为已连接的JSch session
 */
public class SftpChannelPool {

    private static Logger logger = Logger.getLogger(SftpChannelPool.class);

    private GenericObjectPool<Session> pool;

    public SftpChannelPool(final String host, final int port, final String username, final String password) {
        pool = new GenericObjectPool<Session>(new BasePooledObjectFactory<Session>() {
            @Override
            public Session create() throws Exception {
                // 与FTPUtil.getConnectedChannelSftp相同的连接方式（校验known_hosts中的主机密钥），只保留其session
                ChannelSftp sftp = FTPUtil.getConnectedChannelSftp(host, port, username, password);
                // Only the session is pooled, so the channel opened to make the connection is
                // closed before its session is handed over.
                sftp.disconnect();
                logger.info("SFTP连接池新建连接[user=" + username + ",host=" + host + ",port=" + port + "]");
                return sftp.getSession();
            }

            @Override
            public PooledObject<Session> wrap(Session session) {
                return new DefaultPooledObject<Session>(session);
            }

            @Override
            public void destroyObject(PooledObject<Session> pooledObject) {
                pooledObject.getObject().disconnect();
            }
        });
    }

    /**
     * 借出已连接的session
     */
    public PooledObject<Session> borrowObject() throws Exception {
        // A new wrapper is built around the borrowed session; returnObject unwraps it again, so
        // the pool only ever sees the bare session.
        return new DefaultPooledObject<Session>(pool.borrowObject());
    }

    /**
     * 归还session
     */
    public void returnObject(PooledObject<Session> pooledObject) {
        pool.returnObject(pooledObject.getObject());
    }

    /**
     * 废弃该session，借出一个新连接的session
     */
    public PooledObject<Session> getReplacePooledObject(PooledObject<Session> pooledObject) throws Exception {
        // Invalidating removes the session from the pool and runs destroyObject, which disconnects
        // it.
        pool.invalidateObject(pooledObject.getObject());
        // 后进先出：借出的即为新建的连接
        pool.addObject();
        return borrowObject();
    }
}
