/*
 * Runs the picture editor screen. onCreate shows a progress dialog and starts BitmapLoadTask,
 * which decodes the image from the EXTRA_IMAGE_URI extra off the main thread. When the decode
 * returns, initViews wires every control and the bitmap goes to the PictureEditView canvas; a
 * missing image closes the screen. Toolbar clicks switch the canvas EditMode, move the highlight
 * to the matching icon and show the doodle, frame or clip panel. Save first asks the version
 * service, then either stores the picture or shows a mandatory update dialog, and subclasses
 * supply the emoji panel by overriding createEmojiView.
 */
package com.garlara.emojipro.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;

import com.garlara.baselib.activity.BaseAppCompatActivity;
import com.garlara.baselib.config.AppGlobals;
import com.garlara.baselib.editor.EditMode;
import com.garlara.baselib.editor.EditorCallback;
import com.garlara.baselib.editor.EditorConfig;
import com.garlara.baselib.editor.PictureEditView;
import com.garlara.baselib.editor.model.EditorText;
import com.garlara.baselib.editor.widget.BottomContentDialog;
import com.garlara.baselib.editor.widget.ColorGroup;
import com.garlara.baselib.editor.widget.ProgressDialog;
import com.garlara.baselib.editor.widget.TextEditDialog;
import com.garlara.baselib.present.BaseObserver;
import com.garlara.baselib.util.AndroidUtils;
import com.garlara.baselib.util.BitmapUtils;
import com.garlara.baselib.util.DeviceInfo;
import com.garlara.baselib.util.FileUtils;
import com.garlara.baselib.view.ToastUtils;
import com.garlara.emojipro.R;
import com.garlara.emojipro.api.ApiPresenter;
import com.garlara.emojipro.dialog.UpdateDialog;
import com.garlara.emojipro.launcher.ActivityLauncher;
import com.garlara.emojipro.model.VersionModel;

import java.io.File;
import java.lang.ref.WeakReference;

public class PictureEditActivity extends BaseAppCompatActivity implements View.OnClickListener, TextEditDialog.TextEditListener, RadioGroup.OnCheckedChangeListener, DialogInterface.OnShowListener, DialogInterface.OnDismissListener, EditorCallback, PictureEditView.OnEditListener {

    /**
     * intent extra 资源图片
     */
    public static final String EXTRA_IMAGE_URI = "image_uri";
    /**
     * intent extra 资源图片是否来自相册
     */
    public static final String EXTRA_IMAGE_IS_ALBUM = "image_is_album";
    /**
     * resultCode result extra 编辑成功后图片保存路径
     */
    public static final String EXTRA_IMAGE_SAVE_PATH = "result_image_save_path";

    /**
     * Values for switchOpPanel: a non-negative value is a child index of opSwitcher (0 normal
     * panel, 1 clip panel), and a negative value such as OP_HIDE is ignored.
     */
    public static final int OP_HIDE = -1;

    public static final int OP_NORMAL = 0;

    public static final int OP_CLIP = 1;

    public static final int OP_EXTRA = 2;

    public static final int SUB_OP_DOODLE = 0;

    public static final int SUB_OP_FRAME = 1;

    protected PictureEditView pictureCanvas; // 编辑视图

    private View tuyaOpSub, frameOpSub;//涂鸦、边框二级面板

    private TextView cancelText, previewText, saveText; //底部三按钮

    private LinearLayout tuyaButton, addTextButton, addEmojiButton, cutButton, frameButton;

    private ImageView tuyaIcon, addTextIcon, addEmojiIcon, addCutIcon, addFrameIcon;

    private ImageView undoTuyaIcon, undoFrameIcon;

    private ImageView frame1Icon, frame2Icon;

    private ColorGroup colorGroup;

    /**
     * Its visibility is toggled by the text dialog's show and dismiss events and by the canvas's
     * hideOpPanel and showOpPanel callbacks.
     */
    private ViewSwitcher opSwitcher;//操作面板切换器
    /**
     * Built lazily by ensureEmojiPanel; public so subclasses can dismiss it from their emoji
     * callbacks.
     */
    public BottomContentDialog emojiPanelDialog;

    private ApiPresenter versionService;

    private ProgressDialog progressDialog;

    private TextEditDialog textInputDialog;

    private UpdateDialog versionDialog;


    /**
     * Creates the panel once from the subclass's view. When createEmojiView gives none, it returns
     * null and leaves the field empty, so a later call tries again.
     */
    private BottomContentDialog ensureEmojiPanel() {
        if (emojiPanelDialog == null) {
            View contentView = createEmojiView();
            if (contentView == null) {
                return null;
            }
            emojiPanelDialog = new BottomContentDialog(this, contentView);
        }
        return emojiPanelDialog;
    }

