/*
 * Hosts the four-tab home screen. Tab titles and icon pairs are read from resource arrays into
 * TabData, and a ViewPager2 with swiping turned off shows one fragment per tab. A
 * TabLayoutMediator builds custom tab views whose icons swap between checked and default forms as
 * the selection changes. After the tabs are built, a stored flag decides the startup path: if the
 * privacy agreement was accepted earlier, runtime permissions are requested at once. Otherwise the
 * agreement dialog is shown, and it either records acceptance and requests permissions, or
 * finishes every activity and kills the process.
 */
package com.garlara.emojipro.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.garlara.baselib.activity.BaseFragmentActivity;
import com.garlara.baselib.dialog.PermissionTipDialog;
import com.garlara.baselib.rxpermissions.RxPermissions;
import com.garlara.baselib.util.ActivityStack;
import com.garlara.baselib.util.PreferenceUtils;
import com.garlara.baselib.view.TabSelectedListener;
import com.garlara.emojipro.R;
import com.garlara.emojipro.dialog.SecretProtocolTipDialog;
import com.garlara.emojipro.fragment.EmojiCollectFragment;
import com.garlara.emojipro.fragment.MineFragment;
import com.garlara.emojipro.fragment.OnlineEditFragment;
import com.garlara.emojipro.fragment.localEditFragment;
import com.garlara.emojipro.model.TabData;

import java.util.ArrayList;
import java.util.List;

/*
 * 主页
 */
public class MainActivity extends BaseFragmentActivity {
    private static final String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private String[] tabNames;
    private TypedArray checkIcons, defIcons;
    /**
     * One slot per page, filled by FragmentAdapter.createFragment at positions 0 to 3; a slot is
     * overwritten whenever the adapter recreates that page.
     */
    private Fragment[] fragments = new Fragment[4];
    /**
     * Built by fillTabData. Its size sets the page count, and its entries supply the title and
     * icons read by createTabView, highlightTab and resetTab, indexed by tab position.
     */
    private List<TabData> tabs = new ArrayList<>();
    private RxPermissions permissions;
    private PermissionTipDialog permissionTipDialog;
    private SecretProtocolTipDialog secretTipDialog;

    /**
     * Uses cancel and clears the field, so a later showSecretProtocolTip builds a fresh dialog;
     * does nothing when no dialog exists.
     */
    private void dismissSecretTipDialog() {
        if (secretTipDialog != null) {
            secretTipDialog.cancel();
            secretTipDialog = null;
        }
    }

    /**
     * Only a dialog that is still showing is dismissed and dropped from the field.
     */
    private void dismissPermissionDialog() {
        if (permissionTipDialog != null && permissionTipDialog.isShowing()) {
            permissionTipDialog.dismissDialog();
            permissionTipDialog = null;
        }
    }

    /**
     * Loads the tab resources and views that fillTabData and setupViewPager depend on, so it has
     * to run before initTabs.
     */
    private void initViews() {
        tabNames = getResources().getStringArray(R.array.main);
        defIcons = getResources().obtainTypedArray(R.array.main_icon_def);
        checkIcons = getResources().obtainTypedArray(R.array.main_icon_check);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        permissions = new RxPermissions(this);
    }

    private void initTabs() {
        fillTabData();
        setupViewPager();
        checkPrivacyAgreement();
    }

    /**
     * Pairs each name in R.array.main with the same index in both icon arrays; an index with no
     * resource falls back to the local_def and local_check drawables. The typed arrays are
     * recycled at the end, so they cannot be read again until initViews obtains them anew.
     */
    private void fillTabData() {
        tabs.clear();
        for (int i = 0; i < tabNames.length; i++) {
            TabData td = new TabData();
            td.name = tabNames[i];
            td.defIcon = defIcons.getResourceId(i, R.drawable.local_def);
            td.checkIcon = checkIcons.getResourceId(i, R.drawable.local_check);
            tabs.add(td);
        }
        defIcons.recycle();
        checkIcons.recycle();
    }

    /**
     * A stored value of 1 means the user accepted earlier; the default 0 on a first launch leads
     * to the agreement dialog, whose confirm handler writes 1.
     */
    private void checkPrivacyAgreement() {
        int status = PreferenceUtils.getInt(this, "is_agree_yinsi_tip", 0);
        if (status == 1) {
            onPrivacyAccepted();
            requestPermissions();
        } else {
            showSecretProtocolTip();
        }
    }

    private void onPrivacyAccepted() {
        //可执行初始化任务
    }


    /**
     * fragments 适配器
     */
    class FragmentAdapter extends FragmentStateAdapter {

        public FragmentAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Each call builds a new fragment for the position and stores it in the shared array
            // before returning it, so fragments holds the latest instance for each page.
            switch (position) {
                case 3:
                    fragments[3] = new MineFragment();
                    break;

                case 2:
                    fragments[2] = new EmojiCollectFragment();
                    break;
                case 1:
                    fragments[1] = new localEditFragment();
                    break;

                case 0:
                    fragments[0] = new OnlineEditFragment();
                    break;
            }
            return fragments[position];
        }

