/*
 * Holds one list entry of article or coupon data as a flat set of mostly String fields, each with
 * a plain getter and setter, plus a few helpers that build other objects from those fields.
 * Identity depends on article_id alone: equals and hashCode read nothing else, so collections
 * treat two entries with the same id as the same item whatever their other fields hold.
 * getFileInfoModel turns the title, vicetitle, url and record-history fields into a download
 * descriptor. getClickTrack parses the click_track JSON text into a map, and getTrackEventName
 * reads an event name out of such a map, falling back to a click or exposure label. getKdqModel
 * builds a trimmed copy that uses the big picture as its main image, and no method requires any
 * particular order of calls.
 */
package com.melredor.zhuanba.bean;

import com.mdad.sdk.mdsdk.common.AdData;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.utils.JsonUtils;

import fdg.ewa.wda.sdk.model.AppSummary;

import java.util.HashMap;
import java.util.List;

/**
 * Extends BaseModle. Object and String fields start as null and int fields start as 0, except the
 * few given initial values below, so each getter can return null or 0 until its setter runs.
 */
public class YouHuiListModle extends BaseModle {

    /**
     * Java serialization reads this id if the class hierarchy is serializable. A stored stream
     * written with a different id fails to deserialize, so this value should stay the same across
     * builds that must read older data.
     */
    private static final long serialVersionUID = 1198985979674629922L;
    /**
     * The identity key. equals compares only this field and hashCode hashes only this field.
     * getKdqModel copies it, so a copy equals its source whenever the id is non-empty.
     */
    private String           article_id;                                   // 文章id
    /**
     * getFileInfoModel passes this on as the download URL. getKdqModel does not copy it, so a
     * copy's URL is null.
     */
    private String           article_url;                                  // 文章url
    /**
     * getFileInfoModel uses this as the file id. For example, two entries with the same title give
     * FileInfoModel objects with the same id even when their URLs differ.
     */
    private String           article_title;                                // 文章标题
    private String           article_price;                                // 文章价格
    private String           article_date;                                 // 文章日期
    /**
     * getKdqModel does not carry this over; it sets the copy's value to an empty string instead.
     */
    private String           article_format_date;                          // 文章更新日期
    /**
     * In getKdqModel's copy, this field receives article_big_pic rather than this entry's own
     * picture.
     */
    private String           article_pic;                                  // 文章图片
    private String           article_referrals;                            // 文章转发
    private String           article_anonymous;                            // 文章是否匿名
    private String           article_is_sold_out;                          // 文章是否下架
    private String           article_is_timeout;                           // 文章是否超时
    private String           article_link;                                 // 文章购买链接
    private String           article_link_type;                            // 文章购买类型（http，tel，app等）
    private String           article_link_type_value;                      // 文章购买类型（域名等）
    private String           article_tag;                                  // 文章标签
    private String           article_worthy;                               // 文章是否值得买
    private String           article_unworthy;                             // 文章是否不值得买
    private String           article_collection;                           // 文章收藏数目
    private String           article_comment;                              // 文章点评数目
    private String           article_mall;                                 // 文章商店
    private String           article_mall_icon;                            // 文章商店icon
    private String           article_mall_icon2;                           // 文章商店icon2
    private String           article_top;                                  // 文章是否置顶
    private String           article_filter_content;
    /**
     * Starts as "0" rather than null, so a new or copied instance reports the add-collect state
     * until setCollect_tag changes it. No method in this class writes it except the setter.
     */
    private String           collect_tag    ="0";                          // 收藏按钮：0,添加收藏；1,取消收藏
    /**
     * Also starts as "0" rather than null. Nothing in this class reads it apart from its getter.
     */
    private String           collect_flag   ="0";

    private String           article_category;                             // 优惠券类型：折扣活动,优惠券,VIP活动,精彩活动,限时活动,积分活动
    private String           article_oldPrice;                             // 原价
    private String           article_oldPrice_title;                       // 原价标题
    private String           article_buyFee_title;                         // 购买资格标题
    private String           article_buyFee;                               // 购买资格
    private String           article_deepLink;                             // 深度链接
    /**
     * Raw JSON text rather than a parsed object. getClickTrack parses it on demand and returns an
     * empty map when it is empty or exactly "{}".
     */
    private String           click_track;                                  //点击追踪参数
    /**
     * Kept as unparsed text. Unlike click_track, no helper here converts it to a map, so callers
     * receive the string exactly as it was set.
     */
    private String           read_track;                                  //阅读追踪参数
    private String           appcellredirecttype;                         //AppCell跳转类型
    private String           level;                                        // 热度等级
    /**
     * Initialised to "0" so its getter returns a non-null value until a caller explicitly sets
     * null.
     */
    private String           article_flag   ="0";                          // 商品标识
    private String           article_search_type;                          // 搜索结果类型 1.商品 2.优惠 3微信
    private String           article_history_date;                         // 历史记录创建时间
    /**
     * Starts at -1, which can never be a 0-based list index. Callers can therefore tell an unset
     * position from index 0 without an extra flag.
     */
    private int              history_position=-1;                          // 历史记录列表位置
    private String           coupon_detail_sysno;                          //优惠详情，手码查单号
    private String           article_trackno;                              //优惠详情，手码查单号
    /**
     * The setter stores the caller's array and the getter returns that same array, with no copy
     * made. Changing an element through either reference changes what this entry holds.
     */
    private String[]         imageList;
    private String           article_use_time;                             //使用时间

