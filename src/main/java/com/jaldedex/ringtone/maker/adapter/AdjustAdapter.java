/*
 * Forwards selection to BaseCheckPositionAdapter's checked position, and convert styles each row
 * by comparing that row's position with it.
 */
package com.jaldedex.ringtone.maker.adapter;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaldedex.ringtone.maker.R;

import java.util.ArrayList;

/**
 * Single-choice list of option texts (sample rates, bit rates); the selected row is highlighted.
 */
public class AdjustAdapter extends BaseCheckPositionAdapter<String, BaseViewHolder> {

    public AdjustAdapter(ArrayList<String> data) {
        super(R.layout.item_adjust, data);
    }

    public void selectItem(int position) {
        updateCheckPosition(position);
    }

    public int selectedPosition() {
        return getBaseCheckPosition();
    }

    public CharSequence selectedText() {
        return checkData();
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView text = helper.getView(R.id.tv_adjust);
        text.setText(item);
        // The row's position is found from its text, so duplicate texts all take the first copy's
        // position. For example, 8000, 16000, 8000 checked at 0 highlights rows 0 and 2.
        boolean selected = getItemPosition(item) == getBaseCheckPosition();
        // Both branches set the background and text colour, so a recycled row never keeps the look
        // of the item it showed before.
        text.setBackgroundResource(selected ? R.drawable.adjust_item_bg_selected : R.drawable.adjust_item_bg);
        text.setTextColor(ContextCompat.getColor(getContext(),
                selected ? R.color.adjust_item_text_selected : R.color.adjust_item_text));
    }
}
