/*
 * Shows a still image decoded from the file path in the launching intent and lets the user save
 * it. Tapping save first asks the server for version info. A forced update opens the update dialog
 * instead of saving. Otherwise the bitmap is written on a worker thread. SaveHandler then receives
 * the completion message, shows a success toast, frees the bitmap and closes the screen. onDestroy
 * dismisses the dialog and clears the handler field, which is how a late worker learns the screen
 * is gone.
 */
package com.garlara.emojipro.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlara.baselib.activity.BaseAppCompatActivity;
import com.garlara.baselib.present.BaseObserver;
import com.garlara.baselib.util.AndroidUtils;
import com.garlara.baselib.util.BitmapUtils;
import com.garlara.baselib.view.ToastUtils;
import com.garlara.emojipro.R;
import com.garlara.emojipro.api.ApiPresenter;
import com.garlara.emojipro.dialog.UpdateDialog;
import com.garlara.emojipro.model.VersionModel;

public class EditPrevViewActivity extends BaseAppCompatActivity {
    private TextView backButton, saveButton;
    private ImageView previewImage;
    private UpdateDialog updateDialog;
    private Bitmap bitmap;
    private ApiPresenter versionRepository;
    /**
     * Built with the no-argument Handler constructor, so it is tied to the looper of the thread
     * that constructs the activity. onDestroy sets it to null, and the worker in saveImage checks
     * for that before posting.
     */
    private Handler saveHandler = new SaveHandler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_prev_view);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissUpdateDialog();
        if (saveHandler != null) {
            // Pending success messages are removed so handleMessage cannot toast, recycle or
            // finish after destruction. Nulling the field tells a worker that is still running not
            // to post at all.
            saveHandler.removeCallbacksAndMessages(null);
            saveHandler = null;
        }
    }

    private void initViews() {
        previewImage = findViewById(R.id.iv_image);
        backButton = findViewById(R.id.tv_back);
        saveButton = findViewById(R.id.tv_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        versionRepository = new ApiPresenter(this);
        // The path comes from the "prev_path" extra. This is the bitmap that saveImage later
        // writes and SaveHandler recycles.
        bitmap = BitmapUtils.decodeFile(getIntent().getStringExtra("prev_path"));
        previewImage.setImageBitmap(bitmap);
    }

    private void checkVersion() {
        versionRepository.getVersion(new BaseObserver<VersionModel>() {
            @Override
            public void onNext(VersionModel model) {
                // Any code other than 0 stops here, with no save and no message to the user. Only
                // both flags at 1 block the save, so has_latest_version 1 with must_update 0 still
                // saves.
                if (model.code == 0) {
                    VersionModel.DataBean data = model.data;
                    if (data.has_latest_version == 1 && data.must_update == 1) {
                        showUpdateDialog(data);
                    } else {
                        saveImage();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(R.string.net_error);
            }
        });
    }

    private void saveImage() {
        // One save at a time: a second tap finds the button disabled.
        if (!saveButton.isEnabled()) return;
        saveButton.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The write runs on a worker thread. The handler message brings control back to
                // the main thread to report success, unless the screen has gone meanwhile.
                BitmapUtils.saveBitmap(EditPrevViewActivity.this, bitmap);
                // The field is read once into a local, so a null set by onDestroy between the
                // check and the send cannot be dereferenced.
                Handler handler = saveHandler;
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    private void showUpdateDialog(VersionModel.DataBean bean) {
        updateDialog = new UpdateDialog(this, bean);
        updateDialog.show();
    }

    private void dismissUpdateDialog() {
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
    }

    class SaveHandler extends Handler {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ToastUtils.showToast(R.string.save_success);
            // The bitmap is released on the main thread, once nothing shows it any more.
            previewImage.setImageBitmap(null);
            AndroidUtils.recycleBitmap(bitmap);
            finish();
        }
    }
}