        @Override
        public int getItemCount() {
            // The page count follows the tab data, so the pager and the tab strip show the same
            // number of entries.
            return tabs.size();
        }
    }

    private void setupViewPager() {
        viewPager.setAdapter(new FragmentAdapter(this));
        viewPager.setUserInputEnabled(false); // 禁用左右滑动
        // Keeps one page on each side of the current one alive, so neighbouring fragments are not
        // rebuilt on every switch.
        viewPager.setOffscreenPageLimit(1);

        // The arguments true and false turn on rebuilding of tabs when the adapter data changes,
        // and turn off the smooth scroll animation when a tab is tapped.
        new TabLayoutMediator(tabLayout, viewPager, true, false,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        tab.setCustomView(createTabView(position));
                    }
                }).attach();

        // 监听Tab选中状态
        tabLayout.addOnTabSelectedListener(new TabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                highlightTab(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                resetTab(tab);
            }
        });

        // Tab 0 may already be selected after attach, and then onTabSelected does not fire;
        // createTabView gives tab 0 its checked icon up front for that case.
        selectTab(0);
    }


    /**
     * Runs when the permission request emits a result: it closes any explanation tip and then runs
     * the post-agreement hook.
     */
    private void onPermissionResult(Boolean granted) throws Throwable {
        dismissPermissionDialog();
        onPrivacyAccepted();
    }

    /**
     * Starts the system prompt for phone state and storage. In the same call, before the user
     * answers, it shows an explanation tip for each permission not yet granted. When both are
     * missing, the storage tip replaces the phone tip, because showPermissionTip dismisses the
     * previous one. The Disposable returned by subscribe is not kept, hence the CheckResult
     * suppression.
     */
    @SuppressLint("CheckResult")
    private void requestPermissions() {

        permissions.request(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(it -> onPermissionResult(it));
        if (!permissions.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            showPermissionTip("权限使用说明", "用于识别设备，进行信息推送和安全保证");
        }
        if (!permissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionTip("写入外部储存功能权限使用说明", "允许修改头像、发布图片内容、上报崩溃日志等");
        }
    }

    /**
     * Only one tip exists at a time: any showing tip is dismissed before the new one is built.
     */
    private void showPermissionTip(String title, String content) {
        dismissPermissionDialog();
        permissionTipDialog = new PermissionTipDialog(this);
        permissionTipDialog.setTipContent(title, content);
        permissionTipDialog.show();
    }

    /**
     * The dialog is built only while the field is empty. Cancelling quits the whole app.
     * Confirming runs the accepted path and stores 1 under the agreement key, so later launches
     * skip this dialog.
     */
    private void showSecretProtocolTip() {
        if (secretTipDialog == null) {
            secretTipDialog = new SecretProtocolTipDialog(this);
            secretTipDialog.show();
            secretTipDialog.setListener(new SecretProtocolTipDialog.ProtocolListener() {
                @Override
                public void onCancel() {
                    dismissSecretTipDialog();
                    exitApp();
                }

                @Override
                public void onConfirm() {
                    onPrivacyAccepted();
                    requestPermissions();
                    PreferenceUtils.setInt(MainActivity.this, "is_agree_yinsi_tip", 1);
                    dismissSecretTipDialog();
                }
            });
        }
    }


    // 切换Tab的方法
    private void selectTab(int position) {
        if (tabLayout != null && tabLayout.getTabAt(position) != null) {
            tabLayout.getTabAt(position).select();
        }
    }

    // 高亮选中的Tab
    private void highlightTab(TabLayout.Tab tab) {
        int position = tab.getPosition();
        // A tab detached from its layout reports INVALID_POSITION and has no matching entry in
        // tabs.
        if (position == TabLayout.Tab.INVALID_POSITION) {
            return;
        }
        View customView = tab.getCustomView();
        if (customView != null) {
            ImageView iconView = customView.findViewById(R.id.imageView);
            iconView.setImageResource(tabs.get(position).checkIcon);
        }
    }

    // 重置未选中的Tab
    private void resetTab(TabLayout.Tab tab) {
        if (tab != null) {
            View customView = tab.getCustomView();
            int position = tab.getPosition();
            if (customView != null) {
                ImageView iconView = customView.findViewById(R.id.imageView);
                iconView.setImageResource(tabs.get(position).defIcon);
            }
        }
    }

    /**
     * Inflated without a parent, because setCustomView attaches it to the tab. Tab 0 starts with
     * its checked icon to match the initial selection; every other tab starts with its default
     * icon.
     */
    public View createTabView(int position) {
        //加载tabItem布局
        View view = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);
        TextView tv_title = view.findViewById(R.id.textView);
        ImageView iv_icon = view.findViewById(R.id.imageView);
        TabData td = tabs.get(position);
        tv_title.setText(td.name);
        if (position == 0) {
            iv_icon.setImageResource(td.checkIcon);
        } else {
            iv_icon.setImageResource(td.defIcon);
        }
        return view;
    }


    /**
     * Finishes every activity tracked by ActivityStack, then kills the current process, so no part
     * of the app keeps running after the agreement is declined.
     */
    public void exitApp() {
        ActivityStack.getInstance().finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        transparentStatusBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initViews must come first: initTabs reads tabNames, the icon arrays and viewPager, which
        // it sets.
        initViews();
        initTabs();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are closed here, so neither is left attached to the destroyed activity's
        // window.
        dismissSecretTipDialog();
        dismissPermissionDialog();
    }
}