    // 分享相关
    private String           article_share_title;                          // 分享标题
    private String           article_share_vicetitle;                      // 分享副标题
    private String           article_share_pic;                            // 分享图片
    private String           article_read_count_str;                       // 阅读数格式化字符串
    private String           article_user_sign;
    private String           article_dashang;
    private String           coupon_info;
    private String           share_award;
    private String           article_flashed_count;
    private String           article_flashed_used_count;
    private String           article_tag_show;

    // 以下是优惠券额外新加的字段
    private int              article_youhuitype1;                          // 优惠券1级类型
    private int              article_youhuitype3;                          // 优惠券3级类型

    /**
     * Size and download counts are held as text. Any arithmetic or comparison on them requires the
     * caller to parse them first and to handle text that is not a number.
     */
    private String           article_size;                                 // 取券安卓文件大小
    private String           article_download_count;                       // 取券安卓文件下载数量
    private String           article_download_count_str;                   // 取券安卓文件下载数量格式化字符串
    private String           article_share_url;                            // 分享链接
    private String           article_simpletitle;                          // 简化标题
    private String           article_site;                                 // 拼接优惠来源
    private String           article_show_flag;                            // 展示标示
    private String           article_color;                                // 字体颜色
    private String           article_thumbnail;                            // 取券图标
    /**
     * getKdqModel copies this into the new instance's article_pic. If it is null, the copy has no
     * main picture even when this entry's article_pic is set.
     */
    private String           article_big_pic;                              // 精品优惠大图
    private String           article_read_count;                           // 取券阅读数
    private String           article_fav_count;                            // 取券收藏数
    private String           article_collection_count;                     // 取券点评数
    /**
     * getFileInfoModel appends ".apk" to this to form the file name. For example, "demo" gives
     * "demo.apk". Java string concatenation turns a null value into "null.apk".
     */
    private String           article_vicetitle;                            // 取券安卓简单描述
    private String           article_action_content;                       // wap执行action参数
    /**
     * Starts as an empty string rather than null, so a fresh instance returns "" from its getter
     * until set.
     */
    private String           article_rest_name = "";                       // 剩余数量名称
    private String           article_remain_count;                         // 剩余数量
    /**
     * Both the price sign and the price unit start as empty strings, so joining them with a price
     * gives no extra text on an instance where they were never set.
     */
    private String           article_price_sign = "";
    private String           article_price_unit = "";                      // 价格单位
    private String           article_icon_type;                            // 附加的图标类型(1置顶2推荐)

    private String           expend_tip;                                   // 扩展的提示

    /************************** 福利补贴参数 ***********************/
    private String           article_has_verifycode;                       // 1:有验证码0:没验证码
    /**
     * The remaining, total and used counts are all Strings. Computing, say, a used share from
     * allcount "100" and usedcount "25" requires parsing both before dividing.
     */
    private String           article_remaincount;                          // 剩余数量
    private String           article_allcount;                             // 总共数量
    private String           article_usedcount;                            // 使用的数量
    private String           article_quan_ratio;                           // 用券总额
    private String           article_isfav;                                // 该券是否收藏（1收藏，0未收藏）
    private String           article_coupon_code;                          // 优惠券验证码
    private String           article_begintime;                            // 优惠券验证码开始时间
    private String           article_endtime;                              // 优惠券验证码结束时间
    private String           article_coupontype;                           // 优惠码类型：5:福利补贴
    private String           article_couponout_url;                        // 三方优惠详情链接
    private String           article_costPoint;                            // 成本
    private String           agent_amount_info;                            // 代理金额详情
    private String           article_icode;                                // 券的icode
    /***************************** 每日签到 **********************************/
    private String           article_record_history;                       // 记录历史

    /****************************** 帮帮主参数 **********************************/
    private String           article_start_time;                           // 领取开始时间
    private String           article_end_time;                             // 领取结束时间
    private String           article_silent_time;                          // 沉默期

    /**
     * Initialised to an empty string like article_rest_name, so its getter returns "" rather than
     * null on a fresh instance.
     */
    private String           article_rest_count_name = "";                 // 附加字段使用
    private AdData           adData;                                       // 广告数据
    private String           article_show_head_img;                        // 是否显示头图，0不显示1显示
    private String           article_collect_date;
    private String           article_banner_index;                         // banner位置
    /**
     * The field is named shareModel, while its accessors are spelled getShareModle and
     * setShareModle.
     */
    private ShareModle       shareModel;

    /**
     * Both the height and the width read 0 until set, so any aspect ratio computed from them needs
     * a check for a zero width first.
     */
    private int              pic_height;                                   //图片高
    private int              pic_width;                                    //图片宽

