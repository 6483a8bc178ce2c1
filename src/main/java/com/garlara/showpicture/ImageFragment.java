/*
 * One page of a full-screen picture viewer hosted by SimpleShowPictureActivity, which grows a
 * thumbnail rectangle into a full-screen zoomable image and shrinks it back on tap. After the
 * activity is created, setupLayout sizes the image view to the thumbnail box and either loads the
 * full image in place when it is cached, or loads the thumbnail first; the thumbnail callback runs
 * centerAndLoadBigImage, which moves the box to screen center and then calls loadBigImage. When
 * the full image arrives, loadBigImage sizes the view and calls expandToFullScreen. A tap runs
 * handleTap, which either animates back to the thumbnail rectangle through shrinkToThumbnail and
 * then exits the activity, or exits at once. The page reads and writes the activity's first-page
 * flag, initial and current position and exiting flag, and the decoded bitmap field is what the
 * save button writes out.
 */
package com.garlara.showpicture;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garlara.baselib.activity.BaseFragment;
import com.garlara.baselib.config.AppGlobals;
import com.garlara.baselib.util.AndroidUtils;
import com.garlara.baselib.util.BitmapUtils;
import com.garlara.baselib.util.FileUtils;
import com.garlara.baselib.view.ToastUtils;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 查看大图的一页
 */
public class ImageFragment extends BaseFragment {

    /**
     * Root of the page; its background switches between transparent, so the screen behind shows,
     * and black once the page is in full view.
     */
    private View headView;
    /**
     * Adds zoom and tap handling to photoView; created in loadData, so setupLayout and every
     * scale-type change rely on loadData having run first.
     */
    private PhotoViewAttacher attacher;
    private ImageView photoView;
    private ProgressBar progressBar;
    private ImageView saveButton;

    /**
     * Full image URL and thumbnail URL, read from the arguments in loadData.
     */
    private String imgUrl;
    private String thumbUrl;
    /**
     * Size in pixels of the thumbnail box on the previous screen; the view starts at this size and
     * shrinks back to it on exit.
     */
    private int imgWidth;
    private int imgHeight;
    /**
     * Index of this page, compared with the activity's initial and current positions to decide
     * whether this page animates.
     */
    private int position;
    /**
     * Window coordinates of the thumbnail's top-left corner, used directly as the view's left and
     * top margins.
     */
    private int startX;
    private int startY;
    /**
     * Copied from AppGlobals in initView; every centering and full-screen target below is computed
     * from these two values.
     */
    int screenHeight;
    int screenWidth;

    /**
     * Holds the most recently started animation; each animation replaces it, and onDestroyView
     * cancels whichever is current.
     */
    private ValueAnimator animator;
    /**
     * Height of the full-width box that shrinkToThumbnail starts from; equals imgHeight until a
     * full image has been shown.
     */
    private int fittedHeight;
    /**
     * Length in milliseconds of the center, expand and shrink animations.
     */
    private final int animDuration = 100;
    /**
     * Last decoded full image after scaling; the save button writes this, and null means nothing
     * can be saved yet.
     */
    private Bitmap bitmap = null;
    /**
     * Number of reloads made because no bitmap could be taken from the result; reset to zero
     * before every fresh full-image load.
     */
    private int retryCount = 0;

