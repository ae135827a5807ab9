/*
 * Shows one coupon received in the "quanMode" extra. onCreate checks the extras, then picks the
 * title and the visibility of the wallet button from "skip_from". bindCoupon fills the picture,
 * the texts and the copy and use buttons from that same coupon object. A missing or wrong-typed
 * coupon closes the screen before any view is bound, so coupon is always set by the time
 * bindCoupon or a click handler runs.
 */
package com.melredor.zhuanba.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

/**
 * 优惠券领取结果/券详情. 附加参数: quanMode (YouHuiListModle, 券), skip_from (1 来自券包, 2 刚在详情页领取).
 */
public class QuanGetActivity extends SwipeBackActivity {

    private YouHuiListModle coupon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_quan_get);
        extras = getIntent().getExtras();
        // The instanceof test also fails when the key is missing, so this one check covers both
        // absent and wrong-typed extras.
        if (extras == null || !(extras.getSerializable("quanMode") instanceof YouHuiListModle)) {
            showToast(getString(R.string.E_MSG_05));
            finish();
            // Returning here matters: finish() does not end onCreate, and bindCoupon would
            // otherwise read a null coupon.
            return;
        }
        coupon = (YouHuiListModle) extras.getSerializable("quanMode");
        // Only skip_from 2 counts as just claimed; 1, any other number and a missing key (read as
        // 0) give the plain coupon view.
        boolean justClaimed = extras.getInt("skip_from", 0) == 2;
        ((TextView) findViewById(R.id.tv_title_recent)).setText(justClaimed ? "领取成功" : "优惠券");
        bindCoupon();
        // 刚领取时给出去券包的入口; 从券包进入时不再显示
        View myQuanButton = findViewById(R.id.tv_my_quan);
        myQuanButton.setVisibility(justClaimed ? View.VISIBLE : View.GONE);
        myQuanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("skip_to", "myQuan");
                b.putString("skip_title", "卡券");
                openActivityWithBundle(RefreshListActivity.class, b, 0);
            }
        });
    }

    private void bindCoupon() {
        ImageNetView image = (ImageNetView) findViewById(R.id.iv_quan_pic);
        // With no picture address the image view is removed from the layout rather than left
        // showing a placeholder.
        if (!StringUtils.isEmpty(coupon.getArticle_pic())) {
            image.setImageNetUrlWithDefaultHold(coupon.getArticle_pic());
        } else {
            image.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tv_quan_title)).setText(coupon.getArticle_title());
        ((TextView) findViewById(R.id.tv_quan_mall)).setText("商家: " + coupon.getArticle_mall());
        ((TextView) findViewById(R.id.tv_quan_time)).setText("有效期至: " + coupon.getArticle_endtime());
        ((TextView) findViewById(R.id.tv_quan_code)).setText("兑换码: " + coupon.getArticle_coupon_code());
        findViewById(R.id.tv_quan_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.copyToClipboard(QuanGetActivity.this, coupon.getArticle_coupon_code(), "兑换码已复制");
            }
        });
        View useButton = findViewById(R.id.tv_quan_use);
        // 没有使用链接时不显示"去使用"
        if (StringUtils.isEmpty(coupon.getArticle_link())) {
            // The listener below is still attached, but a GONE view gets no clicks, so openUrl
            // only runs with a non-empty link.
            useButton.setVisibility(View.GONE);
        }
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(coupon.getArticle_link(), null);
            }
        });
    }
}
