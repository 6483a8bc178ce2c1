/*
 * Runs a media picker screen. Once the storage permissions are granted, it starts a ScanAlbumTask,
 * receives folders and pre-checked files in onScanFinished, shows one folder at a time in a grid,
 * and tracks the user's picks in checkedFiles. Picks reach the caller through ProcessFilesTask,
 * whose onFilesSelected passes them to the static sResultCallback before finishing. The gallery,
 * video preview and folder dialog are fed through static fields or constructor arguments and
 * report back through this activity's listener methods. choiceMode must be 1 or 2 and function 0,
 * 1 or 2; other values throw AssertionError wherever they are switched on.
 */
package com.garlara.album.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlara.album.AlbumFile;
import com.garlara.album.AlbumFilter;
import com.garlara.album.AlbumFolder;
import com.garlara.album.AlbumManager;
import com.garlara.album.AlbumResultCallback;
import com.garlara.album.R;
import com.garlara.album.adapter.AlbumAdapter;
import com.garlara.album.api.widget.Widget;
import com.garlara.album.h.AlbumMediaListener;
import com.garlara.album.h.ProcessFilesTask;
import com.garlara.album.h.ScanAlbumTask;
import com.garlara.album.h.ScanResultHandler;
import com.garlara.album.model.ChooseVideoNotify;
import com.garlara.album.widget.FolderDialog;
import com.garlara.baselib.activity.BaseFragmentActivity;
import com.garlara.baselib.dialog.PermissionTipDialog;
import com.garlara.baselib.rxpermissions.RxPermissions;
import com.garlara.baselib.view.TitleBar;
import com.garlara.baselib.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页面 展示全部的相册和图片集
 */
