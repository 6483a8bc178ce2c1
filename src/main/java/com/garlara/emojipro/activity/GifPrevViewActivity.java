/*
 * Shows the GIF whose path arrives in the "prev_path" extra and lets the user save it to the
 * gallery or go back. Save first asks the server for the version. A code-0 response that reports a
 * forced update opens the update dialog. Any other code-0 response saves the file under its own
 * name, shows a success toast and closes the screen, while a network error only shows a toast.
 */
package com.garlara.emojipro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garlara.baselib.activity.BaseAppCompatActivity;
import com.garlara.baselib.present.BaseObserver;
import com.garlara.baselib.image.ImageLoader;
import com.garlara.baselib.quantize.GifSaver;
import com.garlara.baselib.util.LogUtils;
import com.garlara.baselib.view.ToastUtils;
import com.garlara.emojipro.R;
import com.garlara.emojipro.api.ApiPresenter;
import com.garlara.emojipro.dialog.UpdateDialog;
import com.garlara.emojipro.model.VersionModel;

import java.io.File;

public class GifPrevViewActivity extends BaseAppCompatActivity {
    private TextView saveButton;
    private TextView backButton;
    private ImageView imageView;
    private String gifPath;
    private ApiPresenter presenter;
    private UpdateDialog updateDialog;

    private void initViews(){
        backButton = findViewById(R.id.tv_back);
        saveButton = findViewById(R.id.tv_save);
        imageView = findViewById(R.id.iv_img);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });
    }

    private void loadData(){
        // The presenter is built in onCreate, so it exists before Save can be tapped.
        presenter = new ApiPresenter(this);
        gifPath = getIntent().getStringExtra("prev_path");
        ImageLoader.loadImageWithCrop(this,gifPath,imageView,false);
    }

    private void saveGif(){
        LogUtils.debug("jdoe","gif_path = "+gifPath);
        File file = new File(gifPath);
        // The gallery copy takes the file name of the previewed path.
        GifSaver.saveGifToGallery(this,gifPath,file.getName());
        ToastUtils.showToast(R.string.save_success);
        finish();
    }

    private void showUpdateDialog(VersionModel.DataBean bean){
        updateDialog = new UpdateDialog(this,bean);
        updateDialog.show();
    }

    private void checkVersion(){
        presenter.getVersion(new BaseObserver<VersionModel>() {
            @Override
            public void onNext(VersionModel model) {
                if (model.code == 0){
                    VersionModel.DataBean bean = model.data;
                    // A nonzero code neither saves nor shows anything.
                    if (bean.has_latest_version == 1 && bean.must_update == 1){
                        showUpdateDialog(bean);
                    } else {
                        saveGif();
                    }
                }
            }
            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(R.string.net_error);
            }
        });
    }

    private void dismissDialog(){
        if (updateDialog != null){
            updateDialog.dismiss();
            updateDialog = null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_prev_view);
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a forced-update dialog that is still open when the screen goes away.
        dismissDialog();
    }
}