    private String           article_AppClipBoard;                         //剪切板 淘口令
    private String           article_AppDialogContent;                         //弹窗口令
    /**
     * The setter stores the given list reference as is, so later changes made to that list by its
     * owner show through getUser_tags.
     */
    private List<PushTagModle> user_tags;                                     //标签
    /**************************** 取券相关 *****************************/
    private String           article_wakeup_action_type;                   // 安卓跳转类型

    private ArticlePageActionModle article_pageaction;
    /****************************** 下载新增字段 ***********************************************/
    private AppSummary       appSummaryObject;                             // app详情
    private String           notificationTitle;                            // 通知栏标题
    private String           notificationContent;                          // 通知栏内容
    private String           installAction;                                //安装action
    private String           open_toast_message;

    private String           success_toast_message;
    private ZhongYiModle     zhongYiModle;
    /**
     * The timestamp is stored as a String, so any numeric or date comparison requires the caller
     * to parse it first.
     */
    private String           article_unix_date;                            //时间戳
    /*************************** 中意数据 *****************************/
    private String article_my_reward;                                      // 我的收入
    private String article_total_reward;                                   // 总收益
    /*************************** 聚合接口大区新增数据 *****************************/
    private String article_package_name;
    private String article_detail_type;
    private String article_install_flag;                                   // 安装标记
    private String article_task_flag;                                      //是否有任务
    private String article_todo_img;                                       //待办事项的按钮图标

    private String article_partition_1;
    private String article_partition_2;
    private String article_partition_3;
    private String article_partition_4;

    private String show_dialog_params;

    private YiTongModle yiTongModle;

    /**
     * @return expend_tip
     */
    public String getExpend_tip() {
        return expend_tip;
    }

    /**
     * @param expend_tip the expend_tip to set
     */
    public void setExpend_tip(String expend_tip) {
        this.expend_tip = expend_tip;
    }

    /**
     * @return article_mall_icon2
     */
    public String getArticle_mall_icon2() {
        return article_mall_icon2;
    }

    /**
     * @param article_mall_icon2 the article_mall_icon2 to set
     */
    public void setArticle_mall_icon2(String article_mall_icon2) {
        this.article_mall_icon2 = article_mall_icon2;
    }

    /**
     * @return article_pageaction
     */
    public ArticlePageActionModle getArticle_pageaction() {
        return article_pageaction;
    }

    /**
     * @param article_pageaction the article_pageaction to set
     */
    public void setArticle_pageaction(ArticlePageActionModle article_pageaction) {
        this.article_pageaction = article_pageaction;
    }
    /**
     * @return the user_tags
     */
    public List<PushTagModle> getUser_tags() {
        return user_tags;
    }

    /**
     * @param user_tags the user_tags to set
     */
    public void setUser_tags(List<PushTagModle> user_tags) {
        this.user_tags = user_tags;
    }

    public String getArticle_thumbnail() {
        return article_thumbnail;
    }

    public void setArticle_thumbnail(String article_thumbnail) {
        this.article_thumbnail = article_thumbnail;
    }

    public String getCollect_flag() {
        return collect_flag;
    }

    public void setCollect_flag(String collect_flag) {
        this.collect_flag = collect_flag;
    }

    public String getArticle_share_url() {
        return article_share_url;
    }

    public void setArticle_share_url(String article_share_url) {
        this.article_share_url = article_share_url;
    }

    public String getArticle_simpletitle() {
        return article_simpletitle;
    }

    public void setArticle_simpletitle(String article_simpletitle) {
        this.article_simpletitle = article_simpletitle;
    }

    public String getArticle_site() {
        return article_site;
    }

    public void setArticle_site(String article_site) {
        this.article_site = article_site;
    }

    public String getArticle_read_count() {
        return article_read_count;
    }

    public void setArticle_read_count(String article_read_count) {
        this.article_read_count = article_read_count;
    }

    public String getArticle_fav_count() {
        return article_fav_count;
    }

    public void setArticle_fav_count(String article_fav_count) {
        this.article_fav_count = article_fav_count;
    }

    public String getArticle_collection_count() {
        return article_collection_count;
    }

    public void setArticle_collection_count(String article_collection_count) {
        this.article_collection_count = article_collection_count;
    }

    public String getArticle_vicetitle() {
        return article_vicetitle;
    }

    public void setArticle_vicetitle(String article_vicetitle) {
        this.article_vicetitle = article_vicetitle;
    }

    public String getArticle_has_verifycode() {
        return article_has_verifycode;
    }

    public void setArticle_has_verifycode(String article_has_verifycode) {
        this.article_has_verifycode = article_has_verifycode;
    }

    public String getArticle_remaincount() {
        return article_remaincount;
    }

    public void setArticle_remaincount(String article_remaincount) {
        this.article_remaincount = article_remaincount;
    }

    public String getArticle_allcount() {
        return article_allcount;
    }

    public void setArticle_allcount(String article_allcount) {
        this.article_allcount = article_allcount;
    }

