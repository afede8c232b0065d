/*
 * Shows icon rows whose items are drawable resource ids. Only the row for ic_mine_smart_vip shows
 * a count badge, taken from mMsgNum. updateMsgNum changes the count and redraws just that row.
 */
package com.jaldedex.ringtone.maker.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaldedex.ringtone.maker.R;

import java.util.List;

public class LoginMineAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    private int mMsgNum = 0;

    public LoginMineAdapter(List<Integer> data) {
        super(R.layout.item_login_mine, data);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void convert(BaseViewHolder helper, Integer item) {
        helper.setImageResource(R.id.iv_icon, item);
        TextView msgNumTv = helper.getView(R.id.tv_text);
        // The badge belongs only to the row whose id equals ic_mine_smart_vip; every other row
        // hides the text view.
        if (item == R.mipmap.ic_mine_smart_vip) {
            if (mMsgNum > 0) {
                msgNumTv.setVisibility(View.VISIBLE);
                // Counts above 99 are capped in the text: 150 shows "99+", 7 shows "7".
                msgNumTv.setText(mMsgNum > 99 ? "99+" : "" + mMsgNum);
            } else {
                msgNumTv.setVisibility(View.GONE);
            }
        } else {
            msgNumTv.setVisibility(View.GONE);
        }
    }

    public void updateMsgNum(int num) {
        // An unchanged count skips the redraw.
        if (mMsgNum == num) return;
        mMsgNum = num;
        notifyItemChanged(getItemPosition(R.mipmap.ic_mine_smart_vip));
    }
}
