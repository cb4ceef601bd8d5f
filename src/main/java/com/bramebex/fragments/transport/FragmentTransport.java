/*
 * Drives a transport attendance screen. On view creation it asks the presenter for routes, makes
 * the first route current and then has the presenter load users into the shared `studentUsers` and
 * `staffUsers` lists, which the list pages read as the same objects. A pager shows student and
 * staff pages, with a tracking page first when the role id is 12. Every created or restored page
 * is kept in `fragments`, so `clear` and `updateView` can reach the list pages. Popup menus on the
 * route text and the pickup/drop text change `route` or `pickType` and reload users, and the
 * search icon opens a bottom sheet that filters a copy of the current tab's list.
 */
package com.bramebex.fragments.transport;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bramebex.R;
import com.bramebex.adapters.TransportAttendanceAdapter;
import com.bramebex.customViews.EduTextView;
import com.bramebex.font.CustomTypeFace;
import com.bramebex.fragments.transport.impl.TransportAttendancePresenter;
import com.bramebex.models.Route;
import com.bramebex.models.TransportUser;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppToast;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Locale;

public class FragmentTransport extends Fragment implements TransportAttendanceView {

    /**
     * 1 means pickup and 2 means drop. Only `onPickTypeSelected` changes it, and the presenter
     * reads it through `getPickupDropStatus`.
     */
    public int pickType = 1;
    public UserInfo userInfo;
    /**
     * The list pages take this same list object as their `users` field, so what the presenter
     * loads here, or what `clear` removes, shows up there after a notify.
     */
    public ArrayList<TransportUser> studentUsers = new ArrayList<>();
    public ArrayList<TransportUser> staffUsers = new ArrayList<>();
    protected TransportAttendancePresenter presenter;
    ViewPager viewPager;
    /**
     * Set in `onDestroy` so that attendance callbacks from a search sheet that arrive late skip
     * `updateView`.
     */
    private boolean destroyed;
    private Route route;
    private TextView routeText;
    private TabLayout tabLayout;
    /**
     * Indexed by pager position. The order must match `getItem`: tracking first when the role id
     * is 12, then student, then staff.
     */
    private final ArrayList<String> pageTitles = new ArrayList<>();
    /**
     * Pages that are currently live. They are added in `getItem` and `instantiateItem`, removed in
     * `destroyItem`, and the list is emptied in `onDestroyView`.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Callback for the first `loadRoutes`. On success the data is read as a route list, its first
     * entry becomes the current route, and users are loaded for it. On failure only the spinner is
     * hidden and `route` stays null.
     */
    private void onRouteLoaded(boolean success, @Nullable Object data) {
        if (success) {
            route = ((ArrayList<Route>) data).get(0);
            routeText.setText(route.toString());
            refreshData();
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public ArrayList<TransportUser> getStudentList() {
        return studentUsers;
    }

    @Override
    public ArrayList<TransportUser> getStaffList() {
        return staffUsers;
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        swipeRefresh.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Empties both shared lists first, then has each list page notify its adapter so the rows
     * disappear. The tracking page is left as it is.
     */
    @Override
    public void clear() {
        studentUsers.clear();
        staffUsers.clear();
        for (Fragment fragment : fragments) {
            if (fragment instanceof FragmentTransportUsersList) {
                ((FragmentTransportUsersList) fragment).clear();
            }
        }
    }

    @Override
    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public Activity getActivity2() {
        return getActivity();
    }

    @Override
    public int getPickupDropStatus() {
        return pickType;
    }

    @Override
    public Route getRoute() {
        return route;
    }

    /**
     * Each list page recomputes its empty view and status counts from the shared lists. Tracking
     * pages are skipped.
     */
    @Override
    public void updateView() {
        for (Fragment fragment : fragments) {
            if (fragment instanceof FragmentTransportUsersList) {
                ((FragmentTransportUsersList) fragment).refreshList();
            }
        }
    }

    /**
     * When online, the presenter reloads users. When offline, the swipe spinner is stopped and the
     * pages are redrawn with the data already held, then a toast is shown.
     */
    public void refreshData() {
        if (Connectivity.isConnected(getContext())) {
            presenter.loadUsers();
        } else {
            swipeRefresh.setRefreshing(false);
            updateView();
            AppToast.showToastStringResOnUiThread(getContext(), R.string.internet);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transport_attendance, container, false);
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    /**
     * The presenter is detached and the page list forgotten. If the view is rebuilt, the pager
     * re-creates or restores the pages, and `instantiateItem` adds them back.
     */
    @Override
    public void onDestroyView() {
        presenter.detachView();
        fragments.clear();
        super.onDestroyView();
    }

    /**
     * A page restored by the pager is attached before its view is made, so it gets its host here.
     */
    @Override
    public void onAttachFragment(@NonNull Fragment child) {
        super.onAttachFragment(child);
        if (child instanceof FragmentTracking) {
            ((FragmentTracking) child).setAttendanceView(this);
        } else if (child instanceof FragmentTransportUsersList) {
            ((FragmentTransportUsersList) child).setAttendanceHost(this);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters here. The presenter exists before any page can ask for it.
        // `pageTitles` is filled before `setGUI`, because `setupWithViewPager` reads
        // `getPageTitle`. Routes load last, after `routeText` and `progressBar` are bound for
        // `onRouteLoaded`.
        userInfo = UserInfo.getInstance(getContext());
        presenter = new TransportAttendancePresenter(this);
        // The tracking title comes first only for role id 12, which matches `getCount` returning 3
        // and `getItem` placing `FragmentTracking` at position 0.
        if (userInfo.getRoleId() == 12) {
            pageTitles.add(getString(R.string.trecking).toUpperCase(Locale.ENGLISH));
        }
        pageTitles.add(getString(R.string.student).toUpperCase(Locale.ENGLISH));
        pageTitles.add(getString(R.string.staff).toUpperCase(Locale.ENGLISH));
        setGUI(view);
        presenter.loadRoutes(this::onRouteLoaded);
    }

    /**
     * Builds a popup anchored to the route text with one item per `route_code`. A failed load
     * shows nothing.
     */
    private void showRouteMenu(boolean success, @Nullable Object data) {
        if (success) {
            final ArrayList<Route> routes = ((ArrayList<Route>) data);
            PopupMenu popupMenu = new PopupMenu(getActivity(), routeText);
            for (Route route : routes) {
                popupMenu.getMenu().add(route.route_code);
            }
            popupMenu.setOnMenuItemClickListener(item -> onRouteSelected(routes, item));
            popupMenu.show();
        }
    }

    /**
     * Returns false and does nothing when the current text is tapped again. Otherwise the route
     * whose code matches the title, ignoring case, becomes current, and data is refreshed. For
     * example, with "R1" shown, picking "R2" sets `route` to the R2 object and reloads. If no code
     * matches, `route` keeps its old value.
     */
    private boolean onRouteSelected(@NonNull ArrayList<Route> routes, MenuItem item) {
        if (!routeText.getText().equals(item.getTitle())) {
            routeText.setText(item.getTitle());
            for (Route route : routes) {
                if (route.route_code.equalsIgnoreCase(routeText.getText().toString())) {
                    this.route = route;
                    break;
                }
            }
            refreshData();
            return true;
        }
        return false;
    }

    /**
     * A title of "Drop" gives 2 and any other title, so "Pickup", gives 1. Users are then reloaded
     * through the presenter directly, without the connectivity check that `refreshData` makes.
     */
    private boolean onPickTypeSelected(TextView tvPickType, @NonNull MenuItem item) {
        if (!tvPickType.getText().equals(item.getTitle())) {
            tvPickType.setText(item.getTitle());
            pickType = (item.getTitle().toString().equalsIgnoreCase("drop")) ? 2 : 1;
            presenter.loadUsers();
            return true;
        }
        return false;
    }

    private void showPickTypeMenu(TextView tvPickType, View v) {
        AppCompactUtils.disableTemporarily(v);
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        popupMenu.getMenu().add("Pickup");
        popupMenu.getMenu().add("Drop");
        popupMenu.setOnMenuItemClickListener(item -> onPickTypeSelected(tvPickType, item));
        popupMenu.show();
    }

    private void setGUI(View view) {
        // The search icon is looked up in the activity's views, not in this fragment's layout. It
        // starts hidden for role id 12 because the tracking page comes first.
        ImageView search = requireActivity().findViewById(R.id.ivSearch);
        search.setVisibility((userInfo.getRoleId() == 12) ? View.GONE : View.VISIBLE);
        progressBar = view.findViewById(R.id.mBar);
        routeText = view.findViewById(R.id.tvRoute);
        tabLayout = view.findViewById(R.id.aTabLayout);
        swipeRefresh = view.findViewById(R.id.mSwipeLayout);
        viewPager = view.findViewById(R.id.mPager);
        viewPager.setCurrentItem(0);
        // A limit of 2 keeps every page alive (there are at most 3, and from position 0 the
        // neighbours 1 and 2 are both in range). That way `fragments` always holds both list pages
        // for `updateView`.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new PagerAdapter(getChildFragmentManager()));
        // `setupWithViewPager` rebuilds the tabs from the page titles, so the custom tab views are
        // installed afterwards, in the `updateTabViews` call below.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Restyles every tab, then hides search only on the tracking page, which is
                // position 0 when there are 3 pages.
                updateTabViews();
                if (viewPager.getAdapter().getCount() == 3 && viewPager.getCurrentItem() == 0)
                    search.setVisibility(View.GONE);
                else
                    search.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        updateTabViews();
        TextView tvPickType = view.findViewById(R.id.tvPickType);
        tvPickType.setOnClickListener(v -> showPickTypeMenu(tvPickType, v));
        search.setOnClickListener(this::onSearchClick);
        routeText.setOnClickListener(this::onRouteClick);
        swipeRefresh.setOnRefreshListener(this::onRefresh);
    }

    private void onSearchClick(View view) {
        AppCompactUtils.disableTemporarily(view);
        showSearchSheet();
    }

    private void onRouteClick(View view) {
        // The route menu needs the network, so when offline only a toast is shown and the click is
        // not disabled.
        if (!Connectivity.isConnected(requireContext())) {
            AppToast.showToastStringResOnUiThread(requireContext(), R.string.internet);
            return;
        }
        AppCompactUtils.disableTemporarily(view);
        loadRouteMenu();
    }

    private void onRefresh() {
        refreshData();
    }

    private void showSearchSheet() {
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), R.style.AppTheme);
        dialog.setContentView(R.layout.search_bottom_sheet
        );
        // Stretches the sheet's root to the full screen height.
        dialog.findViewById(R.id.root).getLayoutParams().height = getResources().getDisplayMetrics().heightPixels;
        dialog.findViewById(R.id.ivBack).setOnClickListener(v -> dismissSheet(dialog, v));
        // Student list while the student tab is showing, staff list otherwise
        ArrayList<TransportUser> filteredList = new ArrayList<>(((viewPager.getAdapter().getCount() == 3 && viewPager.getCurrentItem() == 1)
                || viewPager.getCurrentItem() == 0) ? getStudentList()
                : getStaffList());
        // The condition above picks students at position 1 of 3 pages or at position 0 of either
        // count. With 2 pages, position 1 gives staff.
        RecyclerView mRecyclerView = dialog.findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Passing `onAttendanceUpdated` means that marking attendance inside the sheet also
        // refreshes the pages behind it.
        final TransportAttendanceAdapter adapter = new TransportAttendanceAdapter(getChildFragmentManager(), filteredList, presenter, this::onAttendanceUpdated);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);
        dialog.setOnShowListener(dialogInterface -> configureSheet(dialog, dialogInterface));
        EditText edtSearch = dialog.findViewById(R.id.edtSearch);
        // A snapshot taken when the sheet opens. Every search filters from it, so deleting
        // characters brings matches back, but changes made to the shared list while the sheet is
        // open do not appear.
        ArrayList<TransportUser> preFilteredList = new ArrayList<>(filteredList);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A query that is blank or only whitespace shows the whole snapshot. Otherwise a
                // user matches when the first name, last name or admission number starts with the
                // trimmed query, ignoring case. For example, "ra" keeps "Ravi" and admission
                // "RA12" but drops "Arun". An exception in the loop is printed, and the matches
                // gathered so far are shown.
                if (TextUtils.isEmpty(edtSearch.getText().toString().trim())) {
                    adapter.updateUsers(preFilteredList);
                } else {
                    ArrayList<TransportUser> tempUsers = new ArrayList<>();
                    try {
                        for (TransportUser user : preFilteredList) {
                            if ((!user.first_name.toLowerCase().startsWith(edtSearch.getText().toString().trim().toLowerCase())
                                    && !user.last_name.toLowerCase().startsWith(edtSearch.getText().toString().trim().toLowerCase())
                                    && !user.admission_no.toLowerCase().startsWith(edtSearch.getText().toString().trim().toLowerCase()))) {
                                continue;
                            } else {
                                tempUsers.add(user);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adapter.updateUsers(tempUsers);
                }
            }
        });
        dialog.show();
    }

    /**
     * Updates are ignored once the fragment has been destroyed.
     */
    private void onAttendanceUpdated(boolean success, @Nullable Object data) {
        if (!destroyed)
            updateView();
    }

    /**
     * On show, the sheet opens fully expanded with zero peek height and is not hideable. If it
     * still reaches the hidden or collapsed state, the dialog is dismissed rather than left half
     * open.
     */
    private void configureSheet(BottomSheetDialog dialog, DialogInterface dialogInterface) {
        FrameLayout bottomSheet =
                (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
        // gets the bottom sheet behavior
        if (bottomSheet != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

            // modifies the state
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setPeekHeight(0);
            behavior.setHideable(false);

            // sets the bottom sheet callback
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View view, int i) {
                    if (i == BottomSheetBehavior.STATE_HIDDEN
                            || i == BottomSheetBehavior.STATE_COLLAPSED) {
                        dialog.dismiss();
                    }
                }

                // called when the bottom sheet changes its sliding progress
                @Override
                public void onSlide(View view, float v) {

                }
            });

        }
    }

