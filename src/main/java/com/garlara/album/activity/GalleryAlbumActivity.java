/*
 * Shows the album files from the shared static list in a full-screen pager. The user can check or
 * uncheck each file up to a limit, and the static callback hears about each change and the final
 * confirm. Before launch the caller fills albumFiles, selectedCount, currentPosition and callback,
 * and passes the widget, function and limit as intent extras. onCreate reads the extras, wires the
 * views and then builds the pager. Changing page updates currentPosition, the title and the bottom
 * bar. finish() resets all four static fields, so nothing carries over to the next launch.
 */
package com.garlara.album.activity;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewpager2.widget.ViewPager2;

import com.garlara.album.AlbumFile;
import com.garlara.album.R;
import com.garlara.album.api.widget.Widget;
import com.garlara.album.util.TimeUtils;
import com.garlara.baselib.activity.BaseFragmentActivity;
import com.garlara.baselib.view.TitleBar;
import com.garlara.baselib.view.ToastUtils;
import com.garlara.showpicture.model.MediaItem;
import com.garlara.showpicture.photoview.PreviewAlbumAdapter;

import java.util.ArrayList;

public class GalleryAlbumActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    /**
     * Source of the tint applied to the check box and its text in refreshViews.
     */
    private Widget widget;

    /**
     * Expected to be 0, 1 or 2, which picks the image, video or album set of string and plural
     * resources. Any other value makes both message paths throw AssertionError.
     */
    private int function;
    /**
     * Upper bound for selectedCount. A new check is refused once the count has reached it.
     */
    private int limitCount;

    private TitleBar titleBar;
    private RelativeLayout bottomLayout;
    private TextView durationText;
    private AppCompatCheckBox checkBox;
    private FrameLayout layerLayout;

    private PageChangeListener pageChangeListener;
    private ArrayList<MediaItem> previewItems;
    private ViewPager2 viewPager;
    private PreviewAlbumAdapter previewAdapter;

    /**
     * Shared with the launching code and set to null by finish(), which is why the refresh and
     * toggle paths check it for null first.
     */
    public static ArrayList<AlbumFile> albumFiles = new ArrayList<>();
    /**
     * Running number of checked files. The toggle handler changes it, the finish button label
     * shows it, and a confirm needs it to be non-zero.
     */
    public static int selectedCount;
    /**
     * Index of the page on screen. initPager opens the pager on it, and onPageChanged overwrites
     * it on every page selection.
     */
    public static int currentPosition;

    /**
     * Told about every accepted check change and about the confirm. finish() sets it to null.
     */
    public static GalleryListener callback;

    /**
     * With nothing selected, shows a function-specific toast and keeps the activity open.
     * Otherwise it confirms and closes.
     */
    private void onFinishClick() {
        if (selectedCount == 0) {
            int messageResId;
            switch (function) {
                case 0: {
                    messageResId = R.string.album_check_image_little;
                    break;
                }
                case 1: {
                    messageResId = R.string.album_check_video_little;
                    break;
                }
                case 2: {
                    messageResId = R.string.album_check_album_little;
                    break;
                }
                default: {
                    throw new AssertionError("This should not be the case.");
                }
            }

            ToastUtils.showResource(messageResId);
        } else {
            // onConfirm must run before finish(), because finish() sets callback to null.
            callback.onConfirm();
            finish();
        }
    }

    @SuppressLint("RestrictedApi")
    private void refreshViews() {
        // After finish() has run, albumFiles is null, so there is nothing to show and the views
        // are left as they are.
        if (albumFiles == null)
            return;
        initPager();
        updateFinishText();
        ColorStateList colorStateList = widget.getButtonTint();
        checkBox.setSupportButtonTintList(colorStateList);
        checkBox.setTextColor(colorStateList);
        // The title counts from 1, so currentPosition 0 with 5 files reads "1 / 5".
        titleBar.setTitle((currentPosition + 1) + " / " + albumFiles.size());
    }

    /**
     * Must run before refreshViews, which uses every view looked up here.
     */
    private void initViews() {
        viewPager = findViewById(R.id.view_pager);
        bottomLayout = findViewById(R.id.layout_bottom);
        durationText = findViewById(R.id.tv_duration);
        checkBox = findViewById(R.id.check_box);
        layerLayout = findViewById(R.id.layout_layer);
        titleBar = findViewById(R.id.title_bar);

        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinishClick();
            }
        });

        // The layer gets the same listener, but onClick acts only on the check box id, so a tap on
        // the layer is taken and does nothing.
        checkBox.setOnClickListener(this);
        layerLayout.setOnClickListener(this);
    }

    /**
     * 点击了多选按钮。
     */
    private void onCheckBoxToggled() {
        // The size check keeps get() in range if currentPosition is past the end of the list.
        if (albumFiles != null && albumFiles.size() > currentPosition) {
            AlbumFile albumFile = albumFiles.get(currentPosition);
            if (albumFile.isChecked()) {
                albumFile.setChecked(false);
                callback.onFileCheckChanged(albumFile);
                selectedCount--;
            } else {
                // At the limit the file stays unchecked and a plural message is shown with
                // limitCount as both quantity and argument. For example, with a limit of 9, a
                // tenth check is refused.
                if (selectedCount >= limitCount) {
                    int messageResId;
                    switch (function) {
                        case 0: {
                            messageResId = R.plurals.album_check_image_limit;
                            break;
                        }
                        case 1: {
                            messageResId = R.plurals.album_check_video_limit;
                            break;
                        }
                        case 2: {
                            messageResId = R.plurals.album_check_album_limit;
                            break;
                        }
                        default: {
                            throw new AssertionError("This should not be the case.");
                        }
                    }
                    ToastUtils.showMessage(getResources().getQuantityString(messageResId, limitCount, limitCount));
                    // The click has already flipped the box on, so it is set back to off to match
                    // the file.
                    setCheckedState(false);
                } else {
                    albumFile.setChecked(true);
                    callback.onFileCheckChanged(albumFile);
                    selectedCount++;
                }
            }
            // Runs on every path, including a refused check, so the label always shows the current
            // count.
            updateFinishText();
        }
    }

    /**
     * 只有在ViewPager被选中页面被改变时才会执行。
     */
    private void onPageChanged(int selectedPosition) {
        // Stored before the bounds check, so currentPosition follows the pager even when the index
        // is outside the list.
        currentPosition = selectedPosition;
        if (albumFiles != null && albumFiles.size() > selectedPosition) {
            AlbumFile albumFile = albumFiles.get(selectedPosition);
            setCheckedState(albumFile.isChecked());
            setLayerVisible(albumFile.isLayerVisible());
            titleBar.setTitle((selectedPosition + 1) + " / " + albumFiles.size());
            // Media type 2 counts as video, and only then is the formatted duration shown.
            if (albumFile.getMediaType() == 2) {
                setDurationText(TimeUtils.formatDuration(albumFile.getDuration()));
                setDurationVisible(true);
            } else {
                setDurationVisible(false);
            }
        }
    }

    private void setCheckedState(boolean checkedState) {
        checkBox.setChecked(checkedState);
    }

    private void updateFinishText() {
        // With three files selected, the label is the finish string followed by "(3)".
        String message = getString(R.string.album_menu_finish) + "(" + selectedCount + ")";
        titleBar.setRightText(message);
    }

    private void setCurrentPage(int currentPageIndex) {
        // Passing false jumps straight to the page with no scroll animation.
        this.viewPager.setCurrentItem(currentPageIndex, false);
    }

    private void setDurationText(String text) {
        this.durationText.setText(text);
    }

    private void setDurationVisible(boolean visible) {
        this.durationText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setLayerVisible(boolean visible) {
        this.layerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The title bar's visibility decides the direction, and the bottom bar always follows it, so
     * the two show and hide together.
     */
    private void toggleBars() {
        if (titleBar.getVisibility() == View.VISIBLE) {
            titleBar.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a MediaItem for each AlbumFile in the same order, so pager positions match indices in
     * albumFiles. Each call makes a new adapter and registers a new page callback.
     */
    public void initPager() {
        previewItems = new ArrayList<>();
        for (int i = 0; i < albumFiles.size(); i++) {
            MediaItem item = new MediaItem();
            item.path = albumFiles.get(i).getPath();
            item.type = albumFiles.get(i).getMediaType();
            previewItems.add(item);
        }

        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        previewAdapter = new PreviewAlbumAdapter(previewItems);
        previewAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBars();
            }
        });
        viewPager.setAdapter(previewAdapter);
        setCurrentPage(currentPosition);
        pageChangeListener = new PageChangeListener();
        viewPager.registerOnPageChangeCallback(pageChangeListener);
    }

    @Override
    public void finish() {
        // Back arrow, back press and confirm all end here, so every way out clears the shared
        // static state.
        albumFiles = null;
        selectedCount = 0;
        currentPosition = 0;

        callback = null;

        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.check_box) {
            onCheckBoxToggled();
        }
    }

    /**
     * Passes only page-selection events on to onPageChanged.
     */
    class PageChangeListener extends ViewPager2.OnPageChangeCallback {
        @Override
        public void onPageSelected(int position) {
            onPageChanged(position);
        }
    }

    /**
     * onFileCheckChanged runs after each accepted toggle, once the file's checked flag has been
     * updated. onConfirm runs only when at least one file is selected, just before the activity
     * closes.
     */
    public interface GalleryListener {
        void onConfirm();

        void onFileCheckChanged(AlbumFile albumFile);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView, so the first layout already has no
        // status bar.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.album_activity_gallery);
        setStatusBarColor(R.color.transparent);

        // The launching intent must carry these three extras, which initViews and refreshViews
        // then rely on.
        Bundle argument = getIntent().getExtras();
        widget = argument.getParcelable("KEY_INPUT_WIDGET");
        function = argument.getInt("KEY_INPUT_FUNCTION");
        limitCount = argument.getInt("KEY_INPUT_LIMIT_COUNT");

        initViews();
        refreshViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the page callback that initPager registered last.
        this.viewPager.unregisterOnPageChangeCallback(pageChangeListener);
    }
}
