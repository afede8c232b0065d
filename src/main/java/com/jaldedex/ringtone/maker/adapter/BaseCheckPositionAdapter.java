/*
 * Keeps one selected row index, baseCheckPosition, for single-choice lists. updateCheckPosition
 * moves the selection and redraws the old and new rows so that subclasses' convert can restyle
 * them. checkData returns the selected item, or null when the index lies outside the data.
 */
package com.jaldedex.ringtone.maker.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class BaseCheckPositionAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    public int baseCheckPosition;

    public BaseCheckPositionAdapter(int layoutResId) {
        super(layoutResId);
    }

    public BaseCheckPositionAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public T checkData() {
        // Example: with three items, positions 0 to 2 return an item, while 3 or -1 return null.
        if (baseCheckPosition < 0 || baseCheckPosition >= getDefItemCount()) {
            return null;
        }
        return getItem(baseCheckPosition);
    }

    public int getBaseCheckPosition() {
        return this.baseCheckPosition;
    }

    public void updateCheckData(T data) {
        if (this.baseCheckPosition >= 0) {
            setData(this.baseCheckPosition, data);
        }
    }

    public boolean updateCheckPosition(int position) {
        // Reselecting the current row returns false and redraws nothing.
        if (this.baseCheckPosition == position) {
            return false;
        }
        if (position > getItemCount() - 1) {
            return false;
        }
        int oldPosition = this.baseCheckPosition;
        this.baseCheckPosition = position;
        // The old row is redrawn to clear its checked style; moving from 0 to 2 notifies rows 0
        // and 2.
        notifyItemChanged(oldPosition);
        notifyItemChanged(this.baseCheckPosition);
        return true;
    }
}
