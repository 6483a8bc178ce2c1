/*
 * Crops the first image in the shared AlbumManager selection and returns the saved file's path
 * through a static callback. The intent's pageType picks how the result is sent: 0 wraps the path
 * in a one-item AlbumFile list for albumFilesCallback, and 1 passes the bare path to
 * cropPathCallback. AlbumManager supplies the output size, circle mode and focus frame. The right
 * title action asks the crop view to save, and the view's save-complete listener delivers the
 * result. Cancelling with the left action or back reports to cancelCallback and clears the
 * callbacks.
 */
package com.garlara.album.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.garlara.album.AlbumFile;
import com.garlara.album.AlbumManager;
import com.garlara.album.AlbumResultCallback;
import com.garlara.album.ImageItem;
import com.garlara.album.R;
import com.garlara.album.widget.CropImageView;
import com.garlara.baselib.activity.BaseActivity;
import com.garlara.baselib.util.BitmapUtils;
import com.garlara.baselib.view.TitleBar;
import com.garlara.baselib.view.ToastUtils;

import java.io.File;
import java.util.ArrayList;

public class ImageCropActivity extends BaseActivity implements CropImageView.OnBitmapSaveCompleteListener {

    private CropImageView cropView;
    private TitleBar titleBar;
    private int outputWidth;
    private int outputHeight;
    private boolean isCircle;

    private Bitmap bitmap;
    private ArrayList<ImageItem> imageItems;

    /**
     * Read from PAGE_TYPE and 0 when the extra is missing. It decides which result callback
     * deliverResult uses and which one clearCallbacks clears.
     */
    private int pageType;
    public static final String PAGE_TYPE = "page_type";
    /**
     * Set by the caller before launch and cleared in clearCallbacks() or once a result is
     * delivered.
     */
    public static AlbumResultCallback<ArrayList<AlbumFile>> albumFilesCallback;
    /**
     * Receives "User canceled." on cancel. A successful result sets it to null without calling it.
     */
    public static AlbumResultCallback<String> cancelCallback;
    public static AlbumResultCallback<String> cropPathCallback;
    /**
     * Shared singleton that supplies the selection, output settings and output file.
     */
    private AlbumManager cropHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        pageType = getIntent().getIntExtra(PAGE_TYPE, 0);
        cropHelper = AlbumManager.getInstance();
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.ip_photo_crop));
        titleBar.setRightText(getString(R.string.ip_complete));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the cancel result before clearCallbacks, which may call out to
                // cancelCallback.
                setResult(RESULT_CANCELED);
                clearCallbacks();
                finish();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving finishes through onBitmapSaveComplete or onBitmapSaveError, not through a
                // return value here.
                cropView.saveCroppedImage(
                        cropHelper.getOutputFile(ImageCropActivity.this),
                        outputWidth,
                        outputHeight,
                        isCircle);
            }
        });
        cropView = findViewById(R.id.cv_crop_image);
        cropView.setOnBitmapSaveCompleteListener(this);

        // 初始化参数
        outputWidth = cropHelper.getOutputWidth();
        outputHeight = cropHelper.getOutputHeight();
        isCircle = cropHelper.isCircleCrop();
        // 加载需要切图的图片
        imageItems = cropHelper.getSelectedItems();

        // With an empty selection the crop view stays blank, but the title actions are already
        // set, so the user can still cancel.
        if (imageItems.size()==0)
            return;

        // Only the first selected item is cropped, and the rest are ignored.
        String cropPath = imageItems.get(0).path;
        cropView.setFocusStyle(cropHelper.getFocusStyle());
        cropView.setFocusWidth(cropHelper.getFocusWidth());
        cropView.setFocusHeight(cropHelper.getFocusHeight());

        bitmap = BitmapUtils.decodeSampledBitmap(cropPath);
        // The bitmap is rotated by the angle BitmapUtils.readExifRotation reads for the file before it
        // is shown. If decoding returns null, no image is set.
        if (bitmap != null)
            cropView.setImageBitmap(BitmapUtils.rotateBitmap(BitmapUtils.readExifRotation(cropPath), bitmap));
    }

    @Override
    public void onBackPressed() {
        clearCallbacks();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the crop view's save listener.
        cropView.setOnBitmapSaveCompleteListener(null);
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap = null;
        }

    }

    /**
     * On cancel, cancelCallback is told "User canceled." before it is cleared. Only the result
     * callback matching pageType is set to null.
     */
    private void clearCallbacks() {
        if (cancelCallback != null) {
            cancelCallback.onResult("User canceled.");
        }
        if (pageType == 0) {
            albumFilesCallback = null;
        } else if (pageType == 1) {
            cropPathCallback = null;
        }
        cancelCallback = null;
    }

    /**
     * The AlbumFile carries only the path. Each result callback is set to null after its call, so
     * it fires at most once. Any other pageType sends nothing but still finishes.
     */
    private void deliverResult(String path) {
        if (pageType == 0) {
            ArrayList<AlbumFile> results = new ArrayList<>();
            AlbumFile file = new AlbumFile();
            file.setPath(path);
            results.add(file);
            if (albumFilesCallback != null) {
                albumFilesCallback.onResult(results);
            }
            albumFilesCallback = null;
        } else if (pageType == 1) {
            if (cropPathCallback != null) {
                cropPathCallback.onResult(path);
            }
            cropPathCallback = null;
        }
        cancelCallback = null;
        finish();
    }

    @Override
    public void onBitmapSaveError(File file) {
        // The activity stays open after a failed save, so the user can retry or cancel.
        ToastUtils.showToast(R.string.ip_crop_save_error);
    }

    @Override
    public void onBitmapSaveComplete(File file) {
        deliverResult(file.getAbsolutePath());
    }
}
