/*
 * Feeds a pager from a replaceable list of fragments and drops pages whose fragment is no longer
 * listed. After setFragments swaps the list, getItemPosition returns POSITION_NONE for any
 * fragment that is unlisted or not added, so the pager destroys and re-creates those pages.
 * destroyItem removes unlisted fragments straight through the FragmentManager. instantiateItem
 * adds the listed fragment itself when the base class returns a different one.
 */
package com.garlara.baselib.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * 当前持有的所有fragment
     */
    private List<Fragment> fragments = new ArrayList<>();

    private FragmentManager fragmentManager;

    public BaseFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.fragmentManager = fm;
        if (list == null) {
            return;
        }
        this.fragments.addAll(list);
    }

    public void setFragments(List<Fragment> list) {
        if (list == null) {
            return;
        }
        fragments.clear();
        fragments.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Listed fragments take the base class's normal teardown; anything else is removed at
        // once, even if state has already been saved.
        if (fragments.contains(fragment)) {
            super.destroyItem(container, position, fragment);
        } else {
            //不在原有的fragment中，做移除处理
            fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition( Object object) {
        if (((Fragment) object).isAdded()) {
            if (fragments.contains(object)) {
                return fragments.indexOf(object);
            }
        }
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment instantiated = (Fragment) super.instantiateItem(container, position);
        Fragment listed = fragments.get(position);
        // When the base class hands back a fragment other than the listed one, the listed fragment
        // is committed into the container at once and returned instead.
        if (instantiated == listed) {
            return instantiated;
        }
        //此时加入即可----此处用add而非replace
        fragmentManager.beginTransaction().add(container.getId(), listed).commitNowAllowingStateLoss();
        return listed;
    }
}
