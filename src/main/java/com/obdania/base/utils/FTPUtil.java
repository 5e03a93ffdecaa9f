/*
 * Static helpers that write dom4j XML documents or XML strings to a remote server over FTP with
 * commons-net or SFTP with JSch, and open the connections they write through. A caller opens an
 * FTPClient or ChannelSftp here and passes it to an upload method. The SFTP uploads disconnect the
 * channel when done, so each channel serves one upload. The pooled overload borrows a JSch
 * Session, opens a fresh channel, retries once on a replacement session, and returns the session
 * to the pool. Errors are rethrown as PresapException with NETERROR.
 */
package com.obdania.base.utils;

import com.obdania.base.exception.PresapException;
import com.obdania.base.exception.PresapException.ERROR_CODE;
import com.obdania.base.sftp.SftpChannelPool;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.pool2.PooledObject;
import org.apache.log4j.Logger;
import org.dom4j.Document;

public class FTPUtil {

    /**
     * Every method here logs to this one named logger.
     */
    private static Logger logger = Logger.getLogger("ItemStockRequestLog");

    /**
     * getConnectedFTPClient : 创建ftp连接
     */
    public static FTPClient getConnectedFTPClient(String path ,String addr , int port, String username, String password) throws PresapException {
        // Connects, logs in and switches to binary mode before any reply check, then enters path.
        // A non-2xx last reply disconnects and returns null instead of throwing.
        FTPClient ftp = new FTPClient();
        try {
            ftp.connect(addr , port);
            ftp.login(username, password);
            ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
            // 连接 FTP 服务器
            logger.info("连接FTP服务器：addr=" + addr + "，port=" + port + "");
            // 验证是否成功登录服务器
            int replyCode = ftp.getReplyCode();
            logger.info("FTP服务器返回：" + replyCode);
            // getReplyCode holds the reply to the last command sent, which here is the type
            // switch, not the login.
            if (!FTPReply.isPositiveCompletion(replyCode)) {
                logger.error("FTP服务器返回状态码异常[" + replyCode + "]连接断开");
                ftp.disconnect();
                return null;
            }
            logger.info("FTP服务器当前工作目录：" + path);
            ftp.changeWorkingDirectory(path);
            return ftp;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception closes the socket and becomes NETERROR, so callers get a ready client,
            // null, or this exception.
            try {
                ftp.disconnect();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            throw new PresapException(ERROR_CODE.NETERROR , "创建FTP连接出现异常");
        }
    }

    /**
     * uploadDocment : 上传document
     */
    public static void uploadDocment(Document doc, String name, FTPClient ftpClient) throws PresapException {
        ByteArrayInputStream is = null;
        try{
            logger.error("FTP上传文件：" + name);
            // The document is serialized in memory as UTF-8. The client must already be connected
            // and in the target directory, and it stays open for the caller.
            String docString = doc.asXML();
            is = new ByteArrayInputStream(docString.getBytes("UTF-8"));
            // A false result is logged, then raised as the upload's failure.
            boolean storeResult = ftpClient.storeFile(name, is);
            logger.error("FTP上传文件结果：" + storeResult);
            // The stream is closed before the result check. The IOException below is caught by
            // this method's own catch and rewrapped as NETERROR.
            is.close();
            if (!storeResult) {
                throw new IOException("FTP服务器拒绝上传文件：" + name);
            }
            return;
        }catch(Exception e){
            e.printStackTrace();
            throw new PresapException(ERROR_CODE.NETERROR , "FTP上传文档出现异常");
        }
    }

    /**
     * uploadDocment : 通过SFTP上传xml doc，完成后断开通道
     */
    public static void uploadDocment(String directory, Document doc, String fileName, ChannelSftp sftp) throws PresapException {
        ByteArrayInputStream is = null;
        try {
            logger.error("SFTP上传文件：" + directory + "/" + fileName + ",内容：" + doc.asXML());
            sftp.cd(directory);
            String docString = doc.asXML();
            is = new ByteArrayInputStream(docString.getBytes("UTF-8"));
            sftp.put(is, fileName);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PresapException(ERROR_CODE.NETERROR , "SFTP上传文档出现异常");
        }finally {
            try{
                if(null != is){
                    is.close();
                }
                // The channel is disconnected on success and failure alike, so it cannot be
                // reused; the pooled overload opens a new one per attempt.
                if(null != sftp){
                    sftp.disconnect();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * uploadDocment : 从连接池取连接上传，失败时换新连接重试一次
     */
    public static void uploadDocment(SftpChannelPool itemStockRequestSftpChannelPool, String url, String fileName, Document doc) throws PresapException {
        PooledObject<Session> sessionPooledObject = null;
        //从连接池获取连接
        try{
            // A failed borrow stops before any upload; a null result goes to the else branch.
            sessionPooledObject = itemStockRequestSftpChannelPool.borrowObject();
        }catch (Exception e){
            throw new PresapException(ERROR_CODE.NETERROR , "向连接池请求连接失败");
        }
        if( null != sessionPooledObject){
            try {
                //打开sftp通道
                Channel channel = sessionPooledObject.getObject().openChannel("sftp");
                channel.connect();
                ChannelSftp sftp = (ChannelSftp)channel;
                //将文件上传到SFTP
                FTPUtil.uploadDocment(url, doc, fileName , sftp);
            }catch (Exception e){
                e.printStackTrace();
                try{
                    //连接异常，新建session再次上传信息
                    logger.error("连接出现异常，新建连接尝试再次上传文件");
                    // The failed session is swapped for a replacement and the open-and-upload
                    // sequence runs once more. Reassigning sessionPooledObject makes finally
                    // return the replacement.
                    sessionPooledObject = itemStockRequestSftpChannelPool.getReplacePooledObject(sessionPooledObject);
                    Channel channel = sessionPooledObject.getObject().openChannel("sftp");
                    channel.connect();
                    ChannelSftp sftp = (ChannelSftp)channel;
                    //将文件上传到SFTP
                    FTPUtil.uploadDocment(url, doc, fileName , sftp);
                }catch (Exception ee){
                    ee.printStackTrace();
                    throw new PresapException(ERROR_CODE.NETERROR , "上传失败,打开通道异常");
                }
            }finally {
                // Runs after every successful borrow. A PresapException thrown here replaces any
                // upload exception already propagating.
                try {
                    //释放到连接池
                    itemStockRequestSftpChannelPool.returnObject(sessionPooledObject);
                }catch (Exception e){
                    throw new PresapException(ERROR_CODE.NETERROR , "向连接池返还连接失败");
                }
            }
        }else{
            throw new PresapException(ERROR_CODE.NETERROR , "上传失败,连接数不足");
        }
    }

    /**
     * uploadDocment : 上传doc
     */
    public static void uploadDocment(String directory, String xml, String fileName, ChannelSftp sftp) throws PresapException {
        // Same flow as the Document overload, for a prebuilt XML string. The channel is
        // disconnected on both paths, so it is single-use.
        try {
            logger.error("SFTP上传文件：" + directory + "/" + fileName);
            sftp.cd(directory);
            ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            sftp.put(is, fileName);
        } catch (Exception e) {
            e.printStackTrace();
            sftp.disconnect();
            throw new PresapException(ERROR_CODE.NETERROR , "SFTP上传文档出现异常");
        }
        sftp.disconnect();
    }

    /**
     * getConnectedChannelSftp : 创建SFTP通道
     */
    public static ChannelSftp getConnectedChannelSftp(String host , int port, String username, String password) throws PresapException {
        ChannelSftp sftp = null;
        Session sshSession = null;

        try{
            JSch jsch = new JSch();
            // With StrictHostKeyChecking set to yes, connect fails if the host is missing from
            // known_hosts under the user's home or its key has changed, and that ends as NETERROR.
            jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
            sshSession = jsch.getSession(username, host, port);
            logger.error("连接SFTP服务器成功[user=" + username + ",host=" + host + ",port=" + port + "]");
            sshSession.setPassword(password);
            Properties sshConfig = new Properties();
            sshConfig.put("StrictHostKeyChecking", "yes");
            sshSession.setConfig(sshConfig);
            // The session stays open behind the returned channel; nothing in this class closes it
            // after success.
            sshSession.connect();
            logger.error("登陆SFTP服务器成功");

            Channel channel = sshSession.openChannel("sftp");
            channel.connect();
            sftp = (ChannelSftp)channel;
            logger.error("创建SFTP连接成功");
            return sftp;
        }catch(Exception e){
            e.printStackTrace();
            // Disconnecting the session also drops a channel opened on it.
            if(null != sshSession){
                sshSession.disconnect();
            }
            throw new PresapException(ERROR_CODE.NETERROR , "创建SFTP连接出现异常");
        }
    }
}
