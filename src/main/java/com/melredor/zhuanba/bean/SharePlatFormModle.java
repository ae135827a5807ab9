/*
 * Describes one entry in the share menu: a label, a numeric code, an icon resource and the Umeng
 * platform. It also builds the click handler for that entry. The handler sends code 7 to opening
 * the share link, code 6 to saving the share image, and any other code to the hosting activity's
 * share method, closing the dialog afterward. allPlatFormData builds the fixed list of entries the
 * menu offers.
 */
package com.melredor.zhuanba.bean;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.utils.FileUtils2;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

public class SharePlatFormModle extends BaseModle {
    private String platFormName;
    private int platFromCode;
    private int platFromIcon;
    private SHARE_MEDIA share_media;

    public String getPlatFormName() {
        return platFormName;
    }

    public void setPlatFormName(String platFormName) {
        this.platFormName = platFormName;
    }

    public int getPlatFromIcon() {
        return platFromIcon;
    }

    public void setPlatFromIcon(int platFromIcon) {
        this.platFromIcon = platFromIcon;
    }

    public SHARE_MEDIA getShare_media() {
        return share_media;
    }

    public void setShare_media(SHARE_MEDIA share_media) {
        this.share_media = share_media;
    }


    public int getPlatFromCode() {
        return platFromCode;
    }

    public void setPlatFromCode(int platFromCode) {
        this.platFromCode = platFromCode;
    }

    public SharePlatFormModle() {
        super();
    }

    public SharePlatFormModle(String platFormName, int platFromCode, int platFromIcon, SHARE_MEDIA share_media) {
        super();
        this.platFormName = platFormName;
        this.platFromCode = platFromCode;
        this.platFromIcon = platFromIcon;
        this.share_media = share_media;
    }

    /**
     * The handler acts only when the context is a BaseActivity; for any other context it does
     * nothing, and the dialog stays open. In every acting branch the dialog is dismissed only when
     * one was passed. The default branch passes this entry's share_media and the ShareModle's
     * showMedia to shareContent.
     */
    public View.OnClickListener getPlatformClickAction(final Context context, final ShareModle shareModle, final Dialog dialog){

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof BaseActivity) {
                    // Code 7 opens the share URL in the app instead of sharing it.
                    if(7 == platFromCode ){
                        ((BaseActivity) context).openUrl(shareModle.getUrl(), null);
                        if(dialog!=null)
                            dialog.dismiss();
                    }else if(6 == platFromCode){
                        // The single share image URL goes to SaveImageTask, together with the save
                        // location and the success and failure messages to report.
                        String[] urls = {shareModle.getImg()};
                        if(urls!=null&&urls.length>0){
                            new FileUtils2.SaveImageTask(Constdata.DETAIL_IMAGES_LOCATION,context, "图片已保存至/SampleApp/Download/Image/文件夹", "图片保存失败，请重试").execute(urls);
                        }
                        if(dialog!=null)
                            dialog.dismiss();
                    }else{
                        ((BaseActivity) context).shareContent(shareModle, share_media,shareModle.getShowMedia());
                        if(dialog!=null)
                            dialog.dismiss();
                    }

                }
            }
        };
    }

    /**
     * Returns eight entries in menu order. The fourth is a blank entry from the no-argument
     * constructor, with a null name, code 0, icon 0 and a null platform. The codes of the named
     * entries run 0, 1, 2, 4, 5, 6, 7, with 3 not used.
     */
    public static ArrayList<SharePlatFormModle> allPlatFormData(){
        ArrayList<SharePlatFormModle> ret = new ArrayList<>();
        SharePlatFormModle sina = new SharePlatFormModle("新浪微博",0, R.drawable.um_menu_sina, SHARE_MEDIA.SINA);
        SharePlatFormModle wechat = new SharePlatFormModle("微信好友",1, R.drawable.um_menu_wechat, SHARE_MEDIA.WEIXIN);
        SharePlatFormModle wechat_tl = new SharePlatFormModle("微信朋友圈",2, R.drawable.um_menu_wechat_timeline, SHARE_MEDIA.WEIXIN_CIRCLE);
        SharePlatFormModle qq = new SharePlatFormModle("QQ好友",4, R.drawable.um_menu_qq, SHARE_MEDIA.QQ);
        SharePlatFormModle qz = new SharePlatFormModle("QQ空间",5, R.drawable.um_menu_qzone, SHARE_MEDIA.QZONE);
        // The save and decode entries carry WEIXIN, but their codes 6 and 7 route the handler away
        // from shareContent, so the handler does not use that value for them.
        SharePlatFormModle save = new SharePlatFormModle("保存图片",6, R.drawable.um_menu_save, SHARE_MEDIA.WEIXIN);
        SharePlatFormModle decode = new SharePlatFormModle("识别二维码",7, R.drawable.um_menu_decode, SHARE_MEDIA.WEIXIN);
        ret.add(sina);
        ret.add(wechat);
        ret.add(wechat_tl);
        ret.add(new SharePlatFormModle());
        ret.add(qq);
        ret.add(qz);
        ret.add(save);
        ret.add(decode);

        return ret;
    }
}
