/*
 * Static helpers that start Glide loads into an ImageView or a custom target, from a URL string,
 * Uri, File or resource id. Each helper combines its own request options: disk cache strategy,
 * decode format, crop, placeholder and error drawables, or a circle or rounded-corner
 * transformation. Most URL and file loaders choose an animated gif request when the source string
 * contains ".gif" and a bitmap request otherwise. Several loaders handle an empty source by
 * setting a default drawable directly, with no Glide request. The class keeps no fields, so every
 * call builds its options anew.
 */
package com.garlara.baselib.image;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.garlara.baselib.R;

import java.io.File;

/**
 * 图片加载工具类
 */
public class ImageLoader {

    /**
     * 加载圆形图片
     */
    public static void loadUrlCircle(Context context, String url, ImageView imageView) {
        // A new transformation is made per call and set as the only transformation on these
        // options.
        CircleCropTransformation transformation = new CircleCropTransformation();
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.ic_img_default)
                .transform(transformation);

        // The gif test is a plain substring match, so ".gif" anywhere in the string, a query
        // included, selects the animated path. A null or empty url falls to the bitmap branch.
        if (!TextUtils.isEmpty(url) && url.contains(".gif")) {
            Glide.with(context)
                    .asGif()
                    .load(url)
                    .apply(requestOptions)
                    .into(imageView);
        } else {
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .apply(requestOptions)
                    .into(imageView);
        }
    }

    /**
     * 加载圆形图片
     */
    public static void loadUrlCircleNoPlaceholder(Context context, String url, ImageView imageView) {
        // Same as loadUrlCircle, except that no placeholder drawable is set.
        CircleCropTransformation transformation = new CircleCropTransformation();
        RequestOptions requestOptions = new RequestOptions()
                .transform(transformation);

        if (!TextUtils.isEmpty(url) && url.contains(".gif")) {
            Glide.with(context)
                    .asGif()
                    .load(url)
                    .apply(requestOptions)
                    .into(imageView);
        } else {
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .apply(requestOptions)
                    .into(imageView);
        }
    }

    /**
     * 加载图片
     */
    public static void loadImageWithDefault(Context context, String uri_path, ImageView imageView, int placeId) {
        // An empty or null path sets placeId on the view and returns before any Glide request is
        // made.
        if (TextUtils.isEmpty(uri_path)) {
            imageView.setImageResource(placeId);
            return;
        }

        // Disk caching is off, ARGB_8888 is the preferred decode format, and the image is
        // center-cropped to the view.
        BaseRequestOptions<RequestOptions> op = new RequestOptions()

                .diskCacheStrategy(DiskCacheStrategy.NONE)

                .format(DecodeFormat.PREFER_ARGB_8888)

                .centerCrop();
        //如果是gif图，显示动画
        if (!TextUtils.isEmpty(uri_path) && uri_path.contains(".gif")) {
            Glide.with(context)
                    .asGif()
                    .load(uri_path)
                    .apply(op)
                    .placeholder(placeId)
                    .error(placeId)
                    .into(imageView);

        } else {
            Glide.with(context)
                    .asBitmap()
                    .load(uri_path)
                    .apply(op)
                    .placeholder(placeId)
                    .error(placeId)
                    .into(imageView);
        }
    }

    /**
     * 加载图片
     */
    public static void loadImage(Context context, String uri_path, ImageView imageView) {
        // Unlike loadImageWithDefault there is no empty-path check, and only an error drawable is
        // set, with no placeholder while loading.
        BaseRequestOptions<RequestOptions> op = new RequestOptions()

                .diskCacheStrategy(DiskCacheStrategy.NONE)

                .format(DecodeFormat.PREFER_ARGB_8888)

                .centerCrop();
        //如果是gif图，显示动画
        if (!TextUtils.isEmpty(uri_path) && uri_path.contains(".gif")) {
            Glide.with(context)
                    .asGif()
                    .load(uri_path)
                    .apply(op)
                    .error(R.mipmap.ic_img_default)
                    .into(imageView);
        } else {
            Glide.with(context)
                    .asBitmap()
                    .load(uri_path)
                    .apply(op)
                    .error(R.mipmap.ic_img_default)
                    .into(imageView);
        }
    }

    /**
     * 加载图片
     *
     * @param isNeedCenterCrop 是否需要裁剪
     */
    public static void loadImageWithCrop(Context context, String uri_path, ImageView imageView, boolean isNeedCenterCrop) {
        BaseRequestOptions<RequestOptions> op = new RequestOptions()

                .diskCacheStrategy(DiskCacheStrategy.NONE)

                .format(DecodeFormat.PREFER_ARGB_8888);
        // Unlike the other loaders, centerCrop() is called here only when isNeedCenterCrop is true.
        if (isNeedCenterCrop) {
            op.centerCrop();
        }
        //如果是gif图，显示动画
        if (!TextUtils.isEmpty(uri_path) && uri_path.contains(".gif")) {
            // Both branches use the default drawable as placeholder and as error drawable.
            Glide.with(context)
                    .asGif()
                    .load(uri_path)
                    .apply(op)
                    .placeholder(R.mipmap.ic_img_default)
                    .error(R.mipmap.ic_img_default)
                    .into(imageView);
        } else {
            Glide.with(context)
                    .asBitmap()
                    .load(uri_path)
                    .apply(op)
                    .placeholder(R.mipmap.ic_img_default)
                    .error(R.mipmap.ic_img_default)
                    .into(imageView);
        }
    }

    /**
     * 加载图片
     */
    public static void loadUrlNoCache(Context context, String uri_path, ImageView imageView) {
        // Same options as loadImage, but neither branch sets a placeholder or error drawable.
        BaseRequestOptions<RequestOptions> op = new RequestOptions()

                .diskCacheStrategy(DiskCacheStrategy.NONE)

                .format(DecodeFormat.PREFER_ARGB_8888)

                .centerCrop();
        //如果是gif图，显示动画
        if (!TextUtils.isEmpty(uri_path) && uri_path.contains(".gif")) {
            Glide.with(context)
                    .asGif() //gif
                    .load(uri_path)
                    .apply(op)
                    .into(imageView);
        } else {
            // This branch loads straight from Glide.with(context), without asBitmap().
            Glide.with(context)
                    .load(uri_path)
                    .apply(op)
                    .into(imageView);
        }
    }

    /**
     * 加载本地图片
     */
    public static void loadLocalFile(Context context, String filename, ImageView imageView) {
        // A null context ends the call and leaves the view untouched.
        if (context == null) {
            return;
        }
        // A finishing Activity also ends the call, so no request is started for a screen that is
        // closing.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        // An empty filename shows the default drawable at once. Because null also returns here,
        // the later substring test needs no null guard.
        if (TextUtils.isEmpty(filename)) {
            imageView.setImageResource(R.mipmap.ic_img_default);
            return;
        }

        BaseRequestOptions<RequestOptions> op = new RequestOptions()

                .diskCacheStrategy(DiskCacheStrategy.NONE)

                .format(DecodeFormat.PREFER_ARGB_8888)

                .centerCrop();
        //如果是gif图，显示动画
        if (filename.contains(".gif")) {
            // The path is wrapped in a File, so Glide reads it as a local file rather than parsing
            // it as a URL.
            Glide.with(context)
                    .asGif()
                    .load(new File(filename))
                    .apply(op)
                    .placeholder(R.mipmap.ic_img_default)
                    .error(R.mipmap.ic_img_default)
                    .into(imageView);
        } else {
            Glide.with(context)
                    .asBitmap()
                    .load(new File(filename))
                    .apply(op)
                    .placeholder(R.mipmap.ic_img_default)
                    .error(R.mipmap.ic_img_default)
                    .into(imageView);
        }
    }

    /**
     * 加载圆角图片
     * 圆角半径radius
     */
    public static void loadRoundImage(Context context, String url, ImageView imageView, int radius) {
        // The radius is passed unchanged, together with the context, to
        // RoundedCornersTransformation.
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(context, radius);

        // All four corners are enabled. The argument order, as named in loadUrlCorners, is
        // left-top, right-top, left-bottom, right-bottom.
        transformation.setCorners(true, true, true, true);

        BaseRequestOptions<RequestOptions> op = new RequestOptions()

                .diskCacheStrategy(DiskCacheStrategy.NONE)

                .format(DecodeFormat.PREFER_ARGB_8888)

                .centerCrop()

                .transform(transformation);
        if (!TextUtils.isEmpty(url) && url.contains(".gif")) {
            Glide.with(context)
                    .asGif()
                    .load(url)
                    .apply(op)
                    .into(imageView);
        } else {
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .apply(op)
                    .into(imageView);
        }
    }

    /**
     * 使用自定义变换加载图片
     */
    public static void loadImageWithPlainTransform(Context context, String uri_path, ImageView imageView) {
        // There is no gif check here; every path goes through asBitmap() with ImageTransformation.
        ImageTransformation transformation = new ImageTransformation();
        // Only the transformation is set, so no cache strategy, decode format or placeholder is
        // chosen here.
        RequestOptions requestOptions = new RequestOptions()
                .transform(transformation);

        // The path is handed to Glide as given, with no empty or null check before the load.
        Glide.with(context)
                .asBitmap()
                .load(uri_path)
                .apply(requestOptions)
                .into(imageView);


    }

    /**
     * 通过uri 显示图片
     */
    public static void loadUriImage(Context context, Uri uri, ImageView imageView) {
        // A null uri shows the default drawable and starts no request.
        if (uri == null) {
            imageView.setImageResource(R.mipmap.ic_img_default);
            return;
        }
        BaseRequestOptions<RequestOptions> op = new RequestOptions()

                .diskCacheStrategy(DiskCacheStrategy.NONE)

                .format(DecodeFormat.PREFER_ARGB_8888)

                .centerCrop();
        // Uri sources get no gif test and are always decoded as a still bitmap.
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(op)
                .placeholder(R.mipmap.ic_img_default)
                .error(R.mipmap.ic_img_default)
                .into(imageView);
    }

    /**
     * 加载本地drawable资源 圆角
     * 圆角半径radius
     */
    public static void loadResourceRound(Context context, int resId, ImageView imageView, int radius) {

        // Loads a drawable resource id with all four corners rounded. No placeholder, cache or
        // format option is set.
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(context, radius);

        transformation.setCorners(true, true, true, true);

        RequestOptions requestOptions = new RequestOptions()
                .transform(transformation);

        Glide.with(context)
                .asBitmap()
                .load(resId)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * 使用Uri 来加载图片,同时对原图进行压缩
     */
    public static void loadUriResized(Context context, Uri uri, ImageView imageView, int w, int h) {

        BaseRequestOptions<RequestOptions> op = new RequestOptions()

                .diskCacheStrategy(DiskCacheStrategy.NONE)

                .format(DecodeFormat.PREFER_ARGB_8888)

                .centerCrop();
        // override is applied only when both sizes are positive. For w=300 and h=0 the call keeps
        // the size Glide derives from the view.
        if(w > 0 && h > 0){
            op.override(w, h);
        }
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(op)
                .placeholder(R.mipmap.ic_img_default)
                .error(R.mipmap.ic_img_default)
                .into(imageView);
    }

    /**
     * 加载普通URL图片 圆角
     * 圆角半径radius
     */
    public static void loadUrlRound(Context context, String url, ImageView imageView, int radius){
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(context, radius);

        transformation.setCorners(true, true, true, true);

        // The default drawable is set only as a placeholder, with no error drawable, unlike
        // loadUrlRoundDefault, which uses resId for both.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.ic_img_default)
                .transform(transformation);

        if (!TextUtils.isEmpty(url) && url.contains(".gif")) {
            Glide.with(context)
                    .asGif()
                    .load(url)
                    .apply(requestOptions)
                    .into(imageView);
        } else {
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .apply(requestOptions)
                    .into(imageView);
        }
    }

    /**
     * 加载普通URL图片 圆角
     * 圆角半径radius
     * 添加默认图片 resId
     */
    public static void loadUrlRoundDefault(Context context, String url, ImageView imageView, int radius, int resId){
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(context, radius);

        transformation.setCorners(true, true, true, true);

        // resId serves as both the loading placeholder and the error drawable.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(resId)
                .error(resId)
                .transform(transformation);

        if (!TextUtils.isEmpty(url) && url.contains(".gif")) {
            Glide.with(context)
                    .asGif()
                    .load(url)
                    .apply(requestOptions)
                    .into(imageView);
        } else {
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .apply(requestOptions)
                    .into(imageView);
        }
    }

    /**
     * 加载文件中的图片 圆角
     * 圆角半径 radius
     */
    public static void loadFileRound(Context context, File file, ImageView imageView, int radius){
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(context, radius);

        transformation.setCorners(true, true, true, true);

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.ic_img_default)
                .transform(transformation);

        // The gif test looks only at the file's name, not its directory. file must be non-null,
        // since getName is called on it.
        String filename = file.getName();
        if (!TextUtils.isEmpty(filename) && filename.contains(".gif")) {
            Glide.with(context)
                    .asGif()
                    .load(file)
                    .apply(requestOptions)
                    .into(imageView);
        } else {
            Glide.with(context)
                    .asBitmap()
                    .load(file)
                    .apply(requestOptions)
                    .into(imageView);
        }
    }

    /**
     * 加载指定文件到target
     */
    public static void loadFileGif(Context context, File file, CustomTarget target) {
        // Always requests a gif decode, whatever the file holds. Only caching and format options
        // are set, with no crop or placeholder.
        BaseRequestOptions<RequestOptions> op = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .format(DecodeFormat.PREFER_ARGB_8888);
            Glide.with(context)
                    .asGif()
                    .load(file)
                    .apply(op)
                    .into(target);
    }

    /**
     * 加载指定地址图片到target
     */
    public static void loadUrlToTarget(Context context, String uri_path, CustomTarget target) {
        // Uses DiskCacheStrategy.ALL, while every other method here uses DiskCacheStrategy.NONE.
        BaseRequestOptions<RequestOptions> op = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .centerCrop();

        // API level 26 and above take a separate request path through applyDefaultRequestOptions().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // No asBitmap or asGif is called, so the target receives Glide's default Drawable
            // result. disallowHardwareConfig keeps the decode out of hardware bitmaps, which exist
            // only from API 26 on.
            Glide.with(context)
                    .applyDefaultRequestOptions(new RequestOptions().disallowHardwareConfig())
                    .load(uri_path)
                    .apply(op)
                    .placeholder(R.mipmap.ic_img_default)
                    .into(target);
        } else {
            Glide.with(context)
                    .load(uri_path)
                    .apply(op)
                    .placeholder(R.mipmap.ic_img_default)
                    .into(target);
        }
    }

    /**
     * 下载文件
     */
    public static void downloadFile(Context context, String uri_path, RequestListener<File> target) {
        // download fetches the source as a File. The Future returned by submit is not kept, so the
        // result reaches the caller only through the listener.
        Glide.with(context)
                .download(uri_path)
                .listener(target)
                .submit();
    }

    /**
     * 对照片进行固定大小的加载
     */
    public static void loadUrlResized(Context context, String uri_path, ImageView imageview, int w, int h) {

        BaseRequestOptions<RequestOptions> op = new RequestOptions()

                .diskCacheStrategy(DiskCacheStrategy.NONE)

                .format(DecodeFormat.PREFER_ARGB_8888)

                .centerCrop();
        // Same size rule as loadUriResized: override is applied only when w and h are both
        // positive.
        if(w > 0 && h > 0){
            op.override(w, h);
        }
        Glide.with(context)
                .asBitmap()
                .load(uri_path)
                .apply(op)
                .placeholder(R.mipmap.ic_img_default)
                .error(R.mipmap.ic_img_default)
                .into(imageview);
    }

    /**
     * 加载图片指定四个角的数据
     */
    public static void loadUrlCorners(Context context, String img_url, ImageView target, int radius, boolean left_top, boolean right_top, boolean left_bottom, boolean right_bottom) {
        // An empty url shows the default drawable and returns before any transformation or request
        // is built.
        if (TextUtils.isEmpty(img_url)) {
            target.setImageResource(R.mipmap.ic_img_default);
            return;
        }
        // Each corner flag is passed through in the order setCorners takes them.
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(context, radius);

        transformation.setCorners(left_top, right_top, left_bottom, right_bottom);

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.ic_img_default)
                .error(R.mipmap.ic_img_default)
                .transform(transformation);


        if (!TextUtils.isEmpty(img_url) && img_url.contains(".gif")) {
            Glide.with(context)
                    .asGif()
                    .load(img_url)
                    .apply(requestOptions)
                    .into(target);
        } else {
            Glide.with(context)
                    .asBitmap()
                    .load(img_url)
                    .apply(requestOptions)
                    .into(target);
        }
    }
}
