/*
 * A read-only holder of a goods detail's shop: name, logo, score and score level as strings, plus
 * two BannerModle actions, one for the shop and one for the brand.
 */
package com.melredor.zhuanba.bean;

/**
 * The shop of a goods detail.
 */
public class TaoKeShopModel extends BaseModle {

    private String shop_name;
    private String shop_logo;
    private String shop_score;
    private String shop_score_level;
    /**
     * Either action is null unless the data supplied it.
     */
    private BannerModle shop_action;
    private BannerModle brand_action;

    public String getShop_name() {
        return shop_name;
    }

    public String getShop_logo() {
        return shop_logo;
    }

    public String getShop_score() {
        return shop_score;
    }

    public String getShop_score_level() {
        return shop_score_level;
    }

    public BannerModle getShop_action() {
        return shop_action;
    }

    public BannerModle getBrand_action() {
        return brand_action;
    }
}
