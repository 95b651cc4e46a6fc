package com.lantano.chat.util.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lantano.chat.helper.im.IMHelper;

import java.io.File;

/**
 * Glide 图片加载。An image value is a local file path, a content/absolute URL, or an IM file
 * attachId, which is loaded from the IM download server. An empty value shows the error image.
 */
public class GlideUtil {

    /**
     * 圆形图片
     */
    public static void loadCircleImage(Context context, ImageView imageView, String url, int placeholder, int error) {
        load(context, imageView, url, RequestOptions.circleCropTransform().placeholder(placeholder).error(error));
    }

    public static void loadCircleImage(Context context, ImageView imageView, String url, int defaultImage) {
        loadCircleImage(context, imageView, url, defaultImage, defaultImage);
    }

    /**
     * 普通图片，默认图同时作为加载中与失败图
     */
    public static void loadNormalImage(Context context, ImageView imageView, String url, int defaultImage) {
        load(context, imageView, url, new RequestOptions().placeholder(defaultImage).error(defaultImage));
    }

    /**
     * 圆角图片，radius 为像素
     */
    public static void loadRoundedCornersImage(Context context, ImageView imageView, String url, int placeholder,
                                               int error, int radius) {
        load(context, imageView, url, new RequestOptions().transform(new CenterCrop(), new RoundedCorners(Math.max(radius, 1)))
                .placeholder(placeholder).error(error));
    }

    /**
     * Loads through a target that keeps Glide's request under its own tag id, so rows may still
     * use the view's plain tag (View.setTag) for their own bookkeeping.
     */
    private static void load(Context context, ImageView imageView, String url, RequestOptions options) {
        // Glide refuses to start a load for a destroyed activity.
        if (context == null || imageView == null
                || (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()))) {
            return;
        }
        Glide.with(context).load(getModel(url)).apply(options).into(new ImageTarget(imageView));
    }

    private static class ImageTarget extends CustomViewTarget<ImageView, Drawable> {

        ImageTarget(ImageView view) {
            super(view);
        }

        @Override
        protected void onResourceLoading(Drawable placeholder) {
            view.setImageDrawable(placeholder);
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            view.setImageDrawable(errorDrawable);
        }

        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            view.setImageDrawable(resource);
            if (resource instanceof Animatable) {
                ((Animatable) resource).start();
            }
        }

        @Override
        protected void onResourceCleared(Drawable placeholder) {
            view.setImageDrawable(placeholder);
        }
    }

    private static Object getModel(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.startsWith(File.separator)) {
            return new File(url);
        }
        if (url.startsWith("content://") || url.startsWith("file://")) {
            return Uri.parse(url);
        }
        return IMHelper.getFullFilePath(url);
    }
}
