/*
 * Carries usage figures for one package name. They are filled all at once by the five-argument
 * constructor, by name alone, or field by field through the setters, with no validation. Extending
 * BaseModle makes it Serializable.
 */
package com.melredor.zhuanba.bean;

public class AppUseDataModle extends BaseModle{
    private String  appPackageName;
    /**
     * The three times are boxed Long, so they stay null until set, unlike the launch count, which
     * defaults to zero. Unboxing an unset time into a long throws NullPointerException.
     */
    private Long appUseTime;
    private Long appFirstUseTime;
    private Long appLastUseTime;
    private int appLaunchCount;


    public AppUseDataModle() {

    }

    public AppUseDataModle(String appPackageName, Long appUseTime, Long appFirstUseTime, Long appLastUseTime, int appLaunchCount) {
        this.appPackageName = appPackageName;
        this.appUseTime = appUseTime;
        this.appFirstUseTime = appFirstUseTime;
        this.appLastUseTime = appLastUseTime;
        this.appLaunchCount = appLaunchCount;
    }

    /**
     * Records only the package name, leaving every time null and the launch count zero.
     */
    public AppUseDataModle(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public Long getAppUseTime() {
        return appUseTime;
    }

    public void setAppUseTime(Long appUseTime) {
        this.appUseTime = appUseTime;
    }

    public Long getAppFirstUseTime() {
        return appFirstUseTime;
    }

    public void setAppFirstUseTime(Long appFirstUseTime) {
        this.appFirstUseTime = appFirstUseTime;
    }

    public Long getAppLastUseTime() {
        return appLastUseTime;
    }

    public void setAppLastUseTime(Long appLastUseTime) {
        this.appLastUseTime = appLastUseTime;
    }

    public int getAppLaunchCount() {
        return appLaunchCount;
    }

    public void setAppLaunchCount(int appLaunchCount) {
        this.appLaunchCount = appLaunchCount;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }
}
