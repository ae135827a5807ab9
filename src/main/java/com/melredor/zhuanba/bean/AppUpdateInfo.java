/*
 * Holds the details of one app update as plain mutable properties. Each property is read and
 * written only through its own getter and setter, with no checks and no derived values.
 * Implementing Serializable lets an instance pass whole through Java serialization. No
 * serialVersionUID is declared, so the serialization id is computed from the class shape and
 * changes when fields are added or removed.
 */
package com.melredor.zhuanba.bean;

import java.io.Serializable;

public class AppUpdateInfo implements Serializable {
    private int sysNo;
    private String platformType;
    private String appChangeTitle;
    private String appChangeLog;
    private String appIconUrl;
    /**
     * Size is kept as a long, so values beyond the int range of about 2.1 billion fit; this class
     * does not fix the unit.
     */
    private long appSize;
    /**
     * The integer version is held apart from the string version name below, and nothing here keeps
     * the two in step.
     */
    private int appVersionCode;
    private String appVersionName;
    private String appPath;
    private String appMd5;
    /**
     * An int flag whose values this class does not interpret; it is zero when never set.
     */
    private int appUpdateFlag;

    public int getSysNo() {
        return sysNo;
    }

    public void setSysNo(int sysNo) {
        this.sysNo = sysNo;
    }

    public String getPlatformType() {
        return platformType;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public String getAppChangeTitle() {
        return appChangeTitle;
    }

    public void setAppChangeTitle(String appChangeTitle) {
        this.appChangeTitle = appChangeTitle;
    }

    public String getAppChangeLog() {
        return appChangeLog;
    }

    public void setAppChangeLog(String appChangeLog) {
        this.appChangeLog = appChangeLog;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public String getAppPath() {
        return appPath;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public String getAppMd5() {
        return appMd5;
    }

    public void setAppMd5(String appMd5) {
        this.appMd5 = appMd5;
    }

    public int getAppUpdateFlag() {
        return appUpdateFlag;
    }

    public void setAppUpdateFlag(int appUpdateFlag) {
        this.appUpdateFlag = appUpdateFlag;
    }
}
