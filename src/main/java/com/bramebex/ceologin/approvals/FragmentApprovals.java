/*
 * Hosts the approval tabs by asking the server for the tab list and then filling a ViewPager whose
 * pages are picked by each tab's id. A progress bar is shown while the request runs. onTabsLoaded
 * hides it in every case and installs FragPagerAdapter only when the call succeeds, so a failed
 * call leaves the pager without an adapter.
 */
package com.bramebex.ceologin.approvals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.models.ApprovalTab;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.utils.AppCompactUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.Locale;

public class FragmentApprovals extends BaseHomeFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_approvals, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setGUI(view);
    }

    /**
     * s is the success flag and o the payload from ApiRequest.getApprovalTabs; o is cast to a tab
     * list only when s is true.
     */
    private void onTabsLoaded(ProgressBar mProgressBar, ViewPager mViewPager, boolean s, Object o) {
        mProgressBar.setVisibility(View.GONE);
        if (s) {
            List<ApprovalTab> mApprovalTabs = (List<ApprovalTab>) o;
            FragPagerAdapter mFragPagerAdapter = new FragPagerAdapter(mApprovalTabs, getChildFragmentManager());
            mViewPager.setAdapter(mFragPagerAdapter);
        }
    }

    private void setGUI(View view) {
        int loginType = getHomeActivity().userInfo.getRoleId();
        TabLayout mTabLayout = view.findViewById(R.id.tabLayout);
        // Role id 100 gets fixed tabs sharing the width; any other role gets scrollable tabs.
        if (loginType == 100)
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        else
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        AppCompactUtils.setTabMargin(mTabLayout, getHomeActivity().getResources().getDimensionPixelSize(R.dimen.size_4));
        ViewPager mViewPager = view.findViewById(R.id.mViewPager);
        // The tabs are linked to the pager before it has an adapter; titles appear once
        // onTabsLoaded sets FragPagerAdapter.
        mTabLayout.setupWithViewPager(mViewPager);
        ProgressBar mProgressBar = view.findViewById(R.id.mProgressBar);
        mProgressBar.setVisibility(View.VISIBLE);
        ApiRequest.getApprovalTabs(((BaseActivity) requireActivity()), (s, o) -> onTabsLoaded(mProgressBar, mViewPager, s, o));
    }

    /**
     * Only the visible page is resumed and the others stay started. Pages out of range are
     * destroyed with their saved state, which EventRequestForApprovals and ExpenseForApprovals
     * read back in onViewCreated.
     */
    private class FragPagerAdapter extends FragmentStatePagerAdapter {
        private List<ApprovalTab> tabs;

        public FragPagerAdapter(List<ApprovalTab> tabs, FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.tabs = tabs;

        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Ids 1 to 4 pick a fixed screen. Any other id, including one this code does not know,
            // falls through to HomeworkApproval.
            Fragment baseHomeFragment;
            ApprovalTab approvalTab = tabs.get(position);
            if (approvalTab.getId() == 1) {
                baseHomeFragment = new StudentLeavesForApprovals();
            } else if (approvalTab.getId() == 2) {
                baseHomeFragment = new TeacherLeavesForApprovals();
            } else if (approvalTab.getId() == 3) {
                baseHomeFragment = new ExpenseForApprovals();
            } else if(approvalTab.getId()==4){
                baseHomeFragment = new EventRequestForApprovals();
            } else {
                baseHomeFragment = new HomeworkApproval();
            }
            return baseHomeFragment;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Locale.ENGLISH keeps the upper-casing the same whatever the device locale, so
            // letters such as i are not changed into locale-specific forms.
            return tabs.get(position).getName().toUpperCase(Locale.ENGLISH);
        }
    }
}
