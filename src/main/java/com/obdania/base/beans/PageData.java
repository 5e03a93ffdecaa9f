/*
 * Holds five string values whose comments give the matching SAP field name, data type and length.
 * The getters and setters pass values through unchanged, so the noted lengths are not enforced
 * here, for example 20 for zjob_code.
 */
package com.obdania.base.beans;

public class PageData {

//    ZJOB_CODE	CHAR	20	0	IXBC编码
    private String zjob_code;
//    ZCATALO	NUMC	3	0	目录号
    private String zcatalo;
//    ZGUID	NUMC	3	0	GUID
    private String zguid;
//    ZSAMPLE	CHAR	20	0	样品编号
    private String zsample;
//    ZGXBH	CHAR	10	0	顺序号
    private String zgxbh;


    public String getZjob_code() {
        return zjob_code;
    }

    public void setZjob_code(String zjob_code) {
        this.zjob_code = zjob_code;
    }

    public String getZcatalo() {
        return zcatalo;
    }

    public void setZcatalo(String zcatalo) {
        this.zcatalo = zcatalo;
    }

    /**
     * The comment types zguid as NUMC 3, yet it is held as a String, so a value such as 007 keeps
     * its leading zeros.
     */
    public String getZguid() {
        return zguid;
    }

    public void setZguid(String zguid) {
        this.zguid = zguid;
    }

    public String getZsample() {
        return zsample;
    }

    public void setZsample(String zsample) {
        this.zsample = zsample;
    }

    public String getZgxbh() {
        return zgxbh;
    }

    public void setZgxbh(String zgxbh) {
        this.zgxbh = zgxbh;
    }
}
