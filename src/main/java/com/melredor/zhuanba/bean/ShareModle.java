/*
 * Holds what a share action needs: title, text, link, a remote or local image, mini-program
 * details and display flags. getUmengShareContent turns this into an Umeng ShareContent for a
 * chosen platform. It first fills in a default title and text, then picks an image. Last, it
 * builds one of three media kinds: a mini-program card, a bare image or a web link.
 */
package com.melredor.zhuanba.bean;

import android.content.Context;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.utils.StringUtils;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

public class ShareModle extends BaseModle {

    private String platform;
    private String shareUIShowFlag;//分享UI是否显示
    private String title;
    private String url;//跳转链接
    private String text;
    private String img;
    /**
     * A drawable resource id, where -1 means none; with img also empty, the built-in share icon is
     * used.
     */
    private int localImg = -1;
    private String minAppSharePath;
    private String minAppName;
    private String minAppId;
    public String getMinAppId() {
        return minAppId;
    }
    public void setMinAppId(String minAppId) {
        this.minAppId = minAppId;
    }

    private String showMedia;

    public String getShowMedia() {
        return showMedia;
    }

    public void setShowMedia(String showMedia) {
        this.showMedia = showMedia;
    }

    private String menuSubTitle;
    private String menuTitle;

    /**
     * 自定义标题
     */
    public String getMenuSubTitle() {
        return menuSubTitle;
    }

    public void setMenuSubTitle(String menuSubTitle) {
        this.menuSubTitle = menuSubTitle;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public void setMenuTitle(String menuTitle) {
        this.menuTitle = menuTitle;
    }


    public String getPlatform() {
        return platform;
    }
    public void setPlatform(String platform) {
        this.platform = platform;
    }
    public String getShareUIShowFlag() {
        return shareUIShowFlag;
    }
    public void setShareUIShowFlag(String shareUIShowFlag) {
        this.shareUIShowFlag = shareUIShowFlag;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }
    public String getImg() {
        return img;
    }
    public void setImg(String img) {
        this.img = img;
    }

    public int getLocalImg() {
        return localImg;
    }

    public void setLocalImg(int localImg) {
        this.localImg = localImg;
    }

    public String getMinAppSharePath() {
        return minAppSharePath;
    }

    public void setMinAppSharePath(String minAppSharePath) {
        this.minAppSharePath = minAppSharePath;
    }

    public String getMinAppName() {
        return minAppName;
    }

    public void setMinAppName(String minAppName) {
        this.minAppName = minAppName;
    }


    /**
     * Writes the default title and text back into the fields, so later getTitle and getText calls
     * return those defaults rather than empty values. For the image, a non-empty img URL wins;
     * otherwise localImg is used when it is 0 or more, and R.drawable.share_icon otherwise. For
     * example, an empty img with localImg -1 gives the share icon.
     */
    public ShareContent getUmengShareContent(final Context context, SHARE_MEDIA share_media) {
        ShareContent localShareContent = new ShareContent();
        if(StringUtils.isEmpty(title)){
            title = "赚客优惠券";
        }
        if(StringUtils.isEmpty(text)){
            text = "优惠尽在赚客";
        }

        UMImage imgToShare;
        if(StringUtils.isEmpty(img)){
            if(localImg<0){
                imgToShare = new UMImage(context, R.drawable.share_icon);
            }else{
                imgToShare = new UMImage(context, localImg);
            }
        }else{
            imgToShare = new UMImage(context, img);
        }
        localShareContent.mText = text;
        // The mini-program card is built only for WEIXIN and only when minAppName is set; any
        // other platform, or a missing name, falls through to the image or web branches. The url
        // serves as the card's link.
        if(!StringUtils.isEmpty(minAppName)&& share_media == SHARE_MEDIA.WEIXIN){
            UMMin umMin = new UMMin(url);//小程序的链接
            //title标题、description内容、thumb小程序缩略图、path为小程序页面路径
            umMin.setThumb(imgToShare);
            umMin.setTitle(title);
            umMin.setDescription(text);
            // The page path is set only when given, so an empty minAppSharePath leaves the card
            // without a path.
            if(!StringUtils.isEmpty(minAppSharePath)) {
                umMin.setPath(minAppSharePath);//设置小程序页面路径
            }
            localShareContent.mMedia = umMin;
        }else if(!StringUtils.isEmpty(showMedia)&&"1".equals(showMedia)){
            // The image serves as its own thumbnail here.
            imgToShare.setThumb(imgToShare);
            localShareContent.mMedia = imgToShare;
        }else{
            // The web card carries the same title, text and image as the other branches, with url
            // passed in as is.
            UMWeb umWeb = new UMWeb(url);
            umWeb.setTitle(title);
            umWeb.setThumb(imgToShare);
            umWeb.setDescription(text);
            localShareContent.mMedia = umWeb;
        }

        return localShareContent;
    }
}
