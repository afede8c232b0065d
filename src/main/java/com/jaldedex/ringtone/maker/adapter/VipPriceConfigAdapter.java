/*
 * Lists VIP price plans with the first plan selected. Each row shows a promotion line only when
 * its text is present, the plan name and price, and an optional struck-through original price.
 * Rows mark themselves selected by comparing their position with baseCheckPosition.
 */
package com.jaldedex.ringtone.maker.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.loginAndVip.model.VipGoodsModel;

/**
 * vip价格配置适配器
 */
public class VipPriceConfigAdapter extends BaseCheckPositionAdapter<VipGoodsModel, BaseViewHolder> {

    public VipPriceConfigAdapter() {
        super(R.layout.vi_item_vip_price_config);
        baseCheckPosition = 0;
    }

    @Override
    public void convert(BaseViewHolder helper, VipGoodsModel item) {
        // Empty or null promotion text hides the promotion view.
        boolean isEmpty = TextUtils.isEmpty(item.getPaperWork());
        // 促销文案
        helper.setVisible(R.id.tv_promotion, !isEmpty);
        helper.setText(R.id.tv_promotion, item.getPaperWork());
        // 名称和售价
        helper.setText(R.id.tv_price_promotion, item.getAccName());
        helper.setText(R.id.tv_price, item.getProductPrice());
        // 原价,加上删除线
        if (!TextUtils.isEmpty(item.getProductOriginalPrice())) {
            // The ¥ prefix is added here, so getProductOriginalPrice supplies only the number.
            helper.setText(R.id.tv_price_origin, "¥" + item.getProductOriginalPrice());
            TextView priceOrigin = helper.getView(R.id.tv_price_origin);
            // setPaintFlags replaces the view's paint flags with the strike-through flag alone.
            priceOrigin.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // Clearing the text keeps a recycled row from showing another plan's original price.
            helper.setText(R.id.tv_price_origin, "");
        }

        // The same selected state goes to four views, so any selected-state styling on them
        // follows the checked plan.
        boolean selected = baseCheckPosition == getItemPosition(item);
        helper.getView(R.id.tv_select).setSelected(selected);
        helper.getView(R.id.tv_price_promotion).setSelected(selected);
        helper.getView(R.id.tv_price_unit).setSelected(selected);
        helper.getView(R.id.tv_price).setSelected(selected);
    }
}
