/*
 * Sends a feedback form with text, a contact and up to three screenshots. The right top-bar button
 * checks login, content and contact in that order. uploadImages then shows a wait dialog and
 * either uploads imagePaths through ImageUploader or goes straight to submitFeedback, which joins
 * the returned addresses and posts them with the user name and both fields to api/saveContact.
 * imagePaths is the state shared by the picker callback, the delete buttons and refreshImageViews,
 * which redraws the three image slots from it after each change. The wait dialog stays up until a
 * failed upload, a response or a request error closes it.
 */
package com.jaldedex.ringtone.maker.loginAndVip.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import app.databinding.ui.list.media.UserManager;

import com.bumptech.glide.Glide;
import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.MediaPickerResult;
import com.doris.media.picker.result.contract.MediaPickerContract;
import com.jaldedex.ringtone.maker.App;
import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.base.BaseActivity;
import com.jaldedex.ringtone.maker.network.upload.ImageUploader;
import com.jaldedex.ringtone.maker.network.upload.UploadCallback;
import com.jaldedex.ringtone.maker.loginAndVip.model.User;
import com.jaldedex.ringtone.maker.loginAndVip.model.VipConfigModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 会员反馈界面
 */
public final class VipFeedbackActivity extends BaseActivity {
    /**
     * Lazily created cache used by findView; refreshImageViews looks up the same slot views on
     * every redraw.
     */
    private HashMap viewCache;
    /**
     * Image paths in slot order: index 0 shows in img1, 1 in img2, 2 in img3. deleteImgN removes
     * index N-1, so later paths shift down one slot.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Registered in init; feedBtnClick launches it, so a click on addImage relies on init having
     * run.
     */
    private ActivityResultLauncher<MediaPickerParameter> picker;