public class AlbumActivity extends BaseFragmentActivity implements ScanAlbumTask.ScanListener,
        GalleryAlbumActivity.GalleryListener, AlbumMediaListener.MediaChangeListener, ProcessFilesTask.ProcessListener, View.OnClickListener {

    /**
     * Request code checked in onActivityResult; any result other than RESULT_OK for it cancels the
     * whole selection.
     */
    private static final int REQUEST_CODE_SETTING = 1;

    /**
     * Both permissions are requested together, and onPermissionResult receives one combined flag
     * for them.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Callbacks are handed over through static fields because they cannot be put in an Intent.
     * finish() always clears sFileFilter.
     */
    public static AlbumFilter<AlbumFile> sFileFilter;
    /**
     * Receives the final list in onFilesSelected. finish() clears it and sCancelCallback unless
     * keepCallbacks was turned off by openVideoPreview, which moves both to the preview screen.
     */
    public static AlbumResultCallback<ArrayList<AlbumFile>> sResultCallback;
    public static AlbumResultCallback<String> sCancelCallback;

    private Widget widget;
    /**
     * Selects which message and plural resources are shown for an empty selection or a reached
     * limit: 0, 1 or 2, as read from the intent.
     */
    private int function;
    /**
     * 1 keeps the finish button visible and, when more than one pick is allowed, opens the gallery
     * on a tap; 2 hides that button and finishes on the first tap or added file.
     */
    private int choiceMode;
    private int columnCount;
    /**
     * A value of 1 turns any check or tap into an immediate finish; any other value caps the size
     * of checkedFiles in onItemChecked.
     */
    private int limitCount;
    /**
     * Passed to ScanResultHandler; in onItemSelected it also decides whether a new file marked by
     * the filter is still added.
     */
    private boolean filterVisible;

    private TitleBar titleBar;
    private PermissionTipDialog permissionTipDialog;
    private RecyclerView recyclerView;
    private AlbumAdapter adapter;
    /**
     * Starts empty, then points at the shown folder's own list once showFolder has run.
     */
    private List<AlbumFile> currentFiles = new ArrayList<AlbumFile>();
    /**
     * Replaced wholesale by the scan's list in onScanFinished; the counts on the preview and
     * finish buttons come from its size.
     */
    private ArrayList<AlbumFile> checkedFiles = new ArrayList<AlbumFile>();
    private List<AlbumFolder> folders;
    /**
     * Index into folders of the folder on screen; folder 0 also receives every file added while
     * another folder is shown.
     */
    private int currentFolderIndex;
    private FolderDialog folderDialog;
    private GridLayoutManager layoutManager;
    private RxPermissions rxPermissions;
    private AlbumManager albumManager;
    private ScanAlbumTask scanTask;
    private Button switchDirButton;
    private Button previewButton;

    /**
     * Set to false only just before the callbacks are handed to the video preview, so that
     * finish() leaves them in place for that screen.
     */
    private boolean keepCallbacks = true;

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // readIntentParams must run before initContent, which reads columnCount, choiceMode and
        // widget, and initViews must run before it too so that recyclerView exists.
        readIntentParams();
        setContentView(R.layout.album_activity);
        initViews();
        initContent();
    }

    @SuppressLint("CheckResult")
    private void initContent() {
        rxPermissions = new RxPermissions(this);
        // The result arrives later in onPermissionResult; meanwhile the tip below is shown if
        // write access is not yet held, and it is dismissed once the result comes in.
        rxPermissions
                .request(PERMISSIONS)
                .subscribe(this::onPermissionResult);

        if (!rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String title = "写入外部储存功能权限使用说明";
            String content = "允许修改头像、发布图片内容、上报崩溃日志等";
            showPermissionTip(title, content);
        }
        albumManager = AlbumManager.getInstance();
        albumManager.init();

        layoutManager = new GridLayoutManager(this, columnCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts on the empty currentFiles; showFolder replaces its data after the
        // scan.
        adapter = new AlbumAdapter(currentFiles, choiceMode, widget.getButtonTint());
        recyclerView.setAdapter(adapter);
        adapter.setItemListener(new AlbumAdapter.AdapterItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                AlbumActivity.this.onItemClick(position);
            }

            @Override
            public void onAlbumFileClick(View view, AlbumFile albumFile) {
                // Tapping a file's preview area opens the video preview for its path and closes
                // this screen.
                openVideoPreview(albumFile.getPath());
            }

            @Override
            public void onCheckChanged(CompoundButton buttonView, int position) {
                AlbumActivity.this.onItemChecked(buttonView, position);
            }
        });
    }

    /**
     * Initialize views.
     */
    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.album_title));
        titleBar.setRightText(getString(R.string.album_menu_finish));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops a scan that is still running before cancelling, the same as the back key
                // does.
                if (null != scanTask) {
                    scanTask.cancel(true);
                }
                cancelSelection();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSelection();
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        switchDirButton = findViewById(R.id.btn_switch_dir);
        previewButton = findViewById(R.id.btn_preview);
        switchDirButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
    }

    /**
     * Read the parameters of the intent.
     */
    private void readIntentParams() {
        Bundle bundle = getIntent().getExtras();
        // With no extras, every field keeps its Java default of 0, false or null.
        if (bundle == null)
            return;

        widget = bundle.getParcelable("KEY_INPUT_WIDGET");
        function = bundle.getInt("KEY_INPUT_FUNCTION");

        choiceMode = bundle.getInt("KEY_INPUT_CHOICE_MODE");

        columnCount = bundle.getInt("KEY_INPUT_COLUMN_COUNT");

        limitCount = bundle.getInt("KEY_INPUT_LIMIT_COUNT");

        filterVisible = bundle.getBoolean("KEY_INPUT_FILTER_VISIBILITY");
    }

    /**
     * Authority result.
     *
     * @param granted true,Permission Granted,false otherwise.
     */
    private void onPermissionResult(Boolean granted) throws Throwable {
        if (granted) {
            startScanTask();
        } else {
            showPermissionFailedDialog();
        }
        // The tip is dismissed in both branches, after the outcome has been handled.
        dismissPermissionTip();
    }

    /**
     * Scan resources.
     */
    private void startScanTask() {
        // The pre-checked list comes from the intent. It is separate from the checkedFiles field,
        // which onScanFinished replaces with the task's result.
        ArrayList<AlbumFile> checkedFiles = getIntent().getParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST");

        // sFileFilter is read at this point, so it must be set before the permission result
        // arrives; finish() clears it.
        ScanResultHandler handler = new ScanResultHandler(this, filterVisible, sFileFilter);
        scanTask = new ScanAlbumTask(function, checkedFiles, handler, this);
        scanTask.execute();
    }

    /**
     * Update the number of pictures selected.
     */
    private void refreshCheckedCount() {
        // For example, with 3 files checked the preview button reads " (3)" and the right title
        // text reads the finish label followed by " (3)".
        int checkedCount = checkedFiles.size();
        previewButton.setText(" (" + checkedCount + ")");
        String finish = getString(R.string.album_menu_finish);
        titleBar.setRightText(finish + " (" + checkedCount + ")");
    }

    /**
     * Adjust directory.
     */
    private void switchFolder(int position) {
        currentFolderIndex = position;
        // Throws IndexOutOfBoundsException for a position outside folders.
        showFolder(folders.get(position));
    }

    /**
     * According to the {@link AlbumFolder} displays data.
     */
    private void showFolder(AlbumFolder folder) {
        this.switchDirButton.setText(folder.getName());
        // currentFiles now refers to the folder's own list. The adapter keeps a copy of it, so
        // addFile puts a new file in both. The cast requires getFiles() to return an ArrayList.
        currentFiles = folder.getFiles();
        this.adapter.setData((ArrayList<AlbumFile>) currentFiles);
        recyclerView.scrollToPosition(0);
    }

    /**
     * Tell the user that the storage permission was denied, then cancel.
     */
    private void showPermissionFailedDialog() {
        // The dialog cannot be cancelled, so the only way out is the OK button, which cancels the
        // selection and closes the screen.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.album_title_permission_failed)
                .setMessage(R.string.album_permission_storage_failed_hint)
                .setPositiveButton(R.string.album_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelSelection();
                    }
                })
                .show();
    }

    private void showPermissionTip(String title, String content) {
        // Any earlier tip is dismissed first so that only one is shown.
        dismissPermissionTip();
        permissionTipDialog = new PermissionTipDialog(this);
        permissionTipDialog.setTipContent(title, content);
        permissionTipDialog.show();
    }

    private void dismissPermissionTip() {
        // The field is cleared only when the dialog was showing; a hidden dialog keeps its
        // reference.
        if (null != this.permissionTipDialog && permissionTipDialog.isShowing()) {
            permissionTipDialog.dismissDialog();
            permissionTipDialog = null;
        }
    }

    /**
     * Start on video page.
     */
    private void openVideoPreview(String path) {
        // Turned off first so that the finish() below leaves the callbacks set for the preview
        // screen, which now owns them.
        keepCallbacks = false;
        AlbumVideoPreviewActivity.sResultCallback = sResultCallback;
        AlbumVideoPreviewActivity.sCancelCallback = sCancelCallback;

        Intent intent = new Intent(this, AlbumVideoPreviewActivity.class);
        intent.putExtra(AlbumVideoPreviewActivity.EXTRA_URL, path);
        startActivity(intent);
        finish();
    }

    /**
     * Display directory option card.
     */
    public void showFolderDialog() {
        // Built once with the folders list of that moment and reused on later calls.
        if (folderDialog == null) {
            folderDialog = new FolderDialog(this, widget, folders, new FolderDialog.OnFolderSelectedListener() {
                @Override
                public void onFolderSelected(int position) {
                    AlbumActivity.this.currentFolderIndex = position;
                    switchFolder(currentFolderIndex);
                }
            });
        }
        if (!folderDialog.isShowing())
            folderDialog.show();
    }

    /**
     * Complete operation.
     */
    public void finishSelection() {
        // An empty selection only shows a toast chosen by function and keeps the screen open;
        // otherwise the checked files are processed in the background and the result arrives in
        // onFilesSelected.
        if (checkedFiles.isEmpty()) {
            int messageRes;
            switch (function) {
                case 2: {
                    messageRes = R.string.album_check_album_little;
                    break;
                }
                case 0: {
                    messageRes = R.string.album_check_image_little;
                    break;
                }
                case 1: {
                    messageRes = R.string.album_check_video_little;
                    break;
                }
                default: {
                    throw new AssertionError("This should not be the case.");
                }
            }

            ToastUtils.showToast(messageRes);
        } else {
            processCheckedFiles();
        }
    }

    /**
     * Cancel selection.
     */
    private void cancelSelection() {
        if (null != sCancelCallback) {
            // The cancel callback fires before finish() can clear it.
            sCancelCallback.onResult("User canceled.");
        }
        finish();
    }

    private void processCheckedFiles() {
        // This activity is the task's listener, and its listener methods receive the outcome.
        new ProcessFilesTask(this, checkedFiles, this).execute();
    }

    /**
     * Notify the adapter that an item was inserted.
     *
     * @param position Item position.
     */
    public void notifyItemAdded(int position) {
        // Called after the file has already been placed at that position in adapter.data.
        adapter.notifyItemInserted(position);
    }

    public void updateAdapterItem(int position, AlbumFile file) {
        // Ignored before initContent has built the adapter.
        if (null != adapter)
            adapter.updateItem(file, position);
    }

    @Override
    public void onScanFinished(ArrayList<AlbumFolder> result, ArrayList<AlbumFile> checkedFiles) {
        // Cleared so that the back key and the title bar stop trying to cancel a task that has
        // finished.
        this.scanTask = null;
        switch (choiceMode) {
            case 1: {
                titleBar.setRightLayoutVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                titleBar.setRightLayoutVisibility(View.GONE);
                break;
            }
            default: {
                throw new AssertionError("This should not be the case.");
            }
        }
        dismissLoadingDialog();

        this.folders = result;
        // The task's list replaces the field, so files checked earlier come from the scan rather
        // than from user taps.
        this.checkedFiles = checkedFiles;
        // Only the first folder is tested. When it is empty, no folder is shown and the counts
        // stay as they were; result must hold at least one folder.
        if (!result.get(0).getFiles().isEmpty()) {
            this.switchFolder(0);

            int checkedCount = this.checkedFiles.size();
            previewButton.setText(" (" + checkedCount + ")");
            titleBar.setRightText(getString(R.string.album_menu_finish) + " (" + checkedCount + ")");
        }
    }

    public void onItemChecked(CompoundButton button, int position) {
        // Positions index the folder on screen, which matches the adapter because showFolder hands
        // it that folder's list.
        AlbumFile checkedFile = folders.get(currentFolderIndex).getFiles().get(position);
        // With a limit of one, a check selects the file and finishes right away, whatever the
        // button's state.
        if (this.limitCount == 1) {
            checkedFile.setChecked(true);
            this.checkedFiles.add(checkedFile);
            this.refreshCheckedCount();

            finishSelection();
        } else {
            if (button.isChecked()) {
                // With limitCount 9 and nine files checked, a tenth check shows the limit message
                // filled with 9 and sets the button back to unchecked, so this path never grows
                // checkedFiles past the limit.
                if (checkedFiles.size() >= limitCount) {

                    int limitRes;
                    switch (function) {
                        case 2: {
                            limitRes = R.plurals.album_check_album_limit;
                            break;
                        }
                        case 0: {
                            limitRes = R.plurals.album_check_image_limit;
                            break;
                        }
                        case 1: {
                            limitRes = R.plurals.album_check_video_limit;
                            break;
                        }
                        default: {
                            throw new AssertionError("This should not be the case.");
                        }
                    }

                    // limitCount is used both as the plural quantity and as the number formatted
                    // into the text.
                    ToastUtils.showToast(getResources().getQuantityString(limitRes, limitCount, limitCount));
                    button.setChecked(false);
                } else {
                    checkedFile.setChecked(true);
                    checkedFiles.add(checkedFile);
                    refreshCheckedCount();
                }
            } else {
                checkedFile.setChecked(false);
                // remove matches by equals, as contains does in onFileCheckChanged.
                checkedFiles.remove(checkedFile);
                refreshCheckedCount();
            }
        }
    }

    public void openGallery() {
        if (checkedFiles.size() > 0) {
            // The gallery gets a copy, so edits there reach checkedFiles only through
            // onFileCheckChanged. It opens only when at least one file is checked.
            GalleryAlbumActivity.albumFiles = new ArrayList<>(checkedFiles);
            GalleryAlbumActivity.selectedCount = checkedFiles.size();
            GalleryAlbumActivity.currentPosition = 0;
            GalleryAlbumActivity.callback = this;
            Intent intent = new Intent(this, GalleryAlbumActivity.class);
            // All of this screen's extras, including the widget and the limits, are forwarded to
            // the gallery.
            intent.putExtras(getIntent());
            startActivity(intent);
        }
    }

    @Override
    public void onRetry() {
        processCheckedFiles();
    }

    public void onItemClick(int position) {
        switch (choiceMode) {
            case 1: {
                // A limit of one selects on tap and finishes; otherwise the gallery opens at the
                // tapped position over the folder's own list, not a copy as in openGallery.
                AlbumFile checkedFile = folders.get(currentFolderIndex).getFiles().get(position);
                if (this.limitCount == 1) {
                    checkedFile.setChecked(true);
                    this.checkedFiles.add(checkedFile);
                    this.refreshCheckedCount();

                    finishSelection();
                } else {
                    GalleryAlbumActivity.albumFiles = folders.get(currentFolderIndex).getFiles();
                    GalleryAlbumActivity.selectedCount = checkedFiles.size();
                    GalleryAlbumActivity.currentPosition = position;
                    GalleryAlbumActivity.callback = this;
                    Intent intent = new Intent(this, GalleryAlbumActivity.class);
                    intent.putExtras(getIntent());
                    startActivity(intent);
                }
                break;
            }
            case 2: {
                AlbumFile checkedFile = folders.get(currentFolderIndex).getFiles().get(position);
                // Choice mode 2 selects the tapped file and finishes at once.
                checkedFile.setChecked(true);
                this.checkedFiles.add(checkedFile);
                this.refreshCheckedCount();

                finishSelection();
                break;
            }
            default: {
                throw new AssertionError("This should not be the case.");
            }
        }

    }

    @Override
    public void finish() {
        // The filter is cleared on every finish, including the handoff to the video preview.
        sFileFilter = null;
        if (keepCallbacks) {
            sResultCallback = null;
            sCancelCallback = null;
        }
        super.finish();
    }

    @Override
    public void onItemSelected(AlbumFile albumFile) {
        // A new file arrives checked unless the filter rejects it; a rejected one is kept, unchecked,
        // only while filtered files stay visible.
        albumFile.setChecked(!albumFile.isLayerVisible());
        if (albumFile.isLayerVisible()) {
            if (filterVisible) {
                addFile(albumFile);
            } else {
                ToastUtils.showToast(getString(R.string.album_take_file_unavailable));
            }
        } else {
            addFile(albumFile);
        }
        // The loading dialog is dismissed whichever branch ran.
        dismissLoadingDialog();
    }

    @Override
    public void onPreviewChanged() {
        // Closed by dismissLoadingDialog, which onItemSelected, onFilesSelected and onScanFinished
        // call.
        showLoadingDialog();
    }

    @Override
    public void onFilesSelected(ArrayList<AlbumFile> checkedFiles) {
        if (null != sResultCallback) {
            // The list passed here comes from the task, not from the checkedFiles field.
            sResultCallback.onResult(checkedFiles);
        }
        dismissLoadingDialog();
        finish();
    }

    @Override
    public void onFileCheckChanged(AlbumFile file) {
        // Looked up by equality in the folder currently shown; a file of another folder has no
        // cell there to refresh.
        int position = folders.get(currentFolderIndex).getFiles().indexOf(file);
        if (position >= 0)
            updateAdapterItem(position, file);

        // The contains checks keep checkedFiles free of duplicates when the gallery reports the
        // same state twice.
        if (file.isChecked()) {
            if (!checkedFiles.contains(file)) {
                checkedFiles.add(file);
            }
        } else {
            if (checkedFiles.contains(file)) {
                checkedFiles.remove(file);
            }
        }
        refreshCheckedCount();
    }

    @Override
    public void onConfirm() {
        showLoadingDialog();
        processCheckedFiles();
    }

    private void addFile(AlbumFile file) {
        // A file added while another folder is shown is also placed first in folder 0, so it
        // appears on top in both lists.
        if (0 != currentFolderIndex) {
            List<AlbumFile> dirFiles = folders.get(0).getFiles();
            if (dirFiles.size() > 0) {
                dirFiles.add(0, file);
            } else {
                dirFiles.add(file);
            }
        }
        // For example, with folder 2 shown holding 3 files and folder 0 holding 10, the file
        // becomes the first of 11 in folder 0, the first of 4 in folder 2, and row 0 of the
        // adapter.
        AlbumFolder folder = folders.get(currentFolderIndex);
        List<AlbumFile> files = folder.getFiles();
        if (files.isEmpty()) {
            files.add(file);
            showFolder(folder);
        } else {
            files.add(0, file);
            adapter.data.add(0, file);
            notifyItemAdded(0);
        }
        // Only files that onItemSelected marked checked, meaning those without a visible layer,
        // join the selection.
        if (file.isChecked())
            this.checkedFiles.add(file);
        int checkedCount = this.checkedFiles.size();
        previewButton.setText(" (" + checkedCount + ")");
        titleBar.setRightText(getString(R.string.album_menu_finish) + " (" + checkedCount + ")");
        switch (choiceMode) {
            case 1: {
                break;
            }
            case 2: {
                // In choice mode 2 an added file ends the selection at once through
                // ProcessFilesTask.
                processCheckedFiles();
                break;
            }
            default: {
                throw new AssertionError("This should not be the case.");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SETTING) {
            if (resultCode != Activity.RESULT_OK) {
                cancelSelection();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (null != scanTask)
            scanTask.cancel(true);
        cancelSelection();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChooseVideoNotify notify) {
        // A ChooseVideoNotify delivered on the main thread also closes this screen; the video
        // preview posts one after sending its result.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also dismissed here so that the tip does not outlive the activity.
        dismissPermissionTip();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_switch_dir) {
            showFolderDialog();
        } else if (id == R.id.btn_preview) {
            openGallery();
        }
    }
}
