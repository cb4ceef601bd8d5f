/*
 * Shows income in a two-tab pager, labelled month-wise and date-wise. Once the view exists, setGUI
 * links the tab strip to the pager and attaches an adapter. The adapter builds a new
 * FragmentIncome for each page and passes it a "type" argument of 1 for the first tab and 2 for
 * the second. The pager takes its tab labels from the adapter's page titles.
 */
package com.bramebex.ceologin.income;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bramebex.R;
import com.bramebex.fragments.BaseHomeFragment;
import com.google.android.material.tabs.TabLayout;

public class SchoolIncomeFragment extends BaseHomeFragment {

    private FragPagerAdapter pagerAdapter;

    private void setGUI(View view) {

        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        ViewPager mViewPager = view.findViewById(R.id.mViewPager);
        // The tab strip builds one tab for each page the adapter reports, with labels from
        // getPageTitle, so it follows whatever adapter is later set on this pager.
        tabLayout.setupWithViewPager(mViewPager);

        // The child fragment manager makes the page fragments nested fragments of this one, so
        // their lifecycle is tied to this fragment rather than to the host activity.
        pagerAdapter = new FragPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(pagerAdapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_approvals, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setGUI(view);
    }


    private class FragPagerAdapter extends FragmentStatePagerAdapter {

        public FragPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int j) {
            Bundle bundle = new Bundle();
            Fragment fragment = new FragmentIncome();
            // Position 0 gets type 1 and every other position gets type 2; with a count of 2,
            // position 1 is the only other one and gets type 2.
            switch (j) {
                case 0:
                    bundle.putInt("type", 1);
                    break;
                default:
                    bundle.putInt("type", 2);
                    break;
            }

            fragment.setArguments(bundle);
            return fragment;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return (position == 0) ? "MONTH-WISE" : "DATE-WISE";
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE makes the pager drop and recreate every page whenever the
            // adapter reports a data change, instead of keeping the existing fragments.
            return POSITION_NONE;
        }
    }
}
