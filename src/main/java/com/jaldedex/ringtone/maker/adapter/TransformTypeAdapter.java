/*
 * Shows a single-choice list of format labels, filled by default from
 * TransformTypeLists.getFormatsWithPcm, with the first row selected. Selection logic comes from
 * BaseCheckPositionAdapter, and convert applies the checked or unchecked style.
 */
package com.jaldedex.ringtone.maker.adapter;

import app.core.ui.common.util.TransformTypeLists;

import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.entity.TransformTypeModel;

import java.util.List;

import androidx.core.content.ContextCompat;

public class TransformTypeAdapter extends BaseCheckPositionAdapter<TransformTypeModel, BaseViewHolder> {
    public TransformTypeAdapter() {
        this(TransformTypeLists.getFormatsWithPcm());
    }

    public TransformTypeAdapter(List<TransformTypeModel> data) {
        super(R.layout.item_audio_type, data);
        // The first row is selected at the start; an empty list makes checkData return null.
        this.baseCheckPosition = 0;
    }

    @Override
    public void convert(BaseViewHolder helper, TransformTypeModel item) {
        TextView title = helper.getView(R.id.tv_text);
        title.setText(item.getType());
        // The row's position is compared with the stored selection; a match gets the check
        // background and white text, any other row the uncheck background and dark text.
        if (getItemPosition(item) == getBaseCheckPosition()) {
            title.setBackgroundResource(R.drawable.vi_item_audio_type_check_bg);
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            title.setBackgroundResource(R.drawable.vi_item_audio_type_uncheck_bg);
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
        }
    }
}