    private void dismissTextDialog() {
        if (textInputDialog != null) {
            textInputDialog.dismiss();
            textInputDialog = null;
        }
    }

    private void dismissVersionDialog() {
        if (versionDialog != null) {
            versionDialog.dismiss();
            versionDialog = null;
        }
    }

    /**
     * Runs only after the bitmap has loaded, so these fields are null before then, and every
     * method that uses them needs that load to have finished. The colour group starts on the
     * stored pen colour.
     */
    private void initViews() {
        pictureCanvas = findViewById(R.id.image_canvas);
        opSwitcher = findViewById(R.id.vs_op);
        colorGroup = findViewById(R.id.cg_colors);
        int penColor = EditorConfig.getInstance().getPenColor(this);
        colorGroup.setCheckColor(penColor);
        colorGroup.setOnCheckedChangeListener(this);
        tuyaOpSub = findViewById(R.id.tuya_op_sub);
        frameOpSub = findViewById(R.id.vs_frame_sub);

        cancelText = findViewById(R.id.tv_cancel);
        previewText = findViewById(R.id.tv_prevview);
        saveText = findViewById(R.id.tv_save);

        tuyaButton = findViewById(R.id.ll_tuya);
        addTextButton = findViewById(R.id.ll_add_text);
        addEmojiButton = findViewById(R.id.ll_add_emoji);
        cutButton = findViewById(R.id.ll_cut);
        frameButton = findViewById(R.id.ll_frame);

        tuyaIcon = findViewById(R.id.iv_tuya);
        addTextIcon = findViewById(R.id.iv_add_text);
        addEmojiIcon = findViewById(R.id.iv_add_emoji);
        addCutIcon = findViewById(R.id.iv_add_cut);
        addFrameIcon = findViewById(R.id.iv_add_frame);
        undoTuyaIcon = findViewById(R.id.iv_undo_tuya);
        undoFrameIcon = findViewById(R.id.iv_undo_frame);

        frame1Icon = findViewById(R.id.iv_frame1);
        frame2Icon = findViewById(R.id.iv_frame2);

        tuyaButton.setOnClickListener(this);
        addTextButton.setOnClickListener(this);
        addEmojiButton.setOnClickListener(this);
        cutButton.setOnClickListener(this);
        frameButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        previewText.setOnClickListener(this);
        saveText.setOnClickListener(this);
        undoTuyaIcon.setOnClickListener(this);
        undoFrameIcon.setOnClickListener(this);
        frame1Icon.setOnClickListener(this);
        frame2Icon.setOnClickListener(this);

        pictureCanvas.setEditorCallback(this);
    }


    /**
     * Called on the main thread from BitmapLoadTask.onPostExecute; the progress dialog is closed
     * before the views are wired and given the image.
     */
    private void onBitmapLoaded(@NonNull Bitmap bitmap) {
        AndroidUtils.dismissDialog(progressDialog);
        initViews();
        pictureCanvas.setImageBitmap(bitmap);
    }

    /**
     * Writes the current canvas bitmap to a new jpg in FileUtils.resDesDir, named image_ followed
     * by a timestamp and .jpg, then opens the preview screen with that file's path. This folder is
     * not the resDir folder cleared in onDestroy.
     */
    private void saveAndPreview() {
        Bitmap bitmap = pictureCanvas.getBitmap();
        String fileName = "image_" + DeviceInfo.getTimeStamp() + ".jpg";
        File file = FileUtils.getOrCreateFile(FileUtils.resDesDir, fileName);
        BitmapUtils.saveBitmapToFile(bitmap, file);
        ActivityLauncher.startEditPrevView(this, file.getPath());
    }

    /**
     * Saves through BitmapUtils and hands the returned path to onSaved, which here returns it as
     * RESULT_OK data and finishes; subclasses may override that step.
     */
    private void saveEditedPicture() {
        pictureCanvas.setOnEditListener(this);
        onSaved(BitmapUtils.saveBitmap(this, pictureCanvas.getBitmap()));
    }

    /**
     * Picking the current mode again changes nothing. Otherwise every icon goes back to grey
     * before the new mode's icon is highlighted, so exactly one icon stays highlighted.
     */
    private void switchMode(EditMode mode) {
        if (pictureCanvas.getMode() == mode) {
            return;
        }
        pictureCanvas.setMode(mode);
        resetModeIcons();
        highlightMode(mode);
    }

