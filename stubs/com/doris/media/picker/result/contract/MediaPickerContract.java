// Stand-in for the doris media picker's MediaPickerContract (library not served by any registry):
// starts the picker screen with a MediaPickerParameter and turns its answer into a
// MediaPickerResult.
package com.doris.media.picker.result.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.MediaPickerResult;
import com.doris.media.picker.ui.MediaPickerActivity;

import java.util.ArrayList;

public class MediaPickerContract extends ActivityResultContract<MediaPickerParameter, MediaPickerResult> {

    @Override
    public Intent createIntent(Context context, MediaPickerParameter input) {
        return new Intent(context, MediaPickerActivity.class)
                .putExtra(MediaPickerActivity.EXTRA_PARAMETER, input);
    }

    @Override
    public MediaPickerResult parseResult(int resultCode, Intent intent) {
        ArrayList<MediaModel> data = null;
        int requestCode = 0;
        if (intent != null) {
            requestCode = intent.getIntExtra(MediaPickerActivity.EXTRA_REQUEST_CODE, 0);
            if (resultCode == Activity.RESULT_OK) {
                data = intent.getParcelableArrayListExtra(MediaPickerActivity.EXTRA_RESULT);
            }
        }
        if (data == null) {
            data = new ArrayList<>();
        }
        return new MediaPickerResult(!data.isEmpty(), requestCode, data);
    }
}
