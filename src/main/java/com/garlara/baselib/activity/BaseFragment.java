/*
 * Hands every subclass the same start-up order inside onCreateView: createView supplies the root,
 * initView binds it, and only then do initData and loadData run, so both can rely on the views
 * initView set up. EventBus registration follows those calls and lasts until onDestroyView, tying
 * event delivery to the view's life rather than the fragment's.
 */
package com.garlara.baselib.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlara.baselib.present.PresentView;
import com.trello.rxlifecycle4.components.support.RxFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Builds its view with createView, then initView, initData and loadData; a fragment with
 * @Subscribe methods is registered on EventBus while its view lives.
 */
public abstract class BaseFragment extends RxFragment implements PresentView {

    public abstract View createView(LayoutInflater inflater, ViewGroup container);

    protected abstract void initView(View rootView);

    public void initData() {
    }

    public void loadData() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = createView(inflater, container);
        initView(view);
        initData();
        loadData();
        // Only a class with a public @Subscribe method is registered, because EventBus rejects
        // registering an object that has no subscriber methods.
        if (BaseFragmentActivity.hasSubscriber(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs whether or not onCreateView registered this fragment.
        EventBus.getDefault().unregister(this);
    }
}