    private void resetModeIcons() {
        tuyaIcon.setBackgroundResource(R.drawable.round_grey_33);
        addTextIcon.setBackgroundResource(R.drawable.round_grey_33);
        addEmojiIcon.setBackgroundResource(R.drawable.round_grey_33);
        addCutIcon.setBackgroundResource(R.drawable.round_grey_33);
        addFrameIcon.setBackgroundResource(R.drawable.round_grey_33);

    }

    private void showUpdateDialog(VersionModel.DataBean data) {
        versionDialog = new UpdateDialog(this, data);
        versionDialog.show();
    }

    /**
     * DOODLE and MOSAIC share the doodle icon and sub-panel. ADDTEXT and EMOJI only recolour their
     * icon and leave the sub-panels as they were, while CLIP also moves opSwitcher to the clip
     * child.
     */
    private void highlightMode(EditMode mode) {
        switch (mode) {
            case DOODLE:
            case MOSAIC:
                tuyaOpSub.setVisibility(View.VISIBLE);
                frameOpSub.setVisibility(View.INVISIBLE);
                tuyaIcon.setBackgroundResource(R.drawable.round_main_color);
                break;
            case ADDTEXT:
                addTextIcon.setBackgroundResource(R.drawable.round_main_color);
                break;
            case EMOJI:
                addEmojiIcon.setBackgroundResource(R.drawable.round_main_color);
                break;
            case CLIP:
                addCutIcon.setBackgroundResource(R.drawable.round_main_color);
                switchOpPanel(OP_CLIP);
                break;
            case FRAME:
                addFrameIcon.setBackgroundResource(R.drawable.round_main_color);
                tuyaOpSub.setVisibility(View.INVISIBLE);
                frameOpSub.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Saving waits for the version reply. A reply with a non-zero code does nothing, and a network
     * error only shows a toast, so nothing is saved in either case.
     */
    private void checkVersionThenSave() {
        versionService.getVersion(new BaseObserver<VersionModel>() {
            @Override
            public void onNext(VersionModel entity) {
                if (entity.code == 0) {
                    VersionModel.DataBean data = entity.data;
                    // The update dialog appears only when a newer version exists and is marked
                    // mandatory; otherwise the edited picture is saved to the gallery.
                    if (data.has_latest_version == 1 && data.must_update == 1) {
                        showUpdateDialog(data);
                    } else {
                        saveEditedPicture();
                    }
                }

            }

            @Override
            public void onError(Throwable t) {
                ToastUtils.show(R.string.net_error);
            }
        });
    }

    /**
     * Only the doodle undo icon is affected; the frame undo icon keeps its state.
     */
    public void setUndoEnabled(boolean enabled) {
        undoTuyaIcon.setEnabled(enabled);
    }

    /**
     * Called on the background thread by BitmapLoadTask. It returns null when there is no intent
     * or no URI extra, which makes the task finish the activity. The decode asks for half the
     * screen in each dimension, e.g. 540 by 1170 on a 1080 by 2340 screen.
     */
    public Bitmap loadSourceBitmap() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }

        Uri imageUri = intent.getParcelableExtra(EXTRA_IMAGE_URI);
        if (imageUri == null) {
            return null;
        }
        return BitmapUtils.decodeUriSampled(getApplicationContext(), imageUri, AppGlobals.screenWidth / 2, AppGlobals.screenHeight / 2);
    }


    public void closeEditor() {
        finish();
    }

    /**
     * The panel is chosen from the mode after the canvas call: if the mode is still CLIP, the clip
     * panel (index 1) stays; otherwise the normal panel (index 0) returns.
     */
    public void cancelClip() {
        pictureCanvas.cancelClip();
        switchOpPanel(pictureCanvas.getMode() == EditMode.CLIP ? OP_CLIP : OP_NORMAL);
    }


    public void applyPenColor(int color) {
        pictureCanvas.setPenColor(color);
    }


    /**
     * Same panel rule as cancelClip, applied after the crop is confirmed.
     */
    public void confirmClip() {
        pictureCanvas.confirmClip();
        switchOpPanel(pictureCanvas.getMode() == EditMode.CLIP ? OP_CLIP : OP_NORMAL);
    }

    public void resetClip() {
        pictureCanvas.resetClip();
    }


    public void rotateClip() {
        pictureCanvas.rotateClip();
    }


