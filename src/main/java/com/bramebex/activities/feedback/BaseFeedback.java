/*
 * Shows a two-tab pager of chat user lists, with a parent tab and a staff tab, and rebuilds both
 * lists when feedback changes. Each tab is a ChatUsersList child fragment that gets a "type"
 * argument: 5 for the first page and 16 for the second. A broadcast for
 * FragEduChat.ACTION_FEEDBACK, or an OK result for request codes 2225 or 2226, calls
 * notifyDataSetChanged on the adapter. Because getItemPosition returns POSITION_NONE, that call
 * recreates every page, so each list reloads from the server. The receiver is registered in
 * onViewCreated and unregistered in onDestroyView, so the two calls must stay paired.
 */
package com.bramebex.activities.feedback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bramebex.R;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.utils.AppCompactUtils;
import com.google.android.material.tabs.TabLayout;

public class BaseFeedback extends BaseHomeFragment {

    /**
     * Compares the action before refreshing, so any other broadcast that reaches this receiver is
     * ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(FragEduChat.ACTION_FEEDBACK))
                adapter.notifyDataSetChanged();
        }
    };
    private FragPagerAdapter adapter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These codes match the ones ChatUsersList passes when it opens the reply screen (2225)
        // and the parent-selection screen (2226); a cancelled result leaves the pages as they are.
        if (requestCode == 2225 || requestCode == 2226) {
            if (resultCode == Activity.RESULT_OK)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inflate the layout for this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_approvals, container, false);
    }

    @Override
    public void onDestroyView() {
        requireContext().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration happens before setGUI creates the adapter, and both run in the same
        // main-thread call, so onReceive cannot run while adapter is still null.
        requireContext().registerReceiver(receiver, new IntentFilter(FragEduChat.ACTION_FEEDBACK), Context.RECEIVER_VISIBLE_TO_INSTANT_APPS);
        setGUI(view);
    }

    private void setGUI(View view) {
        TabLayout tab = view.findViewById(R.id.tabLayout);
        tab.setBackgroundColor(Color.WHITE);
        int clr = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        tab.setSelectedTabIndicatorColor(clr);
        tab.setTabTextColors(ContextCompat.getColor(getContext(), R.color.indicate_bullet_inactive_clr), clr);
        // The elevation is read as a pixel size from the size_3 dimension resource.
        int size = getHomeActivity().getResources().getDimensionPixelSize(R.dimen.size_3);
        AppCompactUtils.setViewElevation(tab, size);

        ViewPager mViewPager = view.findViewById(R.id.mViewPager);
        // The tab layout is linked to the pager before the adapter is set; it takes its tab titles
        // from getPageTitle once the adapter is attached.
        tab.setupWithViewPager(mViewPager);
        mViewPager.setAdapter(adapter = new FragPagerAdapter(getChildFragmentManager()));
    }

    /**
     * The adapter is built from the child fragment manager, so the page fragments live as long as
     * this fragment's view hierarchy.
     */
    private class FragPagerAdapter extends FragmentStatePagerAdapter {

        FragPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // Position 0 gets type 5 and every other position gets type 16; ChatUserPresenter
            // reads different JSON fields for type 5.
            if (position == 0)
                bundle.putInt("type", 5);
            else bundle.putInt("type", 16);
            Fragment frag = new ChatUsersList();
            frag.setArguments(bundle);
            return frag;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.parent).toUpperCase();
                case 1:
                    return "STAFF";
                default:
                    // Only positions 0 and 1 exist while getCount returns 2, so this branch is
                    // never reached.
                    return super.getPageTitle(position);
            }
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE tells the pager that every existing page is stale, so
            // notifyDataSetChanged destroys and recreates the ChatUsersList pages.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
