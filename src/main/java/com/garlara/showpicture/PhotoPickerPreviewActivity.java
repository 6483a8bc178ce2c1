/*
 * Shows a swipeable full-screen preview of the photo paths passed in the intent, with a title bar
 * reading "current/total". The bar slides away two seconds after start, and each tap on a photo
 * slides it in or out. When the delete extra is set, a confirm dialog posts a PhotoDeleteEvent
 * with the current page index to the default EventBus. It then either finishes, when one selected
 * photo is left, or removes that index from the selected list and rebinds the adapter. onCreate
 * runs initViews before initPreview because initPreview uses the titleBar and viewPager found
 * there.
 */
package com.garlara.showpicture;

import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garlara.baselib.activity.BaseActivity;
import com.garlara.baselib.dialog.CancelDialogListener;
import com.garlara.baselib.dialog.CommonDialog;
import com.garlara.baselib.view.TitleBar;
import com.garlara.showpicture.model.PhotoDeleteEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class PhotoPickerPreviewActivity extends BaseActivity {
    public static final String EXTRA_PREVIEW_PHOTOS = "EXTRA_PREVIEW_PHOTOS";
    public static final String EXTRA_SELECTED_PHOTOS = "EXTRA_SELECTED_PHOTOS";
    public static final String EXTRA_MAX_CHOOSE_COUNT = "EXTRA_MAX_CHOOSE_COUNT";
    public static final String EXTRA_CURRENT_POSITION = "EXTRA_CURRENT_POSITION";
    public static final String EXTRA_BOOLEAN_SHOW_DELETE_BUTTON = "EXTRA_BOOLEAN_SHOW_DELETE_BUTTON";

    private HackyViewPager viewPager;
    private ArrayList<String> selectedPhotos;
    private int maxChooseCount = 1;
    private PreviewAdapter previewAdapter;
    /**
     * Changed only in the animation end callbacks, so while a slide is running it still holds the
     * state from before the slide.
     */
    private boolean titleBarHidden = false;
    private TitleBar titleBar;
    /**
     * Time in milliseconds of the last tap that onPhotoTapped accepted.
     */
    private long lastClickTime;
    /**
     * Holds at most one dialog, because showDeleteDialog dismisses any earlier one before building
     * a new one.
     */
    private CommonDialog confirmDialog;
    private boolean showDeleteButton = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_picker_preview);

        initViews();

        initPreview();

        addPageListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }

    private void addPageListener(){
        // Keeps the "n/total" title in step with swipes as well as programmatic page changes.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        // The text is always set, but initPreview and updateDeleteButton decide whether the right
        // layout is visible.
        titleBar.setRightText(getString(R.string.delete));

        viewPager = findViewById(R.id.hvp_photo_picker_preview_content);

        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initPreview() {
        showDeleteButton = getIntent().getBooleanExtra(EXTRA_BOOLEAN_SHOW_DELETE_BUTTON, false);
        if(showDeleteButton){
            titleBar.getRightLayout().setVisibility(View.VISIBLE);
            titleBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog();
                }
            });
        }else{
            titleBar.getRightLayout().setVisibility(View.GONE);
        }

        maxChooseCount = getIntent().getIntExtra(EXTRA_MAX_CHOOSE_COUNT, 1);
        // A missing, zero or negative extra ends up as 1.
        if (maxChooseCount < 1) {
            maxChooseCount = 1;
        }
        selectedPhotos = getIntent().getStringArrayListExtra(EXTRA_SELECTED_PHOTOS);
        // A missing list becomes empty, which makes updateDeleteButton hide the delete button.
        if (selectedPhotos == null) {
            selectedPhotos = new ArrayList<>();
        }
        ArrayList<String> previewPhotos = getIntent().getStringArrayListExtra(EXTRA_PREVIEW_PHOTOS);
        int currentPosition = getIntent().getIntExtra(EXTRA_CURRENT_POSITION, 0);
        // previewPhotos may be null, and the adapter then reports zero pages.
        previewAdapter = new PreviewAdapter(previewPhotos);
        viewPager.setAdapter(previewAdapter);
        viewPager.setCurrentItem(currentPosition);
        previewAdapter.setTapListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhotoTapped();
            }
        });

        // Auto-hides the bar 2000 ms after setup through the same slide as a tap.
        titleBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideTitleBar();
            }
        }, 2000);

        // Without the delete extra, the right layout stays GONE from the branch above, so the
        // button state is not touched.
        if(showDeleteButton) {
            updateDeleteButton();
        }
        updateTitle();
    }

    private void updateDeleteButton(){
        // An empty selection both disables and hides the delete button.
        if(selectedPhotos.size() == 0){
            titleBar.getRightLayout().setEnabled(false);
            titleBar.getRightLayout().setVisibility(View.GONE);
        }else{
            titleBar.getRightLayout().setEnabled(true);
            titleBar.getRightLayout().setVisibility(View.VISIBLE);
        }
    }

    private void showDeleteDialog() {
        dismissDialog();
        confirmDialog = new CommonDialog(this);

        confirmDialog.setupContent(getString(R.string.sure_delete_this_photo), getString(R.string.cancel), getResources().getString(R.string.delete));
        confirmDialog.setDialogListener(new CancelDialogListener() {
            @Override
            public void onConfirm() {
                dismissDialog();
                // Posted before the local list changes, so the event carries the index of the page
                // on which the user confirmed.
                EventBus.getDefault().post(new PhotoDeleteEvent(viewPager.getCurrentItem()));

                // With one photo left, the screen closes and the list is left as it is.
                if(selectedPhotos.size() == 1) {
                    finish();
                }else{
                    // The int overload of remove deletes by index; for example, with 3 photos on
                    // index 1, the list drops to 2 entries.
                    selectedPhotos.remove(viewPager.getCurrentItem());
                    previewAdapter.updatePhotos(selectedPhotos);
                    // Set directly after the rebind; in the example above, the pager stays on
                    // index 1 and the title reads "2/2".
                    titleBar.setTitle((viewPager.getCurrentItem() + 1) + "/" + previewAdapter.getCount());
                }
            }

            @Override
            public void onCancel() {
                dismissDialog();
            }
        });
        confirmDialog.show();
    }

    private void updateTitle(){
        // Guard for calls made before initPreview has created the adapter.
        if(previewAdapter == null){
            return;
        }
        // Page indices start at 0, so index 0 of 5 pages shows "1/5".
        titleBar.setTitle((viewPager.getCurrentItem() + 1) + "/" + previewAdapter.getCount());
    }

    private void hideTitleBar() {
        if (titleBar != null) {
            // Moves the bar up by its own height, which takes it fully off the top; showTitleBar
            // animates it back to 0.
            ViewCompat.animate(titleBar)
                    .translationY(-titleBar.getHeight())
                    .setInterpolator(new DecelerateInterpolator(2))
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(View view) {
                            titleBarHidden = true;
                        }
                    })
                    .start();
        }
    }

    private void showTitleBar() {
        if (titleBar != null) {
            ViewCompat.animate(titleBar)
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator(2))
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(View view) {
                            titleBarHidden = false;
                        }
                    })
                    .start();
        }
    }

    private void onPhotoTapped() {
        // Debounces taps: with an accepted tap at 1000 ms, a tap at 1300 ms is ignored and one at
        // 1600 ms toggles the bar.
        if (System.currentTimeMillis() - lastClickTime > 500) {
            lastClickTime = System.currentTimeMillis();
            if (titleBarHidden) {
                showTitleBar();
            } else {
                hideTitleBar();
            }
        }
    }

    /**
     * The field is nulled after dismissing, so a second call, such as onConfirm followed by
     * onDestroy, does nothing.
     */
    private void dismissDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }
}
