/*
 * Shows coupons as images, loading each coupon's getRetUrl into its row's image view through
 * Glide.
 */
package com.jaldedex.ringtone.maker.adapter;

import com.bumptech.glide.Glide;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.loginAndVip.model.CouponModel;

public class VipCouponAdapter extends BaseQuickAdapter<CouponModel, BaseViewHolder> {
    public VipCouponAdapter() {
        super(R.layout.item_vip_coupon);
    }

    @Override
    public void convert(BaseViewHolder helper, CouponModel item) {
        // The load is bound to the adapter's context, and a recycled row's view receives the new
        // request.
        Glide.with(getContext()).load(item.getRetUrl()).into((ImageView) helper.getView(R.id.vip_coupon_image));
    }
}