    public String getArticle_usedcount() {
        return article_usedcount;
    }

    public void setArticle_usedcount(String article_usedcount) {
        this.article_usedcount = article_usedcount;
    }

    public String getArticle_quan_ratio() {
        return article_quan_ratio;
    }

    public void setArticle_quan_ratio(String article_quan_ratio) {
        this.article_quan_ratio = article_quan_ratio;
    }

    public String getArticle_link_type_value() {
        return article_link_type_value;
    }

    public void setArticle_link_type_value(String article_link_type_value) {
        this.article_link_type_value = article_link_type_value;
    }

    public String getArticle_isfav() {
        return article_isfav;
    }

    public void setArticle_isfav(String article_isfav) {
        this.article_isfav = article_isfav;
    }

    public String getArticle_coupon_code() {
        return article_coupon_code;
    }

    public void setArticle_coupon_code(String article_coupon_code) {
        this.article_coupon_code = article_coupon_code;
    }

    public String getArticle_begintime() {
        return article_begintime;
    }

    public void setArticle_begintime(String article_begintime) {
        this.article_begintime = article_begintime;
    }

    public String getArticle_coupontype() {
        return article_coupontype;
    }

    public void setArticle_coupontype(String article_coupontype) {
        this.article_coupontype = article_coupontype;
    }

    public String getArticle_mall_icon() {
        return article_mall_icon;
    }

    public void setArticle_mall_icon(String article_mall_icon) {
        this.article_mall_icon = article_mall_icon;
    }

    public String getArticle_couponout_url() {
        return article_couponout_url;
    }

    public void setArticle_couponout_url(String article_couponout_url) {
        this.article_couponout_url = article_couponout_url;
    }

    public String getArticle_endtime() {
        return article_endtime;
    }

    public void setArticle_endtime(String article_endtime) {
        this.article_endtime = article_endtime;
    }

    public String getArticle_id() {
        return article_id;
    }

    /**
     * Changing the id changes what this entry equals and what its hashCode returns. Doing so while
     * the entry is a HashSet member or a HashMap key leaves it filed under its old hash.
     */
    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public String getArticle_url() {
        return article_url;
    }

    public void setArticle_url(String article_url) {
        this.article_url = article_url;
    }

    public String getArticle_title() {
        return article_title;
    }

    public void setArticle_title(String article_title) {
        this.article_title = article_title;
    }

    public String getArticle_price() {
        return article_price;
    }

    public void setArticle_price(String article_price) {
        this.article_price = article_price;
    }

    public String getArticle_date() {
        return article_date;
    }

    public void setArticle_date(String article_date) {
        this.article_date = article_date;
    }

    public String getArticle_format_date() {
        return article_format_date;
    }

    public void setArticle_format_date(String article_format_date) {
        this.article_format_date = article_format_date;
    }

    public String getArticle_pic() {
        return article_pic;
    }

    public void setArticle_pic(String article_pic) {
        this.article_pic = article_pic;
    }

    public String getArticle_referrals() {
        return article_referrals;
    }

    public void setArticle_referrals(String article_referrals) {
        this.article_referrals = article_referrals;
    }

    public String getArticle_anonymous() {
        return article_anonymous;
    }

    public void setArticle_anonymous(String article_anonymous) {
        this.article_anonymous = article_anonymous;
    }

    public String getArticle_is_sold_out() {
        return article_is_sold_out;
    }

    public void setArticle_is_sold_out(String article_is_sold_out) {
        this.article_is_sold_out = article_is_sold_out;
    }

    public String getArticle_is_timeout() {
        return article_is_timeout;
    }

    public void setArticle_is_timeout(String article_is_timeout) {
        this.article_is_timeout = article_is_timeout;
    }

    public String getArticle_link() {
        return article_link;
    }

    public void setArticle_link(String article_link) {
        this.article_link = article_link;
    }

    public String getArticle_link_type() {
        return article_link_type;
    }

    public void setArticle_link_type(String article_link_type) {
        this.article_link_type = article_link_type;
    }

    public String getArticle_tag() {
        return article_tag;
    }

    public void setArticle_tag(String article_tag) {
        this.article_tag = article_tag;
    }

    public String getArticle_worthy() {
        return article_worthy;
    }

    public void setArticle_worthy(String article_worthy) {
        this.article_worthy = article_worthy;
    }

    public String getArticle_unworthy() {
        return article_unworthy;
    }

    public void setArticle_unworthy(String article_unworthy) {
        this.article_unworthy = article_unworthy;
    }

    public String getArticle_collection() {
        return article_collection;
    }

    public void setArticle_collection(String article_collection) {
        this.article_collection = article_collection;
    }

    public String getArticle_comment() {
        return article_comment;
    }

    public void setArticle_comment(String article_comment) {
        this.article_comment = article_comment;
    }

    public String getArticle_mall() {
        return article_mall;
    }

    public void setArticle_mall(String article_mall) {
        this.article_mall = article_mall;
    }

    public String getArticle_top() {
        return article_top;
    }

