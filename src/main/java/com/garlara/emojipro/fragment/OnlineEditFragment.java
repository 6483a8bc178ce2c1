/*
 * Builds a tabbed pager of picture categories loaded from the server. initData requests the
 * categories. On code 0 with a non-empty list, setupTabs creates one OnlineSubFragment per
 * category, attaches the pager adapter, links the tab strip and puts a custom name view into each
 * tab. A non-zero code shows the server's message, and an empty list leaves the pager unset.
 */
package com.garlara.emojipro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garlara.baselib.activity.BaseFragment;
import com.garlara.baselib.present.BaseObserver;
import com.garlara.baselib.view.ToastUtils;
import com.garlara.emojipro.R;
import com.garlara.emojipro.model.CategoriesModel;
import com.garlara.emojipro.api.ApiPresenter;

import java.util.ArrayList;
import java.util.List;

public class OnlineEditFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Entry i is the page for categories entry i; the pager adapter relies on both lists having
     * the same order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<CategoriesModel.CategoriesData> categories = new ArrayList<>();
    private View rootView;
    private ApiPresenter presenter;

    private void setupTabs() {

        for(int i = 0;i < categories.size();i++){
            Fragment subFragment = new OnlineSubFragment();
            Bundle bundle = new Bundle();
            // The key must match the getString("categoriesId") read in OnlineSubFragment.initData.
            bundle.putString("categoriesId",categories.get(i).id);
            subFragment.setArguments(bundle);
            fragments.add(subFragment);
        }

        // Set up ViewPager
        viewPager.setAdapter(new CategoryPagerAdapter(getChildFragmentManager()));
        // Raises the offscreen limit to the page count, so every category page is kept alive and
        // not only the neighbours of the current one.
        viewPager.setOffscreenPageLimit(categories.size());

        // Connect TabLayout with ViewPager
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        for(int i=0;i<categories.size();i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Each tab gets the inflated name view for its category in place of the default tab
            // text.
            tab.setCustomView(createTabView(i));
            tab.getCustomView();
        }
    }

    @Override
    public void initData() {
        presenter = new ApiPresenter(this);
        presenter.getCategories(new BaseObserver<CategoriesModel>() {

            @Override
            public void onNext(CategoriesModel categoriesModel) {
                if(categoriesModel.code == 0){
                    if(categoriesModel.data.data != null && categoriesModel.data.data.size() > 0) {
                        categories = categoriesModel.data.data;
                        setupTabs();
                    }
                }else{
                    ToastUtils.showMessage(categoriesModel.message);
                }
            }

        });
    }

    @Override
    protected void initView(View rootView) {
        tabLayout =  rootView.findViewById(R.id.tabLayout);
        viewPager =  rootView.findViewById(R.id.viewPager);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_online_edit,container,false);
        return rootView;
    }


    // Adapter for ViewPager
    class CategoryPagerAdapter extends FragmentPagerAdapter {
        public CategoryPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count comes from categories while getItem reads fragments; they agree because
            // setupTabs adds one fragment per category before the adapter is set.
            return categories.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }

    /**
     * Inflates the tab layout without a parent, so the tab that receives it supplies the layout,
     * and fills in the category name at pos.
     */
    public View createTabView(int pos) {
        View tabView;
        // 使用布局充气器加载布局
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        tabView = inflater.inflate(R.layout.tab_online_item_view, null);
        TextView text = tabView.findViewById(R.id.tv_name);
        text.setText(categories.get(pos).category_name);
        return tabView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