    private void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * 加载大图，并展开
     */
    public void centerAndLoadBigImage() {
        // The fragment may already be detached when a load callback arrives; without an activity
        // there are no flags to read.
        if (getActivity() == null) {
            return;
        }
        // True only for the page the viewer opened on while the activity's first-page flag is
        // still set, so the slide animation plays once.
        boolean isFirst = false;
        if (getActivity() instanceof SimpleShowPictureActivity) {
            if (((SimpleShowPictureActivity) getActivity()).isFirstPage()
                    && ((SimpleShowPictureActivity) getActivity()).getInitialPosition() == position) {
                isFirst = true;
            }
        } else if (getActivity() instanceof SimpleShowPictureActivity) {
            if (((SimpleShowPictureActivity) getActivity()).isFirstPage()
                    && ((SimpleShowPictureActivity) getActivity()).getInitialPosition() == position) {
                isFirst = true;
            }
        }
        if (isFirst) {
            // Clears the first-page flag before animating, so later calls on this or any other
            // page take the plain branch.
            resetActivityFlag();

            // The animator runs from 0 to 100; each update divides by 100 to get a fraction
            // between 0 and 1.
            animator = ValueAnimator.ofFloat(0, 100);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                private IntEvaluator evaluator = new IntEvaluator();

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue() / 100.0f;
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) photoView
                            .getLayoutParams();
                    // Only the margins move, from the thumbnail origin to the centered position.
                    // With screenHeight 1920, imgHeight 300 and startY 200, the target top is 810
                    // and at fraction 0.5 the top margin is 200 + 0.5 * 610 = 505.
                    lp.topMargin = evaluator.evaluate(fraction, startY,
                            screenHeight / 2 - imgHeight / 2);
                    lp.leftMargin = evaluator.evaluate(fraction, startX,
                            screenWidth / 2 - imgWidth / 2);
                    photoView.setLayoutParams(lp);
                }
            });
            animator.setDuration(animDuration);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The full image request starts only once the slide has finished, with
                    // fromThumb true so loadBigImage shows progress and recenters the view.
                    retryCount = 0;
                    loadBigImage(imgUrl, true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        } else {
            // Pages other than the first jump straight to the centered position and start loading
            // at once.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) photoView.getLayoutParams();
            lp.topMargin = screenHeight / 2 - imgHeight / 2;
            lp.leftMargin = screenWidth / 2 - imgWidth / 2;
            photoView.setLayoutParams(lp);
            retryCount = 0;
            loadBigImage(imgUrl, true);
        }
    }


    /**
     * 大图复原
     */
    public void shrinkToThumbnail() {
        // Both backgrounds go transparent so the previous screen shows around the shrinking image.
        headView.setBackgroundColor(Color.TRANSPARENT);
        photoView.setBackgroundColor(Color.TRANSPARENT);
        // CENTER_CROP makes the bitmap fill the box as it narrows, matching how the thumbnail
        // looked.
        attacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final int startHeight = fittedHeight;
        // The start box is full width, fittedHeight tall and vertically centered; for fittedHeight
        // 1080 on a 1920 px screen the top starts at 420.
        final int startTop = (screenHeight - startHeight) / 2;

        animator = ValueAnimator.ofFloat(0, 100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            private IntEvaluator evaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue() / 100.0f;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) photoView
                        .getLayoutParams();
                // Height, width and both margins move together from the full-width box to the
                // imgWidth x imgHeight box at startX, startY.
                lp.height = evaluator.evaluate(fraction, startHeight, imgHeight);
                lp.width = evaluator.evaluate(fraction, screenWidth, imgWidth);
                lp.topMargin = evaluator.evaluate(fraction, startTop, startY);
                lp.leftMargin = evaluator.evaluate(fraction, 0, startX);
                photoView.setLayoutParams(lp);
            }
        });
        animator.setDuration(animDuration);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The activity is closed only after the shrink has played, and only if the
                // fragment is still attached.
                if (getActivity() == null) {
                    return;
                }
                if (getActivity() instanceof SimpleShowPictureActivity) {
                    ((SimpleShowPictureActivity) getActivity()).exitActivity();
                } else if (getActivity() instanceof SimpleShowPictureActivity) {
                    ((SimpleShowPictureActivity) getActivity()).exitActivity();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * 开始复原小图，结束该view的生命
     */
    public void handleTap() {
        if (getActivity() == null) {
            return;
        }
        // The exiting flag is set on the activity before any animation starts.
        if (getActivity() instanceof SimpleShowPictureActivity) {
            ((SimpleShowPictureActivity) getActivity()).setExiting(true);
            // The shrink plays when the activity allows animation or this is the page the viewer
            // opened on; any other page closes the activity immediately.
            if (((SimpleShowPictureActivity) getActivity()).isAnimationEnabled() ||
                    position == ((SimpleShowPictureActivity) getActivity()).getInitialPosition()) {
                shrinkToThumbnail();
            } else {
                ((SimpleShowPictureActivity) getActivity()).exitActivity();
            }
        } else if (getActivity() instanceof SimpleShowPictureActivity) {
            ((SimpleShowPictureActivity) getActivity()).setExiting(true);
            if (((SimpleShowPictureActivity) getActivity()).isAnimationEnabled() ||
                    position == ((SimpleShowPictureActivity) getActivity()).getInitialPosition()) {
                shrinkToThumbnail();
            } else {
                ((SimpleShowPictureActivity) getActivity()).exitActivity();
            }
        }
    }


    /**
     * 从指定位置展开到全屏
     *
     * @param startLeft 起始的 X 坐标
     * @param startTop  起始的 Y 坐标
     */
    public void expandToFullScreen(int startLeft, int startTop, boolean fromThumb) {
        if (getActivity() == null) {
            return;
        }
        // A page counts as first either on the opening page while the first-page flag is set, or
        // when the call comes from a thumbnail load on the page now shown.
        boolean isFirst = false;
        if (getActivity() instanceof SimpleShowPictureActivity) {
            if (((SimpleShowPictureActivity) getActivity()).isFirstPage()
                    && ((SimpleShowPictureActivity) getActivity()).getInitialPosition() == position) {
                isFirst = true;
            } else if (fromThumb && ((SimpleShowPictureActivity) getActivity()).getCurrentPosition() == position) {
                isFirst = true;
            }
        } else if (getActivity() instanceof SimpleShowPictureActivity) {
            if (((SimpleShowPictureActivity) getActivity()).isFirstPage()
                    && ((SimpleShowPictureActivity) getActivity()).getInitialPosition() == position) {
                isFirst = true;
            } else if (fromThumb && ((SimpleShowPictureActivity) getActivity()).getCurrentPosition() == position) {
                isFirst = true;
            }
        }

        if (isFirst) {
            // This grows the view from an imgWidth x imgHeight box at (startLeft, startTop) to cover
            // the whole screen. The animation has no end listener, so nothing follows it.
            animator = ValueAnimator.ofFloat(0, 100);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                private IntEvaluator evaluator = new IntEvaluator();

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // At fraction 0.25 with startTop 810, the top margin is 810 + 0.25 * (0 - 810)
                    // = 607 after integer truncation.
                    float fraction = (float) animation.getAnimatedValue() / 100.0f;
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) photoView
                            .getLayoutParams();
                    lp.height = evaluator.evaluate(fraction, imgHeight, screenHeight);
                    lp.width = evaluator.evaluate(fraction, imgWidth, screenWidth);
                    lp.topMargin = evaluator.evaluate(fraction, startTop, 0);
                    lp.leftMargin = evaluator.evaluate(fraction, startLeft, 0);
                    photoView.setLayoutParams(lp);
                }
            });
            animator.setDuration(animDuration);
            animator.start();
        } else {
            // Pages that do not animate are set to fill the screen in one step.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) photoView.getLayoutParams();
            lp.leftMargin = 0;
            lp.topMargin = 0;
            lp.height = screenHeight;
            lp.width = screenWidth;
            photoView.setLayoutParams(lp);
        }
    }

    /**
     * Requests the full image through Glide into a custom target so the bitmap can be pulled out,
     * sized and kept for saving. fromThumb is true when called after the thumbnail step; it turns
     * on the progress bar, recenters the view at screen width and picks the view's current window
     * location as the expand start point.
     */
    public void loadBigImage(final String url, final boolean fromThumb) {
        photoView.setVisibility(View.VISIBLE);
        headView.setBackgroundColor(Color.BLACK);
        // The progress bar appears only on the thumbnail path; the cached path loads without it.
        if (fromThumb) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }

        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        options.format(DecodeFormat.PREFER_ARGB_8888);
        // No request is made once the context is gone or the activity is finishing, though the
        // view has already been made visible.
        if (getContext() == null || getActivity().isFinishing()) {
            return;
        }
        RequestBuilder<Drawable> requestBuilder = Glide.with(getContext())
                .load(url)
                .apply(options)
                .placeholder(R.mipmap.ic_img_default);
        // The result goes to callbacks rather than straight into the view, so the bitmap can be
        // scaled and stored before display.
        requestBuilder.into(new SimpleTarget<Drawable>() {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // On failure only the progress bar is hidden; the view keeps the thumbnail or
                // placeholder it already shows.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                if (getContext() == null || getActivity().isFinishing()) {
                    return;
                }

                progressBar.setVisibility(View.GONE);
                // The save button appears as soon as any resource arrives, even before the bitmap
                // check below.
                saveButton.setVisibility(View.VISIBLE);
                // Only a plain bitmap or the first frame of a GIF is taken; any other drawable
                // type leaves the field unchanged, which is null unless an earlier load set it.
                if (resource instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) resource).getBitmap();
                } else if (resource instanceof GifDrawable) {
                    bitmap = ((GifDrawable) resource).getFirstFrame();
                }

                // 取不到图片时最多重试 3 次，之后直接退出
                if (bitmap == null) {
                    if (retryCount < 3) {
                        retryCount++;
                        loadBigImage(url, fromThumb);
                    } else {
                        handleTap();
                    }
                    return;
                }

                // Passes twice the screen height as the limit to BitmapUtils.scaleToMaxHeight; the
                // result replaces the field, so display and saving both use it.
                bitmap = BitmapUtils.scaleToMaxHeight(bitmap, screenHeight * 2);

                // This is the height the full-width view starts from when shrinkToThumbnail moves
                // it back. For a 3000 px tall bitmap on a 1920 px screen it is 1920, and the start
                // top is 0.
                fittedHeight = Math.min(bitmap.getHeight(), screenHeight);
                // On the thumbnail path the box becomes full width and fittedHeight tall, centered
                // vertically; with fittedHeight 1080 on a 1080 x 1920 screen the top margin is 420
                // and the left margin 0.
                if (fromThumb) {
                    Point dst = new Point();
                    dst.x = screenWidth;
                    dst.y = fittedHeight;
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) photoView.getLayoutParams();

                    lp.topMargin = screenHeight / 2 - dst.y / 2;
                    lp.height = dst.y;
                    lp.width = dst.x;
                    lp.leftMargin = screenWidth / 2 - lp.width / 2;
                }

                // Bitmaps taller than the screen are cropped to fill the view; all others use
                // CENTER_INSIDE.
                if (bitmap.getHeight() > screenHeight) {
                    attacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else if (bitmap.getWidth() > screenWidth) {
                    attacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else {
                    attacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }

                photoView.setImageBitmap(bitmap);

                // The thumbnail path expands from where the view sits now; the cached path expands
                // from the thumbnail origin.
                if (fromThumb) {
                    int[] location = new int[2];
                    photoView.getLocationInWindow(location);
                    expandToFullScreen(location[0], location[1], true);
                } else {
                    expandToFullScreen(startX, startY, false);
                }
            }
        });
    }

    /**
     * Loads the thumbnail into the view; success and failure both call centerAndLoadBigImage, so
     * the full image load always follows.
     */
    public void loadThumbnail(final String url) {
        RequestOptions options = new RequestOptions();
        options = options.diskCacheStrategy(DiskCacheStrategy.ALL);
        options = options.format(DecodeFormat.PREFER_ARGB_8888);
        options = options.centerCrop();
        // The URL is stored as the tag so that a result arriving for a different URL does not
        // overwrite the image. centerAndLoadBigImage still runs in every case.
        photoView.setTag(url);
        // Hardware bitmaps exist only from Android O, so they are turned off for this request only
        // there; apart from that the two branches build the same request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getContext() == null) {
                return;
            }
            RequestBuilder<Drawable> requestBuilder =
                    Glide.with(getContext())
                            .applyDefaultRequestOptions(new RequestOptions().disallowHardwareConfig())
                            .load(url)
                            .placeholder(R.mipmap.ic_img_default);
            requestBuilder
                    .apply(options)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // A failed thumbnail shows the default image and the page still moves
                            // on to the full image.
                            photoView.setImageResource(R.mipmap.ic_img_default);
                            centerAndLoadBigImage();
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // The tag holds the last requested URL, checked before the drawable is
                            // set.
                            if (url.equals(photoView.getTag())) {
                                photoView.setImageDrawable(resource);
                            }
                            centerAndLoadBigImage();
                        }
                    });
        } else {
            if (getContext() == null) {
                return;
            }
            RequestBuilder<Drawable> requestBuilder =
                    Glide.with(getContext())
                            .load(url)
                            .placeholder(R.mipmap.ic_img_default);
            requestBuilder
                    .apply(options)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            photoView.setImageResource(R.mipmap.ic_img_default);
                            centerAndLoadBigImage();
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            if (url.equals(photoView.getTag())) {
                                photoView.setImageDrawable(resource);
                            }
                            centerAndLoadBigImage();
                        }
                    });
        }
    }


    /**
     * Packs the URLs, thumbnail box size, page index and start point into arguments; the keys must
     * match those read in loadData.
     */
    public static ImageFragment newInstance(String imgUrl, String thumbUrl, int width, int height,
                                        int position, int startX, int startY) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putSerializable("imgData", imgUrl);
        args.putSerializable("minimgData", thumbUrl);
        args.putSerializable("width", width);
        args.putSerializable("hight", height);
        args.putSerializable("position", position);
        args.putSerializable("x", startX);
        args.putSerializable("y", startY);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without a parent, so the root element's own layout parameters from XML are not
        // applied at this point.
        return inflater.inflate(R.layout.big_image_item, null);
    }

    @Override
    public void loadData() {
        // Without arguments the page falls back to a 50 x 50 box at position 0, starting at the
        // screen center.
        imgUrl = getArguments() != null ? getArguments().getString("imgData") : null;
        thumbUrl = getArguments() != null ? getArguments().getString("minimgData") : null;
        imgWidth = getArguments() != null ? getArguments().getInt("width") : 50;
        imgHeight = getArguments() != null ? getArguments().getInt("hight") : 50;
        position = getArguments() != null ? getArguments().getInt("position") : 0;
        startX = getArguments() != null ? getArguments().getInt("x") : screenWidth / 2;
        startY = getArguments() != null ? getArguments().getInt("y") : screenHeight / 2;
        // Until a full image arrives, a shrink starts from a full-width box only imgHeight tall.
        fittedHeight = imgHeight;
        photoView.setDrawingCacheEnabled(true);

        // Taps on the photo and on the empty area around it both end the page through handleTap.
        attacher = new PhotoViewAttacher(photoView);
        attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                handleTap();
            }
        });
        attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                handleTap();
            }
        });

        // Writes the bitmap as a PNG whose name carries the current time in milliseconds, inserts
        // it into the MediaStore and asks the media scanner to index the file.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap != null) {
                    File file = FileUtils.buildDcimPath("saveimg" + System.currentTimeMillis()
                            + ".png");
                    BitmapUtils.saveBitmapToFile(bitmap, file);
                    // insertImage throws FileNotFoundException when the file is missing; the error
                    // toast is shown and no scan broadcast is sent.
                    try {
                        MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), file
                                .getAbsolutePath(), file.getName(), null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        ToastUtils.show(R.string.save_pic_error);
                        return;
                    }
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(file)));
                    ToastUtils.show(R.string.save_success);
                } else {
                    // The full image has not loaded yet or gave no bitmap.
                    ToastUtils.show(R.string.save_pic_error);
                }
            }
        });
    }

    @Override
    protected void initView(View view) {
        headView = view.findViewById(R.id.head_big_image);
        photoView = view.findViewById(R.id.img_photoview);
        progressBar = view.findViewById(R.id.progressBar1);
        saveButton = view.findViewById(R.id.iv_save);
        // All layout math in this class uses these values, so initView must run before any layout
        // or load method.
        screenHeight = AppGlobals.screenHeight;
        screenWidth = AppGlobals.screenWidth;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupLayout needs both the activity, for its flags, and the attacher created in
        // loadData.
        setupLayout();
    }

    /**
     * Clears the activity's first-page flag, but only from the page the viewer opened on and only
     * while the flag is still set, then turns this page's background black.
     */
    public void resetActivityFlag() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof SimpleShowPictureActivity) {
            if (position == ((SimpleShowPictureActivity) getActivity()).getInitialPosition()
                    && ((SimpleShowPictureActivity) getActivity()).isFirstPage()) {
                ((SimpleShowPictureActivity) getActivity()).setFirstPage(false);
                headView.setBackgroundColor(Color.BLACK);
            }
        } else if (getActivity() instanceof SimpleShowPictureActivity) {
            if (position == ((SimpleShowPictureActivity) getActivity()).getInitialPosition()
                    && ((SimpleShowPictureActivity) getActivity()).isFirstPage()) {

                ((SimpleShowPictureActivity) getActivity()).setFirstPage(false);
                headView.setBackgroundColor(Color.BLACK);
            }
        }
    }

    public void setupLayout() {
        if (getActivity() == null) {
            return;
        }
        // The opening page starts with a transparent background so its thumbnail appears over the
        // previous screen; every other page starts black.
        boolean isFirst = false;
        if (getActivity() instanceof SimpleShowPictureActivity) {
            if (position == ((SimpleShowPictureActivity) getActivity()).getInitialPosition()
                    && ((SimpleShowPictureActivity) getActivity()).isFirstPage()) {
                isFirst = true;
            }
        } else if (getActivity() instanceof SimpleShowPictureActivity) {
            if (position == ((SimpleShowPictureActivity) getActivity()).getInitialPosition()
                    && ((SimpleShowPictureActivity) getActivity()).isFirstPage()) {
                isFirst = true;
            }
        }
        if (isFirst) {
            headView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            headView.setBackgroundColor(Color.BLACK);
        }
        // The view starts at the thumbnail box size; the margins are set by the branch below or
        // later by the center and expand steps.
        photoView.getLayoutParams().width = imgWidth;
        photoView.getLayoutParams().height = imgHeight;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        lp.width = AndroidUtils.dp2px(40.0F);
        lp.height = AndroidUtils.dp2px(40.0F);
        // The progress bar is 40 dp square and centered; if dp2px gives 120 on a 1080 x 1920
        // screen, the top margin is 900 and the left margin 480.
        lp.topMargin = (screenHeight - lp.height) / 2;
        lp.leftMargin = (screenWidth - lp.width) / 2;
        progressBar.setLayoutParams(lp);

        // CENTER_CROP keeps the image looking like the cropped thumbnail while the box is still
        // small.
        attacher.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // When the full image is already cached, the page skips the thumbnail and loads the big
        // image in place at the thumbnail position. Otherwise the thumbnail is shown first, and
        // the big image follows via centerAndLoadBigImage.
        if (BitmapUtils.hasCachedImage(getActivity(), imgUrl)) {
            // The cached path places the box at the thumbnail origin and calls loadBigImage with
            // fromThumb false, so the expand also starts from startX, startY.
            lp = (RelativeLayout.LayoutParams) photoView.getLayoutParams();
            lp.topMargin = startY;
            lp.leftMargin = startX;
            photoView.setLayoutParams(lp);
            loadBigImage(imgUrl, false);
        } else {
            loadThumbnail(thumbUrl);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The current animation is stopped and the attacher's listeners are released when the view
        // goes away.
        if (animator != null) {
            animator.cancel();
        }
        if (attacher != null) {
            attacher.cleanup();
        }
    }
}
