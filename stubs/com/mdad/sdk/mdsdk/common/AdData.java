// Stand-in for the MiDong task-ad SDK (com.mdad.sdk.mdsdk.common.AdData): one task ad as the SDK
// lists it. The stand-in AdManager lists none.
package com.mdad.sdk.mdsdk.common;

import java.io.Serializable;

public class AdData implements Serializable {
    private String id;
    private String type;
    private String package_name;
    private String name;
    private String logo;
    private String date;
    private String price;
    private String exdw;
    private String sign_price_total_exdw;
    private String description;
    private String sign_description;
    private long validTimestamp;
    private JsParamsBean jsParamsBean;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getDate() {
        return date;
    }

    public String getPrice() {
        return price;
    }

    public String getExdw() {
        return exdw;
    }

    public String getSign_price_total_exdw() {
        return sign_price_total_exdw;
    }

    public String getDescription() {
        return description;
    }

    public String getSign_description() {
        return sign_description;
    }

    /** Seconds since the epoch; 0 when unset. */
    public long getValidTimestamp() {
        return validTimestamp;
    }

    public JsParamsBean getJsParamsBean() {
        return jsParamsBean;
    }

    public static class JsParamsBean implements Serializable {
    }
}