    /**
     * The same button opens and closes the panel; with no emoji view it does nothing.
     */
    public void toggleEmojiPanel() {
        Dialog dialog = ensureEmojiPanel();
        if (dialog == null) {
            return;
        }

        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.show();
        }
    }

    public View createEmojiView() {
        return null;
    }

    /**
     * The dialog is built once and reused. Its show and dismiss events hide and restore opSwitcher
     * through onShow and onDismiss.
     */
    public void showTextDialog() {
        if (textInputDialog == null) {
            textInputDialog = new TextEditDialog(this, this);
            textInputDialog.setOnShowListener(this);
            textInputDialog.setOnDismissListener(this);
        }
        textInputDialog.show();
    }


    public void undo() {
        pictureCanvas.undo();
    }

    /**
     * Negative indices are ignored, so OP_HIDE leaves the current child shown.
     */
    public void switchOpPanel(int index) {
        if (index >= 0) {
            opSwitcher.setDisplayedChild(index);
        }
    }


    @Override
    public void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Returns the saved path to the caller under EXTRA_IMAGE_SAVE_PATH and closes.
     */
    @Override
    public void onSaved(String savePath) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_IMAGE_SAVE_PATH, savePath));
        finish();
    }


    @Override
    public void onTextEdited(EditorText editorText, boolean isEdit) {
        pictureCanvas.addText(editorText, isEdit);
    }


    /**
     * In clip mode, Back abandons the crop and stays in the editor; in any other mode it closes
     * the editor.
     */
    @Override
    public void onBackPressed() {
        if (pictureCanvas.getMode() == EditMode.CLIP) {
            cancelClip();
        } else {
            closeEditor();
        }
    }


    /**
     * Holds the activity weakly, so a pending decode does not keep a destroyed screen in memory.
     * Both steps stop when the activity is gone or finishing. A null bitmap closes the screen
     * instead of showing an empty editor.
     */
    static class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {

        private final WeakReference<PictureEditActivity> activityRef;

        public BitmapLoadTask(PictureEditActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            PictureEditActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            return activity.loadSourceBitmap();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            PictureEditActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (result == null) {
                activity.finish();
                return;
            }
            activity.onBitmapLoaded(result);
        }

    }


    /**
     * Reads the colour from the group rather than from checkId. The method is final, so subclasses
     * cannot change how the pen colour follows the selection.
     */
    @Override
    public final void onCheckedChanged(RadioGroup group, int checkId) {
        applyPenColor(colorGroup.getCheckColor());
    }

    /**
     * Text and emoji first switch mode and then open their input, and both undo icons call the
     * same undo. Save goes through the version check, while the preview button saves a copy and
     * opens the preview screen.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_tuya) {
            switchMode(EditMode.DOODLE);
        } else if (id == R.id.ll_cut) {
            switchMode(EditMode.CLIP);
        } else if (id == R.id.ll_frame) {
            switchMode(EditMode.FRAME);
        } else if (id == R.id.ll_add_text) {
            switchMode(EditMode.ADDTEXT);
            showTextDialog();
        } else if (id == R.id.ll_add_emoji) {
            switchMode(EditMode.EMOJI);
            toggleEmojiPanel();
        } else if (id == R.id.iv_undo_tuya || id == R.id.iv_undo_frame) {
            undo();
        } else if (id == R.id.tv_cancel) {
            closeEditor();
        } else if (id == R.id.tv_prevview) {
            saveAndPreview();
        } else if (id == R.id.tv_save) {
            checkVersionThenSave();
        } else if (id == R.id.iv_clip_cancel) {
            cancelClip();
        } else if (id == R.id.iv_clip_done) {
            confirmClip();
        } else if (id == R.id.iv_clip_reset) {
            resetClip();
        } else if (id == R.id.iv_clip_rotate) {
            rotateClip();
        } else if (id == R.id.iv_frame1) {
            pictureCanvas.setFrame(1);
        } else if (id == R.id.iv_frame2) {
            pictureCanvas.setFrame(2);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_edit_activity);
        versionService = new ApiPresenter(this);
        // The progress dialog stays up until onBitmapLoaded closes it after the background decode.
        progressDialog = new ProgressDialog(this).bindLifecycle(this); // 进度对话框
        progressDialog.show();
        new BitmapLoadTask(this).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissVersionDialog();
        dismissTextDialog();
        // Empties FileUtils.resDir on every destroy; files in resDesDir, where previews are
        // written, are left in place.
        FileUtils.clearFolder(FileUtils.getDir(FileUtils.resDir));
    }

    /**
     * Registered only on the text dialog, so the operation panel is hidden while text is typed and
     * shown again afterwards.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        opSwitcher.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        opSwitcher.setVisibility(View.GONE);
    }

    /**
     * EditorCallback hooks through which the canvas hides or shows the operation panel during its
     * own interactions.
     */
    @Override
    public void hideOpPanel() {
        opSwitcher.setVisibility(View.GONE);
    }

    @Override
    public void showOpPanel() {
        opSwitcher.setVisibility(View.VISIBLE);
    }
}
