/*
 * Holds the settings of one SAP connection pool and turns them into JCo client properties. The
 * pool name is kept apart and never enters those properties. toString prints every field except
 * the password, so the object can be logged.
 */
package com.obdania.base.sapcon;

import java.util.Properties;

/**
 * SAP连接配置
 */
public class SapConfig {
    /**
     * 连接池名称
     */
    private String poolName;
    /**
     * 客户端
     */
    private String client;
    /**
     * 服务器地址
     */
    private String ashost;
    /**
     * 系统编号
     */
    private String sysnr;
    /**
     * 用户名
     */
    private String user;
    /**
     * 密码
     */
    private String passwd;
    /**
     * 语言
     */
    private String lang;

    /**
     * JCo连接属性，未设置的不加入
     */
    public Properties getProperties() {
        // Each pair is a JCo property key with the field that feeds it. Adding a setting means
        // adding a field and a pair here.
        String[][] settings = { { "jco.client.ashost", ashost }, { "jco.client.sysnr", sysnr },
                { "jco.client.client", client }, { "jco.client.user", user }, { "jco.client.passwd", passwd },
                { "jco.client.lang", lang } };
        Properties properties = new Properties();
        for (String[] setting : settings) {
            // Properties rejects null values, so unset fields are skipped. For example, with only
            // ashost and client set, the result holds just those two entries.
            if (null != setting[1]) {
                properties.setProperty(setting[0], setting[1]);
            }
        }
        return properties;
    }

    /**
     * 不含密码
     */
    @Override
    public String toString() {
        return "SapConfig[poolName=" + poolName + ",client=" + client + ",ashost=" + ashost + ",sysnr=" + sysnr
                + ",user=" + user + ",lang=" + lang + "]";
    }

    public String getPoolName() {
        return poolName;
    }

    public void setPoolName(String poolName) {
        this.poolName = poolName;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getAshost() {
        return ashost;
    }

    public void setAshost(String ashost) {
        this.ashost = ashost;
    }

    public String getSysnr() {
        return sysnr;
    }

    public void setSysnr(String sysnr) {
        this.sysnr = sysnr;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
