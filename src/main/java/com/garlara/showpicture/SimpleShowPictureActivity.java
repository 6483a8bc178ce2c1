/*
 * Displays ContentImg entries in a full-screen pager, with one ImageFragment per page built from
 * the image and thumbnail URLs, the item size, the page index and an origin point. readIntent
 * reads extras keyed by PictureExtras and exits at once when the data is missing or empty. Page
 * selection updates the "n/total" indicator and shifts three fragment references, which getItem
 * fills as fragments are created. Back either goes to the current fragment's handleTap or ends the
 * activity, possibly after a delay sent through a handler that holds the activity weakly. Both
 * entry and exit run with no window transition.
 */
package com.garlara.showpicture;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garlara.baselib.activity.BaseFragmentActivity;
import com.garlara.baselib.config.AppGlobals;
import com.garlara.showpicture.model.ContentImg;

import java.lang.ref.WeakReference;
import java.util.List;

public class SimpleShowPictureActivity extends BaseFragmentActivity
        implements ViewPager.OnPageChangeListener {

    /**
     * A static Handler that keeps a WeakReference to the enclosing Activity.
     * This prevents memory leaks when the Activity is destroyed before the Handler
     * or Runnable.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<SimpleShowPictureActivity> activityRef;

        public ActivityHandler(SimpleShowPictureActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any message ends the activity while it still exists; a message that arrives after
            // the activity has been collected does nothing.
            SimpleShowPictureActivity activity = activityRef.get();
            super.handleMessage(msg);
            if (activity != null) {
                activity.exitActivity();
            }
        }
    }

    public int posX, posY; // 为每张图片设置坐标，也可修改getItemOrigin()根据position获取坐标
    private List<ContentImg> images;

    /**
     * Read in onKeyDown: when false and the user is on another page than the starting one, back
     * exits immediately.
     */
    private boolean animationEnabled = true;
    private int itemWidth = 50;
    private int itemHeight = 50;
    public TextView pageIndicator;
    private HackyViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;

    /**
     * Created with the activity; onDestroy clears pending messages and sets it to null.
     */
    public ActivityHandler exitHandler = new ActivityHandler(this);
    private int currentPosition = -1; // 初始值设为-1
    private int initialPosition;
    /**
     * Kept by getItem and onPageSelected; onKeyDown gives the back press to this fragment when it
     * is set.
     */
    private ImageFragment currentFragment;
    private ImageFragment nextFragment;
    private ImageFragment previousFragment;

    private boolean firstPage = true;
    /**
     * Set on the first back press so that later presses are swallowed while the exit is running.
     */
    private boolean exiting = false;

    private void readIntent() {
        if (getIntent() == null || !getIntent().hasExtra(PictureExtras.EXTRA_IMG_DATA)) {
            // Leaves before setupPager, so no adapter is ever attached.
            exitActivity();
        } else {
            images = getIntent()
                    .getParcelableArrayListExtra(PictureExtras.EXTRA_IMG_DATA);
            // The defaults are two fifths of the screen width for both sides, for example 432 px
            // on a 1080 px wide screen.
            itemWidth = getIntent().getIntExtra(PictureExtras.EXTRA_ITEM_WIDTH, AppGlobals.screenWidth * 2 / 5);
            itemHeight = getIntent().getIntExtra(PictureExtras.EXTRA_ITEM_HEIGHT, AppGlobals.screenWidth * 2 / 5);
            posX = getIntent().getIntExtra(PictureExtras.EXTRA_POS_X, AppGlobals.screenWidth / 2);
            posY = getIntent().getIntExtra(PictureExtras.EXTRA_POS_Y, AppGlobals.screenHeight / 2);
            // Both start at the same page; afterwards onPageSelected moves only currentPosition.
            currentPosition = initialPosition = getIntent().getIntExtra(PictureExtras.EXTRA_CUR_POS, 0);
            animationEnabled = getIntent().getBooleanExtra(PictureExtras.EXTRA_ANIMATION, true);
            if (images != null && images.size() != 0) {
                setupPager();
                // Added after setupPager, so the jump to the starting page does not go through
                // onPageSelected; currentPosition already holds that page from the extra.
                viewPager.addOnPageChangeListener(this);
            } else {
                exitActivity();
            }
        }
    }

    private void initViews() {
        viewPager = findViewById(R.id.viewPager_showPhoto);
        pageIndicator = findViewById(R.id.tv_page);
    }

    private void setupPager() {
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(initialPosition);
        // Uses currentPosition, which readIntent has already set to the starting page.
        pageIndicator.setText((currentPosition + 1) + "/" + images.size());
    }

    public int[] getItemOrigin(int position) {
        // Returns the same point for every position.
        return new int[]{posX, posY};
    }

    public void exitActivity() {
        finish();
        // Called after finish to turn off the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_picture);
        overridePendingTransition(0, 0);
        // Must run before readIntent, because setupPager uses viewPager and pageIndicator.
        initViews();
        readIntent();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getInitialPosition() {
        return initialPosition;
    }

    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    public boolean isExiting() {
        return exiting;
    }

    public boolean isFirstPage() {
        return firstPage;
    }

    public void setAnimationEnabled(boolean animation) {
        animationEnabled = animation;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setExiting(boolean exiting) {
        this.exiting = exiting;
    }

    public void setFirstPage(boolean first) {
        firstPage = first;
    }

    public void setInitialPosition(int position) {
        initialPosition = position;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exitHandler != null) {
            // Drops any pending delayed exit so that the handler does not fire after destruction.
            exitHandler.removeCallbacksAndMessages(null);
            exitHandler = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exiting) {
                return true;
            }
            exiting = true;
            if (currentFragment != null) {
                // When a current fragment exists, it handles the exit.
                currentFragment.handleTap();
            } else if (!isAnimationEnabled()
                    && currentPosition != getInitialPosition()) {
                // When animation is off and the user has swiped away from the starting page, the
                // activity exits at once.
                exitActivity();
            } else {
                // Otherwise ActivityHandler calls exitActivity after 225 ms.
                exitHandler.sendMessageDelayed(Message.obtain(), 225L);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // 如果currentFragment和previousFragment、nextFragment相邻，则重复利用
        if (position + 1 == currentPosition) {
            previousFragment = currentFragment;
            currentFragment = nextFragment;
        } else if (position - 1 == currentPosition) {
            nextFragment = currentFragment;
            currentFragment = previousFragment;
        }
        currentPosition = position;
        // Page indices start at 0, so position 0 of 4 images shows "1/4".
        pageIndicator.setText((currentPosition + 1) + "/" + images.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Guard for a pager that is queried before images is set.
            return images == null ? 0 : images.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // let the pager adapter always recreate the item
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // getItemOrigin is called twice but returns the same posX and posY, so both
            // coordinates come from one point.
            ImageFragment fragment = ImageFragment.newInstance(
                    images.get(position).imgUrl,
                    images.get(position).thumbUrl,
                    itemWidth, itemHeight, position,
                    getItemOrigin(position)[0], getItemOrigin(position)[1]);
            // Records references as fragments are built: the current page's fragment, the one just
            // below it in nextFragment, and the one just above it in previousFragment.
            if (position == viewPager.getCurrentItem()) {
                currentFragment = fragment;
            } else if (position + 1 == viewPager.getCurrentItem()) {
                nextFragment = fragment;
            } else if (position - 1 == viewPager.getCurrentItem()) {
                previousFragment = fragment;
            }
            return fragment;
        }
    }

}
