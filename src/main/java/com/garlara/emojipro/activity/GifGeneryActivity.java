/*
 * Lets the user crop each image passed in the "gifphoto" extra into a frame, then encode the saved
 * frames into one GIF to preview or to store in the gallery. Images are listed in a horizontal
 * strip. Clicking one shows it in the touch view, and its save button crops that view to the frame
 * rectangle and records the bitmap in frames. Generation needs a frame for every image; it encodes
 * a copy of the list into temp.gif on a worker thread and posts WHAT_PREVIEW or WHAT_SAVE to
 * MessageHandler. The handler then opens the preview screen or writes the file to the gallery.
 * Saving first asks the server for the version and stops at a forced-update dialog.
 */
package com.garlara.emojipro.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlara.baselib.activity.BaseAppCompatActivity;
import com.garlara.baselib.present.BaseObserver;
import com.garlara.baselib.quantize.GifSaver;
import com.garlara.baselib.util.BitmapUtils;
import com.garlara.baselib.util.FileUtils;
import com.garlara.baselib.util.LogUtils;
import com.garlara.baselib.view.ToastUtils;
import com.garlara.emojipro.R;
import com.garlara.emojipro.api.ApiPresenter;
import com.garlara.emojipro.dialog.UpdateDialog;
import com.garlara.emojipro.launcher.ActivityLauncher;
import com.garlara.emojipro.genc.GifImageAdapter;
import com.garlara.emojipro.genc.GifImageViewHolder;
import com.garlara.emojipro.genc.ImageTouchView;
import com.garlara.emojipro.genc.RectFrameView;
import com.garlara.emojipro.model.GifImageModel;
import com.garlara.emojipro.model.VersionModel;
import com.garlara.emojipro.view.ScaleSelectView;
import com.garlara.emojipro.view.TimeSelectView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GifGeneryActivity extends BaseAppCompatActivity {

    /**
     * Message codes posted by the encoding worker and dispatched in MessageHandler.
     */
    public static final int WHAT_SAVE = 2;
    public static final int WHAT_PREVIEW = 3;

    private TextView saveButton;
    private TextView cancelButton;
    private TextView prevViewButton;
    private ImageTouchView imageTouchView;
    private RectFrameView frameView;
    private ScaleSelectView scaleSelectView;
    private TimeSelectView timeSelectView;
    private RecyclerView recyclerView;
    /**
     * Set to null in onDestroy; the encoding worker reads this field to decide whether a result
     * can still be posted.
     */
    private Handler handler = new MessageHandler();
    private ApiPresenter presenter;
    private UpdateDialog updateDialog;
    private GifImageAdapter adapter;
    private ArrayList<GifImageModel> images = new ArrayList<>();
    /**
     * Initial selections applied to the scale and time views in loadImages.
     */
    private int scaleIndex = 0;
    private int timeIndex = 3;
    /**
     * One bitmap per saved image, in the order the images were first saved; saving an image again
     * replaces its frame, and deleting it removes the frame.
     */
    private List<Bitmap> frames = new ArrayList<>();
    /**
     * Passed to the encoder as the frame delay; it stays 1000 until the time view reports a
     * selection.
     */
    private int delay = 1000;
    /**
     * Written by the worker from the encoder's return value and read by MessageHandler; a null or
     * empty value is reported as a write error.
     */
    private String gifPath;
    /**
     * Size of the most recently saved crop, passed to the encoder as the output size for the whole
     * GIF.
     */
    private int frameWidth;
    private int frameHeight;

    private void initViews(){
        cancelButton = findViewById(R.id.tv_cancel);
        prevViewButton = findViewById(R.id.tv_prevview);
        saveButton = findViewById(R.id.tv_save);
        imageTouchView = findViewById(R.id.image_touch_view);
        frameView = findViewById(R.id.frame_view);
        scaleSelectView = findViewById(R.id.select_view);
        timeSelectView = findViewById(R.id.time_view);
        recyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // A new scale resizes the crop rectangle only; bitmaps already saved into frames keep the
        // size they were cropped at.
        scaleSelectView.setSelectListener(new ScaleSelectView.ScaleListener() {
            @Override
            public void onScaleSelected(float scale) {
                LogUtils.debug("jdoe","scale = "+scale);
                frameView.setFrameScale(scale);
            }
        });
        timeSelectView.setSelectListener(new TimeSelectView.TimeListener() {
            @Override
            public void onTimeSelected(int time) {
                delay = time;
            }
        });

        // Saving runs the version check first, while preview encodes straight away.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });

        prevViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               previewGif();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadImages(){
        presenter = new ApiPresenter(this);
        List<String> files = getIntent().getStringArrayListExtra("gifphoto");
        // Each path becomes an unsaved model, and only the first one is selected, matching the
        // image shown below.
        for (int i = 0; i < files.size(); i ++){
            GifImageModel model = new GifImageModel();
            model.path = files.get(i);
            if (i == 0){
                model.is_sel = true;
            } else {
                model.is_sel = false;
            }
            model.is_save = false;
            images.add(model);
        }
        refreshAdapter();
        scaleSelectView.setSelectedIndex(scaleIndex);
        timeSelectView.setSelectedIndex(timeIndex);
        Bitmap bitmap = BitmapUtils.decodeFile(images.get(0).path);
        imageTouchView.setImageFile(bitmap);
    }

    private void previewGif(){
        generateGif(true);
    }

    private void saveGif(){
        generateGif(false);
    }

    /**
     * Encodes on a new thread and reports back through the handler. Each saved image holds one
     * frame, so equal counts mean every image is saved.
     */
    private void generateGif(final boolean isPreview){
        // every image must have its frame saved before encoding
        if (frames.size() == images.size()) {
            showLoadingDialog();
            // The worker encodes its own copy, so the list may change meanwhile.
            final List<Bitmap> gifFrames = new ArrayList<>(frames);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The gif folder is emptied before each encode, so only the newest temp.gif is
                    // in it.
                    FileUtils.clearFolder(FileUtils.getDir(FileUtils.gifDirName));
                    File file = FileUtils.getOrCreateFile(FileUtils.gifDirName,"temp.gif");
                    // gifPath is assigned before the message is posted, so the handler reads this
                    // run's result.
                    gifPath = GifSaver.encodeBitmapsToGif(file.getPath(), gifFrames, delay,frameWidth, frameHeight);
                    // The handler is gone once the screen is destroyed; the result is dropped then.
                    Handler handler = GifGeneryActivity.this.handler;
                    if (handler == null){
                        return;
                    }
                    if (isPreview){
                        Message msg = handler.obtainMessage();
                        msg.what = WHAT_PREVIEW;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = WHAT_SAVE;
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        } else {
            // With any image unsaved, e.g. 3 images but 2 frames, nothing is encoded and only the
            // tip is shown.
            ToastUtils.showToast(R.string.genc_gif_tip);
        }
    }

    private void checkVersion(){
        // Only a response with code 0 leads anywhere: when both update flags are 1 the dialog
        // replaces the save, otherwise the GIF is saved; a nonzero code does nothing.
        presenter.getVersion(new BaseObserver<VersionModel>() {
            @Override
            public void onNext(VersionModel model) {
                if (model.code == 0){
                    VersionModel.DataBean bean = model.data;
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

    private void showUpdateDialog(VersionModel.DataBean bean){
        // Kept in a field so onDestroy can dismiss it.
        updateDialog = new UpdateDialog(this,bean);
        updateDialog.show();
    }

    private void dismissDialog(){
        if (updateDialog != null){
            updateDialog.dismiss();
            updateDialog = null;
        }
    }

    private void refreshAdapter(){
        // The adapter and its listener are created once; later calls just hand the same list back
        // to it.
        if (adapter == null) {
            adapter = new GifImageAdapter(images);
            recyclerView.setAdapter(adapter);
            adapter.setGifActionListener(new GifImageAdapter.GifActionListener() {
                @Override
                public void onDelete(GifImageModel model, int pos) {
                    // The model list, the adapter rows and the frame list are all updated, so
                    // generateGif's count check still compares the remaining images with their
                    // frames.
                    images.remove(pos);
                    adapter.removeItem(pos);
                    // Removes by object, so the other frames keep their order.
                    frames.remove(model.frame);
                }

                @Override
                public void onItemClick(GifImageModel model, int pos) {
                    // Exactly one model ends up selected, the clicked one.
                    for (int i = 0; i < images.size(); i++) {
                        if (i != pos ){
                            images.get(i).is_sel = false;
                        } else {
                            images.get(i).is_sel = true;
                        }
                    }
                    refreshAdapter();
                    Bitmap bitmap = BitmapUtils.decodeFile(model.path);
                    imageTouchView.setImageFile(bitmap);
                }

                @Override
                public void onSaveClick(GifImageModel model, int pos, GifImageViewHolder holder) {
                    // The crop comes from whatever the touch view shows, which is the last clicked
                    // image, not necessarily the row at pos.
                    Bitmap bitmap = imageTouchView.cropToFrame(frameView);
                    frameWidth = bitmap.getWidth();
                    frameHeight = bitmap.getHeight();
                    model.is_save = true;
                    adapter.updateItem(model,pos);
                    // A model saved before has its old bitmap replaced in place, so its frame
                    // keeps its position; a first save appends, e.g. saving image 2 then image 1
                    // gives frames [image 2, image 1].
                    int index = frames.indexOf(model.frame);
                    if (index >= 0) {
                        frames.set(index, bitmap);
                    } else {
                        frames.add(bitmap);
                    }
                    // Remembered on the model so a later save or delete can find this bitmap in
                    // frames.
                    model.frame = bitmap;
                }
            });
        } else {
            // Rebinds the shared list so changed selection and saved flags are redrawn.
            adapter.setData(images);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_genery);
        // Views and listeners must exist before loadImages fills the list and sets the selections.
        initViews();
        loadImages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        // Frames are dropped and the gif folder holding temp.gif is emptied when the screen goes
        // away.
        frames.clear();
        FileUtils.clearFolder(FileUtils.getDir(FileUtils.gifDirName));
        if (handler != null) {
            // Pending preview or save messages are dropped so they never run against a destroyed
            // activity.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    class MessageHandler extends Handler{
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // A failed encode leaves gifPath empty; in that case both message kinds just close the
            // loading dialog and show the error.
            if (TextUtils.isEmpty(gifPath)){
                dismissLoadingDialog();
                ToastUtils.showToast(R.string.gif_write_error);
                return;
            }
            // Any message that is not WHAT_PREVIEW is treated as a save.
            if (msg.what == WHAT_PREVIEW){
                if (!TextUtils.isEmpty(gifPath)){
                    dismissLoadingDialog();
                    ActivityLauncher.startGifPrevView(GifGeneryActivity.this,gifPath);
                    // After a preview, frames are cleared, so each image must be saved again before
                    // the next generation; the list shows them unsaved. Saving keeps them.
                    frames.clear();
                    for (GifImageModel image : images){
                        image.is_save = false;
                    }
                    refreshAdapter();
                }
            } else {
                if (!TextUtils.isEmpty(gifPath)) {
                    // The name passed to the gallery is taken from the path the encoder returned.
                    LogUtils.debug("jdoe","gif_path = "+gifPath);
                    File file = new File(gifPath);
                    GifSaver.saveGifToGallery(GifGeneryActivity.this,gifPath,file.getName());
                    dismissLoadingDialog();
                    ToastUtils.showToast(R.string.save_success);
                }
            }
        }
    }
}
