/*
 * Shows enquiry leads as pager tabs. onViewAdded requests the school's enquiry purposes and types,
 * loadEnquiryLeads turns the "enquiryLeads" object into key/title pairs, and FragPagerAdapter
 * builds one FragmentEnquiry per pair with the key as its "leads_type" argument. The adapter
 * remembers each page fragment it creates, so an activity result reaching this fragment can be
 * passed on to the page currently shown. viewDestroyed is set and cleared with the view, so a late
 * network callback does not build tabs on a view that is gone.
 */
package com.bramebex.fragments.receptionist;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.models.KeyValue;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.preferences.UserInfo;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class FragmentReception extends BaseHomeFragment {

    /**
     * Set in onDestroyView and cleared in onCreateView; loadEnquiryLeads checks it because the API
     * response can arrive after the view is torn down.
     */
    private boolean viewDestroyed = false;

    private ViewPager viewPager;
    private FragPagerAdapter adapter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (adapter != null) {
            // Only the visible page receives the result. getFragment returns null when that
            // position's fragment was not created by this adapter's getItem, and then nothing is
            // forwarded.
            Fragment toSend = adapter.getFragment(viewPager.getCurrentItem());
            if (toSend != null) {
                toSend.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        viewDestroyed = false;
        int layout = R.layout.fragment_reception;
        UserInfo userInfo = UserInfo.getInstance(mContext);
        // When the app is not active, an empty layout is inflated instead of the pager layout.
        if (!userInfo.isAppActive()) {
            layout = R.layout.empty_layout;
        }
        return inflater.inflate(layout, parent, false);
    }

    @Override
    public void onDestroyView() {
        viewDestroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onViewAdded(View view, Bundle savedInstanceState) {
        viewPager = view.findViewById(R.id.mViewPager);
        // The host activity must be a HomeScreen, because its userInfo supplies the school code
        // for the request.
        ApiRequest.getEnquiryPurposeAndType(mContext, ((HomeScreen) mContext).userInfo.getSchoolCode(),(status, obj) -> loadEnquiryLeads(view, status, obj));
    }

    private void loadEnquiryLeads(View view, boolean status, Object obj) {
        if (status) {
            // The response may arrive after the user has left, so tabs are built only while the
            // view exists and the fragment is neither removed nor detached.
            if (!viewDestroyed && !isRemoving() && !isDetached()) {
                try {
                    JSONObject response = new JSONObject((String) obj);
                    JSONObject leads = response.getJSONObject("enquiryLeads");
                    int j = 0;
                    ArrayList<KeyValue> enquiryLeads = new ArrayList<>();
                    // Leads are keyed by their 1-based position
                    while (j < leads.length()) {
                        // "" + ++j increments j before String.valueOf(j) is evaluated, so the key
                        // and the lookup use the same number. With three leads, keys "1", "2" and
                        // "3" are read and stored with their string values, which become the tab
                        // titles.
                        enquiryLeads.add(new KeyValue("" + ++j, leads.getString(String.valueOf(j))));
                    }
                    TabLayout tabLayout = view.findViewById(R.id.tabLayout);
                    tabLayout.setupWithViewPager(viewPager);
                    // The child fragment manager ties the page fragments to this fragment's
                    // lifecycle.
                    adapter = new FragPagerAdapter(getChildFragmentManager(), enquiryLeads);
                    viewPager.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class FragPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList leads;

        /**
         * Maps each position to the fragment created for it in getItem; getFragment reads it to
         * forward activity results.
         */
        private SparseArray fragments = new SparseArray();

        public FragPagerAdapter(FragmentManager fm, ArrayList leads) {
            // Only the visible page is resumed; neighbouring pages kept by the pager stay merely
            // started.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.leads = leads;
        }

        @Override
        public int getCount() {
            return leads.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new FragmentEnquiry();
            Bundle args = new Bundle();
            String type = ((KeyValue) leads.get(position)).key;
            // FragmentEnquiry receives the lead key, for example "2", not the title.
            args.putString("leads_type", type);
            fragment.setArguments(args);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            KeyValue keyValue = (KeyValue) leads.get(position);
            return keyValue.value;
        }

        private Fragment getFragment(int key) {
            return (Fragment) fragments.get(key);
        }
    }
}
