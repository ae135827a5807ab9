/*
 * Holds the detail of one promoted product: title, discounted and original prices with their
 * description strings, sales, postage and collect flags, link URLs, tracking strings and
 * identifiers. It also holds images, the shop, the coupon, related and ranked goods, buying tips
 * and sharing data. Each value is stored exactly as set, since no accessor parses, checks or
 * converts it. Getters return the stored array and list references themselves.
 */
package com.melredor.zhuanba.bean;

import java.util.List;

/**
 * 淘客详情
 */

public class TaoKeDetailModel extends BaseModle {
    private String title;
    /**
     * Prices and their description texts are kept as strings, so any arithmetic or formatting is
     * left to the caller.
     */
    private String zk_price;
    private String zk_price_des;
    private String raw_price;
    private String raw_price_des;
    /**
     * Monthly sales, postage and collect state are strings too; this class gives no meaning to
     * their values.
     */
    private String month_sales;
    private String post_free;
    private String is_collect;
    /**
     * Three separate links, detail_url, share_url and url, each with its own accessor and not
     * derived from one another.
     */
    private String detail_url;
    private String share_url;
    private String url;
    private String coupon_detail_sysno;//券的系统编号

    private String click_track;     // 点击事件追踪
    private String show_track;      // 展示事件追踪

    /**
     * Product type, article id and platform id are plain strings with no format check.
     */
    private String product_type;
    private String article_id;

    private String platform_id;

    private String recommend_reason;
    /**
     * Cover images are a plain String array, unlike the description images, which are a List of
     * TaoKeDetailImgModel.
     */
    private String[] cover_pics;
    private List<TaoKeDetailImgModel> desc_pics;
    /**
     * The shop and the coupon are nested models; both stay null until set.
     */
    private TaoKeShopModel shop;
    private TaoKeTicketModel ticket;
    /**
     * goods and ranking_list_goods share the YouHuiListModle element type but are held and set
     * separately.
     */
    private List<YouHuiListModle> goods;
    /**
     * Buying tips reuse SearchUrlModle, so each tip carries a type, value, name and optional tags.
     */
    private List<SearchUrlModle> buy_tips;
    private List<YouHuiListModle> ranking_list_goods;
    /**
     * Defaults to the string "0" instead of null, so reading it before it is set still yields a
     * value.
     */
    private String has_more_recommend = "0";

    private String agent_amount_info;

    /**
     * Reached through getShareModle and setShareModle, whose spelling differs from the field name.
     */
    private ShareModle shareModel;

    /**
     * share_content and share_pic sit beside shareModel, and nothing here copies them into it or
     * back.
     */
    private String share_content;

    private String share_pic;

    private String article_icode;
    /**
     * Returns the stored array itself, so changing its elements changes this model.
     */
    public String[] getCover_pics() {
        return cover_pics;
    }

    public void setCover_pics(String[] cover_pics) {
        this.cover_pics = cover_pics;
    }

    public List<TaoKeDetailImgModel> getDesc_pics() {
        return desc_pics;
    }

    public void setDesc_pics(List<TaoKeDetailImgModel> desc_pics) {
        this.desc_pics = desc_pics;
    }


    public List<YouHuiListModle> getGoods() {
        return goods;
    }

    public void setGoods(List<YouHuiListModle> goods) {
        this.goods = goods;
    }

    public String getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(String is_collect) {
        this.is_collect = is_collect;
    }

    public String getMonth_sales() {
        return month_sales;
    }

    public void setMonth_sales(String month_sales) {
        this.month_sales = month_sales;
    }

    public String getPost_free() {
        return post_free;
    }

    public void setPost_free(String post_free) {
        this.post_free = post_free;
    }

    public String getRaw_price() {
        return raw_price;
    }

    public void setRaw_price(String raw_price) {
        this.raw_price = raw_price;
    }

    public String getRaw_price_des() {
        return raw_price_des;
    }

    public void setRaw_price_des(String raw_price_des) {
        this.raw_price_des = raw_price_des;
    }

    public String getZk_price_des() {
        return zk_price_des;
    }

    public void setZk_price_des(String zk_price_des) {
        this.zk_price_des = zk_price_des;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }


    public TaoKeShopModel getShop() {
        return shop;
    }

    public void setShop(TaoKeShopModel shop) {
        this.shop = shop;
    }

    public TaoKeTicketModel getTicket() {
        return ticket;
    }

    public void setTicket(TaoKeTicketModel ticket) {
        this.ticket = ticket;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getZk_price() {
        return zk_price;
    }

    public void setZk_price(String zk_price) {
        this.zk_price = zk_price;
    }

    public String getPlatform_id() {
        return platform_id;
    }

    public void setPlatform_id(String platform_id) {
        this.platform_id = platform_id;
    }

    public String getRecommend_reason() {
        return recommend_reason;
    }

    public String getShare_content() {
        return share_content;
    }

    public void setShare_content(String share_content) {
        this.share_content = share_content;
    }

    public String getShare_pic() {
        return share_pic;
    }

    public void setShare_pic(String share_pic) {
        this.share_pic = share_pic;
    }

    public void setRecommend_reason(String recommend_reason) {
        this.recommend_reason = recommend_reason;
    }


    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public List<SearchUrlModle> getBuy_tips() {
        return buy_tips;
    }

    public void setBuy_tips(List<SearchUrlModle> buy_tips) {
        this.buy_tips = buy_tips;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCoupon_detail_sysno() {
        return coupon_detail_sysno;
    }

    public void setCoupon_detail_sysno(String coupon_detail_sysno) {
        this.coupon_detail_sysno = coupon_detail_sysno;
    }

    public String getClick_track() {
        return click_track;
    }

    public void setClick_track(String click_track) {
        this.click_track = click_track;
    }

    public String getShow_track() {
        return show_track;
    }

    public void setShow_track(String show_track) {
        this.show_track = show_track;
    }

    public String getAgent_amount_info() {
        return agent_amount_info;
    }

    public void setAgent_amount_info(String agent_amount_info) {
        this.agent_amount_info = agent_amount_info;
    }

    public String getHas_more_recommend() {
        return has_more_recommend;
    }

    public void setHas_more_recommend(String has_more_recommend) {
        this.has_more_recommend = has_more_recommend;
    }

    public List<YouHuiListModle> getRanking_list_goods() {
        return ranking_list_goods;
    }

    public void setRanking_list_goods(List<YouHuiListModle> ranking_list_goods) {
        this.ranking_list_goods = ranking_list_goods;
    }

    public String getArticle_id() {
        return article_id;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }


    /**
     * Returns the nested ShareModle itself; its getUmengShareContent writes default title and text
     * into that same object.
     */
    public ShareModle getShareModle() {
        return shareModel;
    }

    public void setShareModle(ShareModle shareModel) {
        this.shareModel = shareModel;
    }

    public String getArticle_icode() {
        return article_icode;
    }

    public void setArticle_icode(String article_icode) {
        this.article_icode = article_icode;
    }
}
