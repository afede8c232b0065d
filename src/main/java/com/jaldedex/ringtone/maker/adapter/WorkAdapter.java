/*
 * Lists saved media items, showing each item's name and the last-modified time of the file at its
 * path, formatted as "yyyy-MM-dd HH:mm".
 */
package com.jaldedex.ringtone.maker.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.doris.media.picker.model.MediaModel;
import com.jaldedex.ringtone.maker.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WorkAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {
    /**
     * One formatter per adapter, used only from convert.
     */
    private final SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public WorkAdapter() {
        super(R.layout.rv_item_work);
    }

    @Override
    public void convert(BaseViewHolder helper, MediaModel item) {
        helper.setText(R.id.tv_title, item.getName());
        // File.lastModified returns 0 for a missing file, so such rows show the epoch start in the
        // device's time zone.
        helper.setText(R.id.tv_date, mSdf.format(new Date(new File(item.getPath()).lastModified())));
    }
}