    /**
     * 提交反馈
     */
    private final void submitFeedback(List<String> list) {
        // Stays empty for a null or empty list, so imgs is then sent as an empty field.
        String imgs = "";
        if (list != null && (!list.isEmpty())) {
            // 将图片地址用逗号拼接
            Iterator<String> iterator = list.iterator();
            int i = 0;
            while (iterator.hasNext()) {
                String path = iterator.next();
                StringBuilder sb = new StringBuilder();
                sb.append(imgs);
                // A comma follows every path but the last. For [a, b]: at i=0, 0 is below 1, so
                // imgs becomes "a,"; at i=1 it is not, giving "a,b".
                if (i < list.size() - 1) {
                    path = path + ",";
                }
                sb.append(path);
                imgs = sb.toString();
                i++;
            }
        }
        RxHttpFormParam p = RxHttp.postForm("api/saveContact");
        p.add("appName", getString(R.string.app_name));
        p.add("packageName", App.getInstance().getPackageName());
        UserManager userManager = UserManager.getInstance();
        User curUser = userManager.getCurUser();
        // getCurUser is used without a null check; the send button reaches this only after
        // UserManager.isLogin returned true.
        p.add("accountName", curUser.getUsername());
        EditText contentText = (EditText) findView(R.id.content);
        p.add("content", contentText.getText().toString());
        EditText contactText = (EditText) findView(R.id.contact);
        p.add("contact", contactText.getText().toString());
        p.add("imgs", imgs);
        p.asClass(VipConfigModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<VipConfigModel>() {
            @Override
            public final void accept(VipConfigModel vipConfigModel) {
                // Only code 200 counts as success and closes the screen; any other code and any
                // request error show the same failure tip and keep the typed content for a retry.
                if (vipConfigModel.getCode() == 200) {
                    dismissMessageDialog();
                    Toast.makeText(VipFeedbackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                dismissMessageDialog();
                showTimedDialog4((QMUITopBarLayout) findView(R.id.topBar), "提交失败，请稍后再试");
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable e) {
                dismissMessageDialog();
                showTimedDialog4((QMUITopBarLayout) findView(R.id.topBar), "提交失败，请稍后再试");
            }
        });
    }

    /**
     * 刷新图片
     */
    private final void refreshImageViews() {
        // Shows one slot per path for sizes 0 to 3 and loads each image into its slot. Any other
        // size leaves the views unchanged.
        int size = this.imagePaths.size();
        if (size == 0) {
            RelativeLayout img1Layout = (RelativeLayout) findView(R.id.img1Layout);
            img1Layout.setVisibility(View.GONE);
            RelativeLayout img2Layout = (RelativeLayout) findView(R.id.img2Layout);
            img2Layout.setVisibility(View.GONE);
            RelativeLayout img3Layout = (RelativeLayout) findView(R.id.img3Layout);
            img3Layout.setVisibility(View.GONE);
        } else if (size != 1) {
            if (size == 2) {
                RelativeLayout img1Layout = (RelativeLayout) findView(R.id.img1Layout);
                img1Layout.setVisibility(View.VISIBLE);
                RelativeLayout img2Layout = (RelativeLayout) findView(R.id.img2Layout);
                img2Layout.setVisibility(View.VISIBLE);
                RelativeLayout img3Layout = (RelativeLayout) findView(R.id.img3Layout);
                img3Layout.setVisibility(View.GONE);
                Glide.with(this).load(this.imagePaths.get(0)).into((ImageView) findView(R.id.img1));
                Glide.with(this).load(this.imagePaths.get(1)).into((ImageView) findView(R.id.img2));
            } else if (size == 3) {
                RelativeLayout img1Layout = (RelativeLayout) findView(R.id.img1Layout);
                img1Layout.setVisibility(View.VISIBLE);
                RelativeLayout img2Layout = (RelativeLayout) findView(R.id.img2Layout);
                img2Layout.setVisibility(View.VISIBLE);
                RelativeLayout img3Layout = (RelativeLayout) findView(R.id.img3Layout);
                img3Layout.setVisibility(View.VISIBLE);
                Glide.with(this).load(this.imagePaths.get(0)).into((ImageView) findView(R.id.img1));
                Glide.with(this).load(this.imagePaths.get(1)).into((ImageView) findView(R.id.img2));
                Glide.with(this).load(this.imagePaths.get(2)).into((ImageView) findView(R.id.img3));
            }
        } else {
            RelativeLayout img1Layout = (RelativeLayout) findView(R.id.img1Layout);
            img1Layout.setVisibility(View.VISIBLE);
            RelativeLayout img2Layout = (RelativeLayout) findView(R.id.img2Layout);
            img2Layout.setVisibility(View.GONE);
            RelativeLayout img3Layout = (RelativeLayout) findView(R.id.img3Layout);
            img3Layout.setVisibility(View.GONE);
            Glide.with(this).load(this.imagePaths.get(0)).into((ImageView) findView(R.id.img1));
        }
    }

    /**
     * 上传图片
     */
    private final void uploadImages() {
        // Shown here rather than in submitFeedback so that it also covers the upload; each later
        // path dismisses it.
        showMessageDialog("请稍后...");
        if (this.imagePaths.size() > 0) {
            // The returned list goes as is to submitFeedback, so the joined imgs value follows
            // whatever order ImageUploader returns.
            ImageUploader.getInstance().upload(this.imagePaths, new UploadCallback<List<String>>() {
                @Override
                public final void onUploaded(List<String> list) {
                    // A null list means the upload failed: the wait dialog goes and the feedback is
                    // not submitted.
                    if (list != null) {
                        submitFeedback(list);
                    } else {
                        dismissMessageDialog();
                        showTimedDialog4((QMUITopBarLayout) findView(R.id.topBar), "图片上传失败");
                    }
                }
            });
        } else {
            // With no images the upload is skipped, and submitFeedback(null) sends an empty imgs
            // value.
            submitFeedback(null);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_activity_vipfeedback;
    }

    @Override
    public void init() {
        ((QMUITopBarLayout) findView(R.id.topBar)).setTitle("会员开通失败反馈");
        ((QMUITopBarLayout) findView(R.id.topBar)).addLeftImageButton(R.mipmap.login_vip_feedback_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        ((QMUITopBarLayout) findView(R.id.topBar)).addRightImageButton(R.mipmap.login_vip_feedback_send, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UserManager userManager = UserManager.getInstance();
                // The first failing check shows a tip and stops; uploadImages starts only when the
                // user is logged in and both content and contact are non-empty.
                if (!userManager.isLogin()) {
                    showTimedDialog4((QMUITopBarLayout) findView(R.id.topBar), "您还未登录哦");
                    return;
                }
                EditText contentText = (EditText) VipFeedbackActivity.this.findView(R.id.content);
                if (TextUtils.isEmpty(contentText.getText().toString())) {
                    showTimedDialog4((QMUITopBarLayout) findView(R.id.topBar), "请输入反馈内容");
                    return;
                }
                EditText contactText = (EditText) VipFeedbackActivity.this.findView(R.id.contact);
                if (TextUtils.isEmpty(contactText.getText().toString())) {
                    showTimedDialog4((QMUITopBarLayout) findView(R.id.topBar), "请输入联系方式");
                    return;
                }
                uploadImages();
            }
        });
        // AndroidX requires registering for an activity result before the activity is started;
        // feedBtnClick only launches the stored launcher.
        this.picker = registerForActivityResult(new MediaPickerContract(), new ActivityResultCallback<MediaPickerResult>() {
            @Override
            public final void onActivityResult(MediaPickerResult mediaPickerResult) {
                // A cancelled pick leaves imagePaths and the slots untouched; picked paths are
                // appended after any already chosen.
                if (mediaPickerResult.isPicker()) {
                    imagePaths.addAll(mediaPickerResult.getPathData());
                    refreshImageViews();
                }
            }
        });
    }

    public final void feedBtnClick(View view) {
        if (view == findView(R.id.addImage)) {
            // At three images the picker is not opened. Otherwise it is asked for at most 3 minus
            // the current count: with 1 image, the user may pick 2 more.
            if (this.imagePaths.size() == 3) {
                showTimedDialog3((QMUITopBarLayout) findView(R.id.topBar), "最多上传3张截图哦");
                return;
            }
            this.picker.launch(new MediaPickerParameter().statusThemeDark().max(3 - this.imagePaths.size()).requestCode(1));
        } else if (view == findView(R.id.deleteImg1)) {
            // Removing index 0 shifts the rest down, so [a, b, c] becomes [b, c];
            // refreshImageViews then shows b in img1 and c in img2, and hides img3.
            this.imagePaths.remove(0);
            refreshImageViews();
        } else if (view == findView(R.id.deleteImg2)) {
            this.imagePaths.remove(1);
            refreshImageViews();
        } else if (view == findView(R.id.deleteImg3)) {
            this.imagePaths.remove(2);
            refreshImageViews();
        }
    }

    /**
     * Looks up through viewCache and calls findViewById only for ids not yet cached with a
     * non-null view.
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