    /**
     * The back button is made unclickable before dismissing, so a second tap does nothing more.
     */
    private static void dismissSheet(BottomSheetDialog dialog, View v) {
        v.setClickable(false);
        dialog.dismiss();
    }

    @Override
    public TransportAttendancePresenter getPresenter() {
        return presenter;
    }

    /**
     * Replaces each tab's view with a new `EduTextView` on every call. The selected tab is bold
     * and black, the others regular and grey.
     */
    private void updateTabViews() {
        final int selected = tabLayout.getSelectedTabPosition();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            TextView textView = new EduTextView(requireContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.size_13_dot_33));
            if (i == selected) {
                textView.setTypeface(CustomTypeFace.getInstance(requireContext()).boldTypeface);
                textView.setTextColor(Color.BLACK);
            } else {
                textView.setTypeface(CustomTypeFace.getInstance(requireContext()).regularTypeface);
                textView.setTextColor(Color.parseColor("#999999"));
            }
            textView.setText(tab.getText());
            tab.setCustomView(textView);
        }
    }

    /**
     * Routes are fetched again on each click, so the menu reflects the server rather than the list
     * loaded at start.
     */
    public void loadRouteMenu() {
        presenter.loadRoutes(this::showRouteMenu);
    }

    /**
     * Only the visible page is resumed. The others, though kept alive by the offscreen limit, stay
     * started.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        /**
         * Role id 12 puts tracking at position 0. Every other position gets a list page whose "id"
         * is 0 for students and 1 for staff, shifted down by one when there are 3 pages. For
         * example, with 3 pages position 2 gives id 1, and with 2 pages position 0 gives id 0.
         */
        @NonNull
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (userInfo.getRoleId() == 12 && position == 0) {
                fragment = new FragmentTracking();
                ((FragmentTracking) fragment).setAttendanceView(FragmentTransport.this);
            } else {
                fragment = new FragmentTransportUsersList();
                Bundle bundle = new Bundle();
                bundle.putInt("id", getCount() == 3 ? position - 1 : position);
                fragment.setArguments(bundle);
                ((FragmentTransportUsersList) fragment).setAttendanceHost(FragmentTransport.this);
            }
            fragments.add(fragment);
            return fragment;
        }

        /**
         * Pages restored from saved state come back without `getItem`, so they are recorded here.
         * The `contains` check avoids adding twice a page that `getItem` just added.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (!fragments.contains(fragment)) {
                fragments.add(fragment);
            }
            return fragment;
        }

        /**
         * Removing the page here stops `clear` and `updateView` from reaching a page that is being
         * dropped.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            fragments.remove(object);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return userInfo.getRoleId() == 12 ? 3 : 2;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }
    }
}
