/*
 * Implements the chat SDK's image-loader interface with Glide, using the application context the
 * SDK provides at construction. loadImage takes one of three routes. Images to be saved or opened
 * locally are fetched as a File on a new thread. GIFs load straight into the view. Static images
 * are decoded to a Bitmap through a custom target, which posts it to the view and passes start,
 * success and failure to the listener. loadVideoImage shows one frame of a video as a thumbnail,
 * and clear cancels Glide's work on a view.
 */
package app.kefu.image;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.m7.imkfsdk.R;
import com.moor.imkf.lib.utils.MoorDensityUtil;
import com.moor.imkf.listener.IMoorImageLoader;
import com.moor.imkf.listener.IMoorImageLoaderListener;
import com.moor.imkf.utils.YKFUtils;

import java.io.File;
import java.util.concurrent.Future;

public class KefuImageLoader implements IMoorImageLoader {

    /**
     * Because this is the application context, requests follow the application's lifecycle rather
     * than a screen's.
     */
    public final Context context;

    public KefuImageLoader() {
        this.context = YKFUtils.getInstance().getApplication();
    }


    @Override
    public void clear(ImageView imageView) {
        Glide.with(context).clear(imageView);
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadImage(final boolean isGif, boolean isLocalOrDownLoad, final String uri,
                          final ImageView imageView, int width, int height, float roundPx,
                          Drawable loadingDrawable, Drawable failDrawable,
                          final IMoorImageLoaderListener listener) {

        // Without a context nothing is loaded, and the listener is never called.
        if (context == null) {
            return;
        }

        if (isLocalOrDownLoad) {
            // future.get() blocks, so the wait runs on a fresh thread; listener callbacks on this
            // path therefore arrive on that thread, not the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Future<File> future = Glide
                            .with(context).asFile()
                            .load(uri)
                            .error(R.drawable.ykfsdk_image_download_fail_icon)
                            .submit();

                    try {
                        File file = future.get();
                        if (listener != null) {
                            listener.onResourceReady(file);
                        }
                    } catch (Exception e) {
                        // Any failure, including an interrupt, is reported as onLoadFailed with a
                        // null drawable.
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onLoadFailed(null);
                        }
                    }
                }
            }).start();

        } else {
            // The calls below change these options in place and drop their results, which is why
            // CheckResult is suppressed on the method.
            RequestOptions options = new RequestOptions()
                    .dontAnimate()
                    .build();
            // Drawables from the caller take priority; otherwise the SDK's own thumbnail
            // background and download-fail icon are used.
            if (loadingDrawable != null) {
                options.placeholder(loadingDrawable);
            } else {
                options.placeholder(R.drawable.ykfsdk_kf_pic_thumb_bg);
            }
            if (failDrawable != null) {
                options.error(failDrawable);
            } else {
                options.error(R.drawable.ykfsdk_image_download_fail_icon);
            }
            // roundPx is in dp and is converted to pixels; 0 or less leaves the corners square.
            if (roundPx > 0) {
                options.apply(RequestOptions.bitmapTransform(new RoundedCorners(MoorDensityUtil.dp2px(roundPx))));
            }

            // GIFs go straight into the view, so the listener is never called on this path.
            if (isGif) {
                //加载Gif图
                options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                Glide
                        .with(context).asGif()
                        .load(uri)
                        .apply(options)
                        .into(imageView);
            } else {
                // 加载静态图
                options.dontAnimate();
                // The image is resized only when both sizes are non-zero; a 0 in either one skips
                // the override.
                if (width != 0 && height != 0) {
                    options.override(width, height); // 压缩处理
                }
                Glide
                        .with(context).asBitmap()
                        .load(uri)
                        .apply(options)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                                if (imageView != null) {
                                    // Setting the bitmap is posted to the view's queue, while the
                                    // listener is called right away, so onLoadComplete can run
                                    // before the image appears.
                                    imageView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setImageBitmap(resource);
                                        }
                                    });
                                }
                                if (listener != null) {
                                    listener.onLoadComplete(resource);
                                }
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                if (listener != null) {
                                    listener.onLoadFailed(errorDrawable);
                                }
                            }

                            // Left empty, so the view keeps its last bitmap when the request is
                            // cleared.
                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }

                            @Override
                            public void onLoadStarted(Drawable placeholder) {
                                if (listener != null) {
                                    listener.onLoadStarted(placeholder);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Width, height, radius and listener are ignored; tinyFrame goes to Glide's frame option,
     * which picks the video frame at that time in microseconds.
     */
    @Override
    public void loadVideoImage(String vidoeUrl, ImageView imageView, int width, int height, int tinyFrame, float radius, IMoorImageLoaderListener listener) {
        RequestOptions imageOptions = new RequestOptions()
                .placeholder(R.drawable.ykfsdk_kf_pic_thumb_bg)
                .error(R.drawable.ykfsdk_image_download_fail_icon)
                .build();
        Glide
                .with(context).load(vidoeUrl)
                .frame(tinyFrame)
                .apply(imageOptions)
                .into(imageView);
    }
}
