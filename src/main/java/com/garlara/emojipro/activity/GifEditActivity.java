/*
 * Edits a GIF that arrives as a list of frame image files, then encodes the edited frames into a
 * new GIF. The user draws, adds text or emoji, or picks a frame overlay on a PictureEditView.
 * Preview and save both start a capture loop. showNextFrame loads frame frameIndex into the
 * canvas, and ProgressHandler grabs the rendered canvas 300 ms later and moves on. After the last
 * frame, encodeGif runs on a worker thread and posts its result back to the handler, which opens
 * the preview screen or hands the GIF to the gallery and closes. The progress overlay's visibility
 * serves as the busy flag between runs.
 */
package com.garlara.emojipro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;

import com.garlara.baselib.activity.BaseAppCompatActivity;
import com.garlara.baselib.editor.EditMode;
import com.garlara.baselib.editor.EditorCallback;
import com.garlara.baselib.editor.EditorConfig;
import com.garlara.baselib.editor.PictureEditView;
import com.garlara.baselib.editor.model.EditorText;
import com.garlara.baselib.editor.widget.BottomContentDialog;
import com.garlara.baselib.editor.widget.ColorGroup;
import com.garlara.baselib.editor.widget.TextEditDialog;
import com.garlara.baselib.present.BaseObserver;
import com.garlara.baselib.quantize.GifSaver;
import com.garlara.baselib.util.AndroidUtils;
import com.garlara.baselib.util.BitmapUtils;
import com.garlara.baselib.util.FileUtils;
import com.garlara.baselib.util.LogUtils;
import com.garlara.baselib.view.ToastUtils;
import com.garlara.emojipro.R;
import com.garlara.emojipro.api.ApiPresenter;
import com.garlara.emojipro.dialog.UpdateDialog;
import com.garlara.emojipro.launcher.ActivityLauncher;
import com.garlara.emojipro.model.VersionModel;
import com.garlara.emojipro.view.CircularProgressView;
import com.garlara.emojipro.view.emoji.Emoji;
import com.garlara.emojipro.view.emoji.EmojiDrawer;
import com.garlara.emojipro.view.emoji.EmojiSelectListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GifEditActivity extends BaseAppCompatActivity implements View.OnClickListener,
        TextEditDialog.TextEditListener,
        RadioGroup.OnCheckedChangeListener,
        DialogInterface.OnShowListener,
        DialogInterface.OnDismissListener, EditorCallback, PictureEditView.OnPathListener, EmojiSelectListener {
    /**
     * Message codes for ProgressHandler: 1 captures a frame, while 2 and 3 report that encoding
     * finished for a save or a preview.
     */
    public static final int MSG_FRAME_STEP = 1;
    public static final int MSG_SAVE_READY = MSG_FRAME_STEP + 1;
    public static final int MSG_PREVIEW_READY = MSG_SAVE_READY + 1;

    /**
     * Extra key under which onSaveFinished returns the saved path to the caller.
     */
    public static final String RESULT_PATH_KEY = "result_image_save_path";
    /**
     * Replaced in onCreate by the "giffile" extra. Its size is the number of frames captured and
     * the progress denominator.
     */
    private List<String> frameFiles = new ArrayList<>();
    /**
     * This is the next frame to render. It returns to 0 once encoding has ended, written or not.
     */
    private int frameIndex = 0;
    /**
     * Drives the capture loop and receives encoder results on the thread that built the activity.
     * onDestroy sets it to null, after which encodeGif's worker drops its result.
     */
    private Handler progressHandler = new ProgressHandler();
    /**
     * Canvas snapshots in frame order, passed whole to the encoder. Cleared after a preview or a
     * failed write.
     */
    private List<Bitmap> frameBitmaps = new ArrayList<>();
    private LinearLayout tuyaLayout;
    private LinearLayout addTextLayout;
    private LinearLayout addEmojiLayout;
    private LinearLayout cutLayout;
    private LinearLayout frameLayout;
    private ImageView tuyaIcon;
    private ImageView addTextIcon;
    private ImageView addEmojiIcon;
    private ImageView cutIcon;
    private ImageView frameAddIcon;
    private ImageView undoTuyaIcon;
    private ImageView undoFrameIcon;
    private ImageView frameIcon1;
    private ImageView frameIcon2;
    private TextView cancelText, previewText, saveText;
    protected PictureEditView canvas;
    private ViewSwitcher opSwitcher;
    private ColorGroup colorGroup;
    private TextEditDialog editDialog;
    public BottomContentDialog emojiPanelDialog;
    private UpdateDialog updateDialog;
    /**
     * Written on the worker thread by encodeGif. A null or empty value means the write failed, and
     * ProgressHandler tests for that before looking at the save and preview codes.
     */
    private String gifPath;
    private String fileName;
    /**
     * Per-frame delay handed to the encoder. Taken from the "gifdelay" extra, or 500 when the
     * extra is absent.
     */
    private int gifDelay;
    private View doodleOptions;
    private View frameOptions;
    private View progressLayer;
    private CircularProgressView progressView;
    private TextView progressText;
    /**
     * Set by previewGif or saveGif and read on the encoder thread to choose which ready message to
     * send.
     */
    private boolean previewMode = false;
    /**
     * Pixel size of the first frame. The canvas layout is fixed to it, and the encoder receives it
     * as the GIF dimensions.
     */
    private int imageWidth, imageHeight;
    private ApiPresenter versionRepository;

    /**
     * A forced update (both flags 1) opens the update dialog, and any other reply with code 0
     * starts saveGif. A non-zero code does nothing, and a network error only shows a toast.
     */
    private void checkVersion() {
        versionRepository.getVersion(new BaseObserver<VersionModel>() {
            @Override
            public void onNext(VersionModel model) {
                if (model.code == 0) {
                    VersionModel.DataBean data = model.data;
                    if (data.has_latest_version == 1 && data.must_update == 1) {
                        showUpdateDialog(data);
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

    private void showUpdateDialog(VersionModel.DataBean bean) {
        updateDialog = new UpdateDialog(this, bean);
        updateDialog.show();
    }

    /**
     * Builds the emoji panel lazily and caches it. If createEmojiView gives no view, it returns
     * null without caching, and toggleEmojiPanel then does nothing.
     */
    private BottomContentDialog getEmojiDialog() {
        if (this.emojiPanelDialog == null) {
            View v = createEmojiView();
            if (v == null) {
                return null;
            }
            this.emojiPanelDialog = new BottomContentDialog(this, v);
        }
        return emojiPanelDialog;
    }

    private void dismissEditDialog() {
        if (this.editDialog != null) {
            editDialog.dismiss();
            editDialog = null;
        }
    }

    private void dismissUpdateDialog() {
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
    }

    private void initViews() {
        canvas = findViewById(R.id.image_canvas);
        opSwitcher = findViewById(R.id.vs_op);
        colorGroup = findViewById(R.id.cg_colors);
        colorGroup.setCheckColor(EditorConfig.getInstance().getPenColor(this));
        colorGroup.setOnCheckedChangeListener(this);

        doodleOptions = findViewById(R.id.tuya_op_sub);
        frameOptions = findViewById(R.id.vs_frame_sub);

        cancelText = findViewById(R.id.tv_cancel);
        previewText = findViewById(R.id.tv_prevview);
        saveText = findViewById(R.id.tv_save);

        tuyaLayout = findViewById(R.id.ll_tuya);
        addTextLayout = findViewById(R.id.ll_add_text);
        addEmojiLayout = findViewById(R.id.ll_add_emoji);
        cutLayout = findViewById(R.id.ll_cut);
        frameLayout = findViewById(R.id.ll_frame);

        tuyaIcon = findViewById(R.id.iv_tuya);
        addTextIcon = findViewById(R.id.iv_add_text);
        addEmojiIcon = findViewById(R.id.iv_add_emoji);
        cutIcon = findViewById(R.id.iv_add_cut);
        frameAddIcon = findViewById(R.id.iv_add_frame);
        undoTuyaIcon = findViewById(R.id.iv_undo_tuya);
        undoFrameIcon = findViewById(R.id.iv_undo_frame);
        frameIcon1 = findViewById(R.id.iv_frame1);
        frameIcon2 = findViewById(R.id.iv_frame2);

        progressLayer = findViewById(R.id.fl_progress);
        progressView = findViewById(R.id.progress_view);
        progressText = findViewById(R.id.tv_progress);

        cutLayout.setVisibility(View.GONE);

        tuyaLayout.setOnClickListener(this);
        addTextLayout.setOnClickListener(this);
        addEmojiLayout.setOnClickListener(this);
        frameLayout.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        previewText.setOnClickListener(this);
        saveText.setOnClickListener(this);
        undoTuyaIcon.setOnClickListener(this);
        undoFrameIcon.setOnClickListener(this);
        frameIcon1.setOnClickListener(this);
        frameIcon2.setOnClickListener(this);
        canvas.setEditorCallback(this);
    }

    private void previewGif() {
        // The overlay is up while frames are captured or encoded, so a second run waits for it.
        if (progressLayer.getVisibility() == View.VISIBLE) return;
        // previewMode tells the encoder thread to report MSG_PREVIEW_READY. Files left in the
        // download folder by an earlier run are removed before encodeGif writes there again.
        previewMode = true;
        FileUtils.clearFolder(FileUtils.getDir(FileUtils.downloadDir));
        progressLayer.setVisibility(View.VISIBLE);
        showNextFrame();
    }

    /**
     * Same as previewGif but with previewMode false, so the encoder reports MSG_SAVE_READY.
     * Reached only through checkVersion.
     */
    private void saveGif() {
        if (progressLayer.getVisibility() == View.VISIBLE) return;
        previewMode = false;
        FileUtils.clearFolder(FileUtils.getDir(FileUtils.downloadDir));
        progressLayer.setVisibility(View.VISIBLE);
        showNextFrame();
    }

    private void switchMode(EditMode nextMode) {
        // Picking the mode that is already active is ignored, so its icons and option panels are
        // left untouched.
        if (canvas.getMode() == nextMode) return;

        canvas.setMode(nextMode);
        // All five icons go grey first, so only the new mode's icon ends up highlighted by
        // updateModeUi.
        resetModeIcons();
        updateModeUi(nextMode);
    }

    private void resetModeIcons() {
        tuyaIcon.setBackgroundResource(R.drawable.round_grey_33);
        addTextIcon.setBackgroundResource(R.drawable.round_grey_33);
        addEmojiIcon.setBackgroundResource(R.drawable.round_grey_33);
        cutIcon.setBackgroundResource(R.drawable.round_grey_33);
        frameAddIcon.setBackgroundResource(R.drawable.round_grey_33);
    }

    private void encodeGif() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = FileUtils.getOrCreateFile(FileUtils.downloadDir, fileName);
                // gifPath takes the encoder's result. Whichever ready message follows,
                // ProgressHandler treats an empty value as a failed write.
                gifPath = GifSaver.encodeBitmapsToGif(file.getPath(), frameBitmaps, gifDelay, imageWidth, imageHeight);
                // The handler is gone once the screen is destroyed; the result is dropped then.
                Handler handler = progressHandler;
                if (handler == null) {
                    return;
                }
                if (previewMode) {
                    Message message = handler.obtainMessage();
                    message.what = MSG_PREVIEW_READY;
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage();
                    message.what = MSG_SAVE_READY;
                    handler.sendMessage(message);
                }
            }
        }).start();

    }

    /**
     * Doodle and mosaic share the doodle options. Text and emoji only highlight their icon and
     * leave whichever option panel was already showing.
     */
    private void updateModeUi(EditMode nextMode) {
        switch (nextMode) {
            case DOODLE:
            case MOSAIC:
                doodleOptions.setVisibility(View.VISIBLE);
                frameOptions.setVisibility(View.INVISIBLE);
                tuyaIcon.setBackgroundResource(R.drawable.round_main_color);
                break;
            case ADDTEXT:
                addTextIcon.setBackgroundResource(R.drawable.round_main_color);
                break;
            case EMOJI:
                addEmojiIcon.setBackgroundResource(R.drawable.round_main_color);
                break;
            case FRAME:
                frameAddIcon.setBackgroundResource(R.drawable.round_main_color);
                doodleOptions.setVisibility(View.INVISIBLE);
                frameOptions.setVisibility(View.VISIBLE);
                break;
        }
    }

    // Loads the current frame into the canvas; the handler grabs the rendered result shortly after
    private void showNextFrame() {
        // frameIndex must be below frameFiles.size(). The handler calls this again only after
        // checking that.
        Bitmap bitmap = BitmapUtils.loadRotatedBitmap(frameFiles.get(frameIndex), 1);
        canvas.setImageBitmap(bitmap);
        Message message = progressHandler.obtainMessage();
        message.what = MSG_FRAME_STEP;
        // The delay gives the canvas time to show the new frame before ProgressHandler reads it.
        // With ten frames, capture alone takes about three seconds.
        progressHandler.sendMessageDelayed(message, 300);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gif_edit_activity);
        // Frame list, delay and output name all come from the launching intent. The first frame is
        // decoded here to size the canvas and to show it.
        frameFiles = getIntent().getStringArrayListExtra("giffile");
        gifDelay = getIntent().getIntExtra("gifdelay", 500);
        fileName = getIntent().getStringExtra("file_name");
        initViews();
        versionRepository = new ApiPresenter(this);
        Bitmap image = BitmapUtils.loadRotatedBitmap(frameFiles.get(frameIndex), 1);
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
        ViewGroup.LayoutParams params = canvas.getLayoutParams();
        // The canvas is laid out at the first frame's pixel width and height, the same size later
        // passed to the encoder.
        params.width = imageWidth;
        params.height = imageHeight;
        canvas.setLayoutParams(params);
        canvas.setImageBitmap(image);
    }

    public View createEmojiView() {
        return new EmojiDrawer(this).setListener(this);
    }

    public void cancelEdit() {
        finish();
    }

    public void setPenColor(int color) {
        canvas.setPenColor(color);
    }

    @Override
    public void onEmojiSelected(String emoji) {
        // An emoji goes onto the canvas as white text through the typed-text path. It is added as
        // a new item rather than an edit, and the panel then closes.
        EditorText editorText = new EditorText(emoji, Color.WHITE);
        onTextEdited(editorText, false);
        AndroidUtils.dismissDialog(emojiPanelDialog);
    }

    public void undoDoodle() {
        canvas.undoDoodle();
    }

    public void toggleEmojiPanel() {
        BottomContentDialog dialog = getEmojiDialog();
        if (dialog == null) return;

        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.show();
        }
    }

    public void showTextEditor() {
        if (editDialog == null) {
            editDialog = new TextEditDialog(this, this);
            editDialog.setOnShowListener(this);
            editDialog.setOnDismissListener(this);
        }
        editDialog.show();
    }

    public void undoTuya() {
        canvas.undo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Emoji.release();
        dismissUpdateDialog();
        dismissEditDialog();
        // Removes the temporary GIF written by encodeGif. After a save, saveGifToGallery has
        // already been called with it.
        FileUtils.clearFolder(FileUtils.getDir(FileUtils.downloadDir));
        if (progressHandler != null) {
            // Pending frame steps are dropped so no capture runs on a destroyed screen. The null
            // field makes encodeGif's worker skip its message.
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }
    }

    @Override
    public void onCancelEdit() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onSaveFinished(String savePath) {
        Toast.makeText(this, savePath, Toast.LENGTH_LONG).show();
        Intent intent = new Intent();
        intent.putExtra(RESULT_PATH_KEY, savePath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void dismissEditor() {
        emojiPanelDialog.dismiss();
    }

    @Override
    public void onTextEdited(EditorText editorText, boolean isEdit) {
        canvas.addText(editorText, isEdit);
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        setPenColor(colorGroup.getCheckColor());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_tuya) {
            switchMode(EditMode.DOODLE);
        } else if (id == R.id.ll_frame) {
            switchMode(EditMode.FRAME);
        } else if (id == R.id.ll_add_text) {
            switchMode(EditMode.ADDTEXT);
            showTextEditor();
        } else if (id == R.id.ll_add_emoji) {
            switchMode(EditMode.EMOJI);
            toggleEmojiPanel();
        } else if (id == R.id.iv_undo_tuya || id == R.id.iv_undo_frame) {
            undoTuya();
        } else if (id == R.id.tv_cancel) {
            cancelEdit();
        } else if (id == R.id.tv_prevview) {
            previewGif();
        } else if (id == R.id.tv_save) {
            // Saving goes through the version check first; preview does not.
            checkVersion();
        } else if (id == R.id.iv_frame1) {
            // Frame overlays are chosen by number, 1 or 2.
            canvas.setFrame(1);
        } else if (id == R.id.iv_frame2) {
            canvas.setFrame(2);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        opSwitcher.setVisibility(View.VISIBLE);
    }

    /**
     * While the text editor dialog is showing, the tool switcher is hidden, and onDismiss brings
     * it back.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        opSwitcher.setVisibility(View.GONE);
    }

    /**
     * EditorCallback hooks that let the canvas hide and restore the tool switcher.
     */
    @Override
    public void hideOpPanel() {
        opSwitcher.setVisibility(View.GONE);
    }

    @Override
    public void showOpPanel() {
        opSwitcher.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the looper of the thread that built the activity. Frame capture, progress updates
     * and every reaction to the encoder therefore happen there, in message order.
     */
    class ProgressHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // A frame step is handled before gifPath is looked at, so an empty gifPath during
            // capture does not count as a failure.
            if (what == MSG_FRAME_STEP) {
                // Collect the rendered frame; encode once every frame has been captured
                Bitmap curBitmap = canvas.getBitmap();
                frameBitmaps.add(curBitmap);
                frameIndex++;
                LogUtils.debug("dev_log", "cur_index = " + frameIndex);
                // Integer percent of frames captured. With 3 frames it reads 33, then 66, then 100
                // on the last capture, which starts encoding instead of loading another frame.
                int progress = frameIndex * 100 / frameFiles.size();
                progressView.setProgress(progress);
                progressText.setText(progress + "%");
                if (frameIndex >= frameFiles.size()) {
                    encodeGif();
                } else {
                    showNextFrame();
                }
            } else if (TextUtils.isEmpty(gifPath)) {
                // The GIF could not be written: the overlay goes and the next run starts afresh.
                progressLayer.setVisibility(View.GONE);
                frameIndex = 0;
                frameBitmaps.clear();
                ToastUtils.showToast(R.string.gif_write_error);
            } else if (what == MSG_SAVE_READY) {
                if (!TextUtils.isEmpty(gifPath)) {
                    LogUtils.debug("dev_log", "gif_path = " + gifPath);
                    File file = new File(gifPath);
                    GifSaver.saveGifToGallery(GifEditActivity.this, gifPath, file.getName());
                    progressLayer.setVisibility(View.GONE);
                    frameIndex = 0;
                    ToastUtils.showToast(R.string.save_success);
                    finish();
                }
            } else if (what == MSG_PREVIEW_READY) {
                // After a preview the editor stays open. The counter and the captured frames are
                // reset so preview or save can run again from frame 0, and the preview screen
                // receives the GIF path.
                if (!TextUtils.isEmpty(gifPath)) {
                    progressLayer.setVisibility(View.GONE);
                    frameIndex = 0;
                    ActivityLauncher.startGifPrevView(GifEditActivity.this, gifPath);
                    frameBitmaps.clear();
                }
            }
        }
    }

}