    public void setArticle_top(String article_top) {
        this.article_top = article_top;
    }

    public String getArticle_filter_content() {
        return article_filter_content;
    }

    public void setArticle_filter_content(String article_filter_content) {
        this.article_filter_content = article_filter_content;
    }

    public String getCollect_tag() {
        return collect_tag;
    }

    public void setCollect_tag(String collect_tag) {
        this.collect_tag = collect_tag;
    }

    public String getArticle_AppClipBoard() {
        return article_AppClipBoard;
    }

    public void setArticle_AppClipBoard(String article_AppClipBoard) {
        this.article_AppClipBoard = article_AppClipBoard;
    }

    public String getArticle_AppDialogContent() {
        return article_AppDialogContent;
    }

    public void setArticle_AppDialogContent(String article_AppDialogContent) {
        this.article_AppDialogContent = article_AppDialogContent;
    }

    public String getClick_track() {
        return click_track;
    }

    public void setClick_track(String click_track) {
        this.click_track = click_track;
    }

    public String getRead_track() {
        return read_track;
    }

    public void setRead_track(String read_track) {
        this.read_track = read_track;
    }
    
    public String getAppcellredirecttype() {
        return appcellredirecttype;
    }

    public void setAppcellredirecttype(String appcellredirecttype) {
        this.appcellredirecttype = appcellredirecttype;
    }

    public String getArticle_category() {
        return article_category;
    }

    public void setArticle_category(String article_category) {
        this.article_category = article_category;
    }

    public String getArticle_oldPrice() {
        return article_oldPrice;
    }

    public void setArticle_oldPrice(String article_oldPrice) {
        this.article_oldPrice = article_oldPrice;
    }

    public String getArticle_oldPrice_title() {
        return article_oldPrice_title;
    }

    public void setArticle_oldPrice_title(String article_oldPrice_title) {
        this.article_oldPrice_title = article_oldPrice_title;
    }

    public String getArticle_buyFee_title() {
        return article_buyFee_title;
    }

    public void setArticle_buyFee_title(String article_buyFee_title) {
        this.article_buyFee_title = article_buyFee_title;
    }

    public String getArticle_buyFee() {
        return article_buyFee;
    }

    public void setArticle_buyFee(String article_buyFee) {
        this.article_buyFee = article_buyFee;
    }

    public String getArticle_deepLink() {
        return article_deepLink;
    }

