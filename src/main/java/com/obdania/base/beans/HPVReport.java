/*
 * Holds one HPV test result as a plain bean. Each private field carries a @SapField annotation
 * naming the SAP field it matches, and the class-level @SapTable gives the scene. Values go in and
 * out only through the getters and setters, which store and return the references with no checks
 * or conversion.
 */
package com.obdania.base.beans;

import java.util.Date;

/**
 * Only scene has a real value here. sceneDesc and method are empty, and buttonNames given as ""
 * becomes a one-element array holding an empty string, by the Java rule for array-valued
 * annotation members.
 */
@SapTable(scene = "getscene", sceneDesc = "", method = "", buttonNames = "")
public class HPVReport {
    /**
     * 检测结果ID
     */
    @SapField(field = { "ZHPV_RESULT_ID" })
    private String resultId;
    /**
     * 样本检测信息ID
     */
    @SapField(field = { "ZSAMPLE_INFO_ID" })
    private String sampleInfoId;
    /**
     * 上传时间
     */
    @SapField(field = { "ZREVIEW_IMPORT_TIME" })
    private Date importTime;
    /**
     * 上传人
     */
    @SapField(field = { "ZREVIEW_IMPORT_USER" })
    private String importUser;
    /**
     * 审核人
     */
    @SapField(field = { "ZREVIEW_USER" })
    private String reviewUser;
    // 审核时间
    @SapField(field = { "ZREVIEW_TIME" })
    private Date reviewTime;

    //（Y/N）
    @SapField(field = {"ZIS_CLOSE"})
    private String isClosed;
    //承检单关联样本号
    @SapField(field = {"ZSAMPLE_NUM1"})
    private String sampleNum;

    /**
     * isClosed is a String rather than a boolean, so any value is accepted; the field comment
     * marks Y and N as the intended values, and null means it was never set.
     */
    public String getIsClosed() {
        return isClosed;
    }

    public void setIsClosed(String isClosed) {
        this.isClosed = isClosed;
    }

    public String getResultId() {
        return resultId;
    }

    public void setResultId(String resultId) {
        this.resultId = resultId;
    }

    public String getSampleInfoId() {
        return sampleInfoId;
    }

    public void setSampleInfoId(String sampleInfoId) {
        this.sampleInfoId = sampleInfoId;
    }

    public Date getImportTime() {
        return importTime;
    }

    public void setImportTime(Date importTime) {
        this.importTime = importTime;
    }

    public String getImportUser() {
        return importUser;
    }

    public void setImportUser(String importUser) {
        this.importUser = importUser;
    }

    public String getReviewUser() {
        return reviewUser;
    }

    public void setReviewUser(String reviewUser) {
        this.reviewUser = reviewUser;
    }

    public Date getReviewTime() {
        return reviewTime;
    }

    public void setReviewTime(Date reviewTime) {
        this.reviewTime = reviewTime;
    }

    /**
     * sampleNum and sampleInfoId are separate values mapped to different SAP fields, ZSAMPLE_NUM1
     * and ZSAMPLE_INFO_ID, so setting one leaves the other unchanged.
     */
    public String getSampleNum() {
        return sampleNum;
    }

    public void setSampleNum(String sampleNum) {
        this.sampleNum = sampleNum;
    }
}
