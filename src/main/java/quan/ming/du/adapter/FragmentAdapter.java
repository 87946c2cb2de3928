/*
 * Serves a list of BaseFragment pages to a ViewPager through FragmentPagerAdapter, one page per
 * list entry in list order. A null list is replaced by an empty one, so getCount returns 0 instead
 * of failing. Page titles come from titles only when that list exists and its size matches the
 * page count.
 */
package quan.ming.du.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import quan.ming.du.base.BaseFragment;

//tab对应的viewpager滑动加载fragment
public class FragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<BaseFragment> fragments;
    private ArrayList<String> titles;

    public FragmentAdapter(@NonNull FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
        if (fragments == null) {
            this.fragments = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    //返回一个fragment对象
    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The position comes from the pager and must lie in 0..getCount()-1.
        return fragments.get(position);
    }

    //返回当前的标题
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // When titles is null or its size differs from the page count, the base class's title is
        // returned instead.
        if (titles != null && titles.size() == fragments.size()) {
            return titles.get(position);
        }
        return super.getPageTitle(position);
    }
}
