/*
 * Shows the profile screen: the user's phone number in the name field, a version label, a copy
 * button for a contact text, a version row that asks the server for updates, and a logout entry.
 * The name field is refreshed in initData, after logout, and from the UserChangedEvent subscriber.
 * An update dialog opens only when the server returns code 0 and reports a newer version, and it
 * is dismissed when the view is destroyed.
 */
package com.garlara.emojipro.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.garlara.baselib.activity.BaseFragment;
import com.garlara.baselib.present.BaseObserver;
import com.garlara.baselib.util.AndroidUtils;
import com.garlara.baselib.util.UserInfo;
import com.garlara.emojipro.R;
import com.garlara.emojipro.dialog.UpdateDialog;
import com.garlara.emojipro.event.UserChangedEvent;
import com.garlara.emojipro.model.VersionModel;
import com.garlara.emojipro.api.ApiPresenter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment {

    private View rootView;
    private ConstraintLayout topLayout;
    private ImageView copyButton;
    private TextView versionText;
    private TextView qqText;
    private TextView nameText;
    private ConstraintLayout versionLayout;
    private ConstraintLayout settingLayout;
    private TextView logoutText;
    private UpdateDialog updateDialog;
    private ApiPresenter presenter;

    @Override
    public void initData() {
        // Created in initData; checkUpdate dereferences it, so the version row relies on initData
        // having run first.
        presenter = new ApiPresenter(this);
        versionText.setText("V1.0.5");
        refreshName();
    }

    @Override
    protected void initView(View rootView) {
        topLayout = rootView.findViewById(R.id.cl_top);
        copyButton = rootView.findViewById(R.id.iv_copy);
        versionText = rootView.findViewById(R.id.tv_version);
        qqText = rootView.findViewById(R.id.tv_qq);
        nameText = rootView.findViewById(R.id.tv_name);
        versionLayout = rootView.findViewById(R.id.cl_version);
        settingLayout = rootView.findViewById(R.id.setting);
        logoutText = rootView.findViewById(R.id.tv_quit_login);

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever the contact text view currently shows, read as a string at click
                // time.
                AndroidUtils.copyToClipboard(qqText.getText().toString());
            }
        });

        versionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });

        logoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout runs first so that refreshName reads the phone after the user state has
                // changed.
                UserInfo.logout();
                refreshName();
            }
        });
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_mine,container,false);
        return rootView;
    }


    private void checkUpdate(){
        presenter.getVersion(new BaseObserver<VersionModel>() {

            @Override
            public void onNext(VersionModel versionModel) {
                // Unlike the collect screen, must_update is not checked here: any newer version
                // opens the dialog, and a non-zero code does nothing.
                if(versionModel.code == 0 && versionModel.data.has_latest_version == 1){
                    showUpdateDialog(versionModel.data);
                }
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog goes away with the view, and the field is cleared so a repeat call does
        // nothing.
        dismissDialog();
    }

    private void dismissDialog(){
        if(updateDialog != null){
            updateDialog.dismiss();
            updateDialog = null;
        }
    }


    private void showUpdateDialog(VersionModel.DataBean data) {
       updateDialog = new UpdateDialog(getActivity(), data);
       updateDialog.show();
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so nameText can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserChangedEvent model) {
        refreshName();
    }


    private void refreshName() {
        // The name field shows the phone number from UserInfo.
        nameText.setText(UserInfo.getPhone());
    }

}
