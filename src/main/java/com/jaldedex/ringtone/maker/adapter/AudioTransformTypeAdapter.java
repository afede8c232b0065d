/*
 * Shows a single-choice list of audio format labels, filled by default from
 * TransformTypeLists.getDefaultFormats, with the first entry selected. convert restyles each row
 * by comparing its position with the checked position held in BaseCheckPositionAdapter.
 */
package com.jaldedex.ringtone.maker.adapter;

import app.core.ui.common.util.TransformTypeLists;

import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.entity.TransformTypeModel;

import java.util.List;

import androidx.core.content.ContextCompat;

public class AudioTransformTypeAdapter extends BaseCheckPositionAdapter<TransformTypeModel, BaseViewHolder> {

    public AudioTransformTypeAdapter() {
        this(TransformTypeLists.getDefaultFormats());
    }

    public AudioTransformTypeAdapter(List<TransformTypeModel> data) {
        super(R.layout.item_audio_type, data);
        // Selection starts at the first row; with an empty list checkData still returns null,
        // because 0 is not below a count of 0.
        this.baseCheckPosition = 0;
    }

    @Override
    public void convert(BaseViewHolder helper, TransformTypeModel item) {
        TextView title = helper.getView(R.id.tv_text);
        title.setText(item.getType());
        // Checked rows get white text on the check background and the others dark text on the
        // uncheck background; updateCheckPosition redraws both affected rows so that this runs
        // again.
        if (getItemPosition(item) == getBaseCheckPosition()) {
            title.setBackgroundResource(R.drawable.vi_item_audio_type_check_bg);
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            title.setBackgroundResource(R.drawable.vi_item_audio_type_uncheck_bg);
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
        }

    }
}
