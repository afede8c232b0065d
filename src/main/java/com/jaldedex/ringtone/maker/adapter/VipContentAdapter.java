/*
 * Shows each item, a drawable resource id, as the image of its row in the VIP content list.
 */
package com.jaldedex.ringtone.maker.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaldedex.ringtone.maker.R;

public class VipContentAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    public VipContentAdapter() {
        super(R.layout.item_vip_content);
    }

    @Override
    public void convert(BaseViewHolder helper, Integer item) {
        helper.setImageResource(R.id.vip_content_image, item);
    }
}