    public void setArticle_deepLink(String article_deepLink) {
        this.article_deepLink = article_deepLink;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * Returns the stored array itself, not a copy, so writes into the returned array alter this
     * entry.
     */
    public String[] getImageList() {
        return imageList;
    }

    public void setImageList(String[] imageList) {
        this.imageList = imageList;
    }

    public String getArticle_flag() {
        return article_flag;
    }

    public void setArticle_flag(String article_flag) {
        this.article_flag = article_flag;
    }

    public String getArticle_share_title() {
        return article_share_title;
    }

    public void setArticle_share_title(String article_share_title) {
        this.article_share_title = article_share_title;
    }

    public String getArticle_share_vicetitle() {
        return article_share_vicetitle;
    }

    public void setArticle_share_vicetitle(String article_share_vicetitle) {
        this.article_share_vicetitle = article_share_vicetitle;
    }

    public String getArticle_read_count_str() {
        return article_read_count_str;
    }

    public void setArticle_read_count_str(String article_read_count_str) {
        this.article_read_count_str = article_read_count_str;
    }

    public String getArticle_share_pic() {
        return article_share_pic;
    }

    public void setArticle_share_pic(String article_share_pic) {
        this.article_share_pic = article_share_pic;
    }

    public String getArticle_user_sign() {
        return article_user_sign;
    }

    public void setArticle_user_sign(String article_user_sign) {
        this.article_user_sign = article_user_sign;
    }

    public String getArticle_dashang() {
        return article_dashang;
    }

    public void setArticle_dashang(String article_dashang) {
        this.article_dashang = article_dashang;
    }

    public String getCoupon_info() {
        return coupon_info;
    }

    public void setCoupon_info(String coupon_info) {
        this.coupon_info = coupon_info;
    }

    public String getShare_award() {
        return share_award;
    }

    public void setShare_award(String share_award) {
        this.share_award = share_award;
    }

    public String getArticle_flashed_count() {
        return article_flashed_count;
    }

    public void setArticle_flashed_count(String article_flashed_count) {
        this.article_flashed_count = article_flashed_count;
    }

    public String getArticle_flashed_used_count() {
        return article_flashed_used_count;
    }

    public void setArticle_flashed_used_count(String article_flashed_used_count) {
        this.article_flashed_used_count = article_flashed_used_count;
    }

    public String getArticle_tag_show() {
        return article_tag_show;
    }

    public void setArticle_tag_show(String article_tag_show) {
        this.article_tag_show = article_tag_show;
    }

    public int getArticle_youhuitype1() {
        return article_youhuitype1;
    }

    public void setArticle_youhuitype1(int article_youhuitype1) {
        this.article_youhuitype1 = article_youhuitype1;
    }

    public String getArticle_show_head_img() {
        return article_show_head_img;
    }

    public void setArticle_show_head_img(String article_show_head_img) {
        this.article_show_head_img = article_show_head_img;
    }

    public String getArticle_collect_date() {
        return article_collect_date;
    }

    public void setArticle_collect_date(String article_collect_date) {
        this.article_collect_date = article_collect_date;
    }

    public String getArticle_banner_index() {
        return article_banner_index;
    }

    public void setArticle_banner_index(String article_banner_index) {
        this.article_banner_index = article_banner_index;
    }

    public String getArticle_history_date() {
        return article_history_date;
    }

    public void setArticle_history_date(String article_history_date) {
        this.article_history_date = article_history_date;
    }

    public int getHistory_position() {
        return history_position;
    }

    public void setHistory_position(int history_position) {
        this.history_position = history_position;
    }

    public String getCoupon_detail_sysno() {
        return coupon_detail_sysno;
    }

    public void setCoupon_detail_sysno(String coupon_detail_sysno) {
        this.coupon_detail_sysno = coupon_detail_sysno;
    }

    public String getArticle_trackno() {
        return article_trackno;
    }

    public void setArticle_trackno(String article_trackno) {
        this.article_trackno = article_trackno;
    }

    public String getArticle_search_type() {
        return article_search_type;
    }

    public void setArticle_search_type(String article_search_type) {
        this.article_search_type = article_search_type;
    }

    public int getPic_height() {
        return pic_height;
    }

    public void setPic_height(int pic_height) {
        this.pic_height = pic_height;
    }

    public int getPic_width() {
        return pic_width;
    }

    public void setPic_width(int pic_width) {
        this.pic_width = pic_width;
    }

    public String getArticle_costPoint() {
        return article_costPoint;
    }

    public void setArticle_costPoint(String article_costPoint) {
        this.article_costPoint = article_costPoint;
    }

    public String getAgent_amount_info() {
        return agent_amount_info;
    }

    public void setAgent_amount_info(String agent_amount_info) {
        this.agent_amount_info = agent_amount_info;
    }

    public String getArticle_icode() {
        return article_icode;
    }

    public void setArticle_icode(String article_icode) {
        this.article_icode = article_icode;
    }

    /**
     * The pair uses the ShareModle spelling in the method names, while the field it reads and
     * writes is shareModel.
     */
    public ShareModle getShareModle() {
        return shareModel;
    }

    public void setShareModle(ShareModle model) {
        shareModel = model;
    }

    /**
     * Returns the primitive level-3 type. It reads 0 when setArticle_youhuitype3 has never been
     * called.
     */
    public int getArticle_youhuitype3() {
        return article_youhuitype3;
    }

    public String getArticle_big_pic() {
        return article_big_pic;
    }

    public void setArticle_big_pic(String article_big_pic) {
        this.article_big_pic = article_big_pic;
    }

    public void setArticle_youhuitype3(int article_youhuitype3) {
        this.article_youhuitype3 = article_youhuitype3;
    }

    public String getArticle_show_flag() {
        return article_show_flag;
    }

    public void setArticle_show_flag(String article_show_flag) {
        this.article_show_flag = article_show_flag;
    }

    public String getArticle_color() {
        return article_color;
    }

    public void setArticle_color(String article_color) {
        this.article_color = article_color;
    }

    public String getArticle_download_count() {
        return article_download_count;
    }

    public void setArticle_download_count(String article_download_count) {
        this.article_download_count = article_download_count;
    }

    public String getArticle_download_count_str() {
        return article_download_count_str;
    }

    public void setArticle_download_count_str(String article_download_count_str) {
        this.article_download_count_str = article_download_count_str;
    }

    public String getArticle_size() {
        return article_size;
    }

    public void setArticle_size(String article_size) {
        this.article_size = article_size;
    }

    public String getArticle_action_content() {
        return article_action_content;
    }

    public void setArticle_action_content(String article_action_content) {
        this.article_action_content = article_action_content;
    }

    public String getArticle_remain_count() {
        return article_remain_count;
    }

    public void setArticle_remain_count(String article_remain_count) {
        this.article_remain_count = article_remain_count;
    }

    public String getArticle_end_time() {
        return article_end_time;
    }

    public void setArticle_end_time(String article_end_time) {
        this.article_end_time = article_end_time;
    }

    public String getArticle_rest_name() {
        return article_rest_name;
    }

    public void setArticle_rest_name(String article_rest_name) {
        this.article_rest_name = article_rest_name;
    }

    public String getArticle_rest_count_name() {
        return article_rest_count_name;
    }

    public void setArticle_rest_count_name(String article_rest_count_name) {
        this.article_rest_count_name = article_rest_count_name;
    }

    public String getArticle_price_sign() {
        return article_price_sign;
    }

    public void setArticle_price_sign(String article_price_sign) {
        this.article_price_sign = article_price_sign;
    }

    public String getArticle_price_unit() {
        return article_price_unit;
    }

    public void setArticle_price_unit(String article_price_unit) {
        this.article_price_unit = article_price_unit;
    }

    public String getArticle_icon_type() {
        return article_icon_type;
    }

    public void setArticle_icon_type(String article_icon_type) {
        this.article_icon_type = article_icon_type;
    }

    public String getArticle_total_reward() {
        return article_total_reward;
    }

    public void setArticle_total_reward(String article_total_reward) {
        this.article_total_reward = article_total_reward;
    }

    public String getArticle_my_reward() {
        return article_my_reward;
    }

    public void setArticle_my_reward(String article_my_reward) {
        this.article_my_reward = article_my_reward;
    }

    public String getArticle_partition_1() {
        return article_partition_1;
    }

    public void setArticle_partition_1(String article_partition_1) {
        this.article_partition_1 = article_partition_1;
    }

    public String getArticle_partition_2() {
        return article_partition_2;
    }

    public void setArticle_partition_2(String article_partition_2) {
        this.article_partition_2 = article_partition_2;
    }

    public String getArticle_partition_3() {
        return article_partition_3;
    }

    public void setArticle_partition_3(String article_partition_3) {
        this.article_partition_3 = article_partition_3;
    }

    public String getArticle_partition_4() {
        return article_partition_4;
    }

    public void setArticle_partition_4(String article_partition_4) {
        this.article_partition_4 = article_partition_4;
    }

    public String getArticle_silent_time() {
        return article_silent_time;
    }

    public void setArticle_silent_time(String article_silent_time) {
        this.article_silent_time = article_silent_time;
    }

    public String getArticle_use_time() {
        return article_use_time;
    }

    public void setArticle_use_time(String article_use_time) {
        this.article_use_time = article_use_time;
    }

    public String getArticle_start_time() {
        return article_start_time;
    }

    public void setArticle_start_time(String article_start_time) {
        this.article_start_time = article_start_time;
    }

    public String getArticle_detail_type() {
        return article_detail_type;
    }

    public void setArticle_detail_type(String article_detail_type) {
        this.article_detail_type = article_detail_type;
    }

    public String getArticle_package_name() {
        return article_package_name;
    }

    public void setArticle_package_name(String article_package_name) {
        this.article_package_name = article_package_name;
    }

    public String getArticle_record_history() {
        return article_record_history;
    }

    public void setArticle_record_history(String article_record_history) {
        this.article_record_history = article_record_history;
    }

    public String getArticle_install_flag() {
        return article_install_flag;
    }

    public void setArticle_install_flag(String article_install_flag) {
        this.article_install_flag = article_install_flag;
    }

    /**
     * Returns the stored SDK ad object reference. Nothing in this class creates one, so it is null
     * until setAdData runs.
     */
    public AdData getAdData() {
        return adData;
    }

    public void setAdData(AdData adData) {
        this.adData = adData;
    }

    /**
     * Returns the stored AppSummary reference, or null until setAppSummaryObject runs. No helper
     * in this class reads it.
     */
    public AppSummary getAppSummaryObject() {
        return appSummaryObject;
    }

    public void setAppSummaryObject(AppSummary appSummaryObject) {
        this.appSummaryObject = appSummaryObject;
    }

    public ZhongYiModle getZhongYiModle() {
        return zhongYiModle;
    }

    public void setZhongYiModle(ZhongYiModle zhongYiModle) {
        this.zhongYiModle = zhongYiModle;
    }

    public String getOpen_toast_message() {
        return open_toast_message;
    }

    public void setOpen_toast_message(String open_toast_message) {
        this.open_toast_message = open_toast_message;
    }

    public String getSuccess_toast_message() {
        return success_toast_message;
    }

    public void setSuccess_toast_message(String success_toast_message) {
        this.success_toast_message = success_toast_message;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public String getNotificationContent() {
        return notificationContent;
    }

    public void setNotificationContent(String notificationContent) {
        this.notificationContent = notificationContent;
    }

    public String getInstallAction() {
        return installAction;
    }

    public void setInstallAction(String installAction) {
        this.installAction = installAction;
    }

    public String getShow_dialog_params() {
        return show_dialog_params;
    }

    public void setShow_dialog_params(String show_dialog_params) {
        this.show_dialog_params = show_dialog_params;
    }

    public String getArticle_wakeup_action_type() {
        return article_wakeup_action_type;
    }

    public void setArticle_wakeup_action_type(String article_wakeup_action_type) {
        this.article_wakeup_action_type = article_wakeup_action_type;
    }

    public YiTongModle getYiTongModle() {
        return yiTongModle;
    }

    public void setYiTongModle(YiTongModle yiTongModle) {
        this.yiTongModle = yiTongModle;
    }

    public String getArticle_task_flag() {
        return article_task_flag;
    }

    public void setArticle_task_flag(String article_task_flag) {
        this.article_task_flag = article_task_flag;
    }

    public String getArticle_todo_img() {
        return article_todo_img;
    }

    public void setArticle_todo_img(String article_todo_img) {
        this.article_todo_img = article_todo_img;
    }

    /**
     * Two entries are equal when they have the same runtime class and this entry's non-empty
     * article_id equals the other's id. Every other field is ignored.
     */
    @Override
    public boolean equals(Object o) {
        // Checking reference identity first keeps equals reflexive even for an entry whose id is
        // empty, which the emptiness check below would otherwise reject.
        if (this == o) return true;
        if (o == null) return false;
        // Exact class comparison, so an instance of a subclass never equals a YouHuiListModle with
        // the same id, and the reverse also holds.
        if (this.getClass() != o.getClass()) return false;
        // An empty id on this side makes the entry unequal to every object other than itself. This
        // also stops article_id.equals below from being called on a null id.
        if (StringUtils.isEmpty(article_id)) return false;
        YouHuiListModle mYouHuiListModle = (YouHuiListModle) o;
        // Only the ids are compared. For example, two entries with id "123" but different titles
        // are equal, so List.contains, indexOf or remove finds either one when given the other.
        if (article_id.equals(mYouHuiListModle.getArticle_id())) return true;
        return false;
    }

    /**
     * Hashes the same single field that equals uses and returns 0 for a null id. Entries that are
     * equal share a non-empty id and therefore share a hash. An empty id hashes to 0 as well, even
     * though such entries are never equal to one another.
     */
    @Override
    public int hashCode() {
        return article_id == null ? 0 : article_id.hashCode();
    }

    /**
     * Builds a new FileInfoModel on every call from the current field values. Nothing is cached,
     * so field changes made later appear only in later calls. For example, title "t1", vicetitle
     * "demo", url "u" and record history "1" give fileId "t1", name "demo.apk", url "u" and done
     * set to true.
     */
    public FileInfoModel getFileInfoModel() {
        FileInfoModel model = new FileInfoModel();
        // The title, not article_id, becomes the file id, so a null title gives a null id.
        model.setFileId(this.article_title);
        model.setFileName(this.article_vicetitle+".apk");
        model.setUrl(this.article_url);
        // Putting the constant first avoids a NullPointerException when article_record_history is
        // null. Only the exact text "1" sets the done flag, and no branch sets it to false.
        if("1".equals(article_record_history)){
            model.setDoneTask(true);
        }
        return model;
    }

    /**
     * Converts click_track into a map for tracking calls. The result is meant to be passed to
     * getTrackEventName along with true for a click.
     */
    public HashMap<String, Object> getClickTrack(){
        // Both the empty case and the literal text "{}" return a new empty HashMap without calling
        // the parser. Each call in this case gives a separate map, so a caller adding entries
        // affects no one else.
        if(StringUtils.isEmpty(click_track) || "{}".equals(click_track)){
            return new HashMap<>();
        }else {
            // Parsing runs again on every call, so a caller that needs the map more than once can
            // keep the first result instead of calling again.
            return JsonUtils.toMap(click_track);
        }
    }

    /**
     * Returns the tracking event name from the given map, or a fixed label chosen by isClick when
     * the map is null, empty or lacks "eventName". The method reads no fields, so any map can be
     * passed in, not only one from getClickTrack.
     */
    public String getTrackEventName(HashMap<String, Object> track,boolean isClick) {
        // The null test runs first, so a null map reaches the fallback instead of throwing.
        // containsKey decides the branch, so a key that is present with a null value returns null
        // rather than the fallback label.
        if(track!=null&&track.size()>0 && track.containsKey("eventName")){
            // The cast throws ClassCastException if the value stored under "eventName" is not a
            // String, for example if it holds a number.
            return (String)track.get("eventName");
        }else{
            // With isClick true the label is "点击"; with false it is "曝光". For example, when
            // click_track is "{}", getTrackEventName(getClickTrack(), true) gets an empty map and
            // returns "点击".
            return isClick?"点击":"曝光";
        }
    }

    /**
     * 复制部分字段生成新实例，大图作为图片
     */
    public YouHuiListModle getKdqModel() {
      // The copy starts from the field initialisers. collect_tag, collect_flag and article_flag
      // are "0", history_position is -1, and every field not set below stays null or 0, whatever
      // this entry holds.
      YouHuiListModle youhui = new YouHuiListModle();
      youhui.setArticle_site(article_site);
      youhui.setArticle_endtime(article_endtime);
      youhui.setArticle_simpletitle(article_simpletitle);
      youhui.setArticle_price(article_price);
      // Copying the id makes the copy equal to this entry with the same hashCode whenever the id
      // is non-empty. A HashSet therefore keeps only one of the two.
      youhui.setArticle_id(article_id);
      // The date is blanked with an empty string rather than null, so display code that reads it
      // gets "" for the copy.
      youhui.setArticle_format_date("");
      // The big picture replaces the normal picture here. The thumbnail on the next line is copied
      // unchanged, so the copy's picture and thumbnail may come from different sources.
      youhui.setArticle_pic(article_big_pic);
      youhui.setArticle_thumbnail(article_thumbnail);
      return youhui;
    }
}
