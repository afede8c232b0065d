package com.jaldedex.ringtone.maker.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

/**
 * 反馈界面
 */
public final class FeedbackActivity extends BaseActivity {
    /**
     * Created on first use by findView. It maps a view id to the view found for that id.
     */
    private HashMap viewCache;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void init() {
        ((QMUITopBarLayout) this.findView(R.id.topBar)).setTitle("给点建议");
        ((QMUITopBarLayout) this.findView(R.id.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        ((TextView) this.findView(R.id.submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Toast.makeText(FeedbackActivity.this, "谢谢您的宝贵建议~", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Returns the view for the id and searches for each id only once. A null result is stored, but
     * since get then returns null, the id is searched again on the next call.
     */
    public View findView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
