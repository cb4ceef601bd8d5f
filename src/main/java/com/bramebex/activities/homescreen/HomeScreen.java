/*
 * Hosts one fragment at a time in homeContainer. The landing grid, the drawer list and tapped
 * notifications all switch it through onMenuItemClick, which asks the HomePresenter for the
 * fragment. The presenter shares drawerItems and menuItems by reference and calls back to refresh
 * the drawer, the user header and the progress bar. App-wide LiveData drives the notification
 * badge and a full rebuild when the app's active state changes. onCreate also starts the update
 * check and the rating prompt.
 */
package com.bramebex.activities.homescreen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.activities.activity_details.ActivityDetailsScreen;
import com.bramebex.activities.addenquiry.AddEnquiry;
import com.bramebex.activities.addenquiry.AddHoEnquiry;
import com.bramebex.activities.homescreen.impl.HomePresenter;
import com.bramebex.activities.homescreen.impl.HomePresenterImpl;
import com.bramebex.activities.homescreen.impl.HomeView;
import com.bramebex.activities.updation.UpdateActivity;
import com.bramebex.adapters.SideNavAdapter;
import com.bramebex.adapters.SiblingAdapter;
import com.bramebex.common.EduApplication;
import com.bramebex.common.JSONParsing;
import com.bramebex.common.StudentInfo;
import com.bramebex.customViews.fabmenu.FloatingActionMenu;
import com.bramebex.databinding.HeaderBinding;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.fragments.notification.NotificationBottomSheetDialog;
import com.bramebex.fragments.transport.service.LocationService;
import com.bramebex.fragments.visitor.FragmentVisitorList;
import com.bramebex.models.ActivityLog;
import com.bramebex.models.EduMenuItem;
import com.bramebex.models.Session;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.NetWorkCall;
import com.bramebex.networkOperations.NetworkRequest;
import com.bramebex.notification.BirthdayReceiver;
import com.bramebex.notification.FCMUtils;
import com.bramebex.utils.ImageUtils;
import com.bramebex.utils.OnMenuItemClickListener;
import com.bramebex.utils.SessionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's home: the landing grid of the school's menus, the drawer with the account
 * entries, the selected menu's screen, and the header with the notifications badge.
 */
public class HomeScreen extends BaseActivity implements HomeView, OnMenuItemClickListener {

    /**
     * The landing grid's items, also searched by id in onMenuItemClick and handed out through
     * getDrawerItems.
     */
    private final ArrayList<EduMenuItem> drawerItems = new ArrayList<>();
    /**
     * The drawer list's items, indexed by position in setSelectedItem and handed out through
     * getMenuItems.
     */
    private final ArrayList<EduMenuItem> menuItems = new ArrayList<>();
    private HomePresenter presenter;
    private HeaderBinding header;
    private DrawerLayout drawerLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionMenu fabMenu;
    private View addButton;
    private SideNavAdapter sideNavAdapter;
    /**
     * Kept so back returns to this same instance and can tell it apart from menu screens.
     */
    private FragmentLanding landing;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        header = HeaderBinding.bind(findViewById(R.id.toolbar));
        setSupportActionBar(header.toolbar);
        header.toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        drawerLayout = findViewById(R.id.drawerLayout);
        // The toolbar's navigation icon opens the drawer, and closing the drawer hides the header
        // progress.
        header.toolbar.setNavigationOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                hideProgress();
            }
        });
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        fabMenu = findViewById(R.id.menu);
        addButton = findViewById(R.id.fabAdd);

        RecyclerView sideNav = findViewById(R.id.rvSideNav);
        sideNav.setLayoutManager(new LinearLayoutManager(this));
        sideNavAdapter = new SideNavAdapter(this);
        sideNav.setAdapter(sideNavAdapter);

        presenter = new HomePresenterImpl(this);
        // Stops building the screen when the activity is already finishing at this point, so
        // nothing below runs.
        if (isFinishing()) {
            return;
        }
        // The About us entry, id 1005, goes in just before the drawer list's last entry.
        EduMenuItem about = new EduMenuItem();
        about.id = 1005;
        about.setName(getString(R.string.about_us));
        about.setIcon(R.drawable.icn_imp_info);
        menuItems.add(menuItems.size() - 1, about);

        header.flNotification.setVisibility(View.VISIBLE);
        header.flNotification.setOnClickListener(v -> new NotificationBottomSheetDialog().show(getSupportFragmentManager(), "notifications"));
        findViewById(R.id.tvSession).setOnClickListener(this::showSessions);
        // Role 5, labelled parent in updateUserInfo, also gets the sibling list, the vehicle
        // details and the birthday alarm.
        if (userInfo.getRoleId() == 5) {
            RecyclerView siblings = findViewById(R.id.rvSiblings);
            siblings.setVisibility(View.VISIBLE);
            siblings.setLayoutManager(new LinearLayoutManager(this));
            siblings.setAdapter(new SiblingAdapter(this));
            presenter.loadVehicleDetails();
            BirthdayReceiver.scheduleBirthdayAlarm(this, true);
        }
        presenter.init();

        // The landing is shown first, so a notification opened next replaces it and back returns
        // to it.
        landing = new FragmentLanding();
        landing.setOnMenuItemClickListener(this);
        landing.setHomePageItems(drawerItems);
        showFragment(landing);
        openNotifiedMenu(getIntent());

        EduApplication application = (EduApplication) getApplication();
        // The switch that turns the app's features on: the screens are rebuilt once it changes.
        boolean activeAtStart = userInfo.isAppActive();
        // LiveData delivers its current value on observe. recreate runs only when the stored
        // active flag differs from the one read at start, so repeated or unchanged values do
        // nothing.
        application.stateLiveData.observe(this, active -> {
            if (userInfo.isAppActive() != activeAtStart) recreate();
        });
        // Each new notification refreshes the badge, as does onResume.
        application.getLiveData().observe(this, notification -> updateBadge());
        // Asks for a required update; the answer comes to onUpdateChecked.
        ApiRequest.checkUpdate(this, userInfo, this::onUpdateChecked);
        askRating();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A notification tapped while this screen already runs arrives here instead of in
        // onCreate.
        openNotifiedMenu(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateBadge();
    }

    /**
     * A tapped notification opens the menu of its type, when the user has that menu, and the post
     * it names (activity_id) over it.
     */
    private void openNotifiedMenu(Intent intent) {
        int type = intent.getIntExtra("type", 0);
        // Needs both the isNotification flag and a menu the user has; for a type outside the
        // user's menus, neither the menu nor the post opens.
        if (intent.getBooleanExtra("isNotification", false) && presenter.hasMenuId(type)) {
            EduMenuItem item = new EduMenuItem();
            item.id = type;
            onMenuItemClick(item);
            String activityId = intent.getStringExtra("activity_id");
            // Only a non-empty, all-digit id is put into the request: "123" opens the post, "12a"
            // or an empty value opens nothing.
            if (!TextUtils.isEmpty(activityId) && TextUtils.isDigitsOnly(activityId)) {
                openNotifiedPost(activityId);
            }
        }
    }

    /**
     * The post is fetched from the feed by its id and opens in its details screen, read.
     */
    private void openNotifiedPost(String activityId) {
        new NetworkRequest(this, new NetWorkCall() {
            @Override
            public void onSuccess(Object response) {
                try {
                    // Only the first post of activity_lists opens, labelled with chat_label or
                    // "Chat". The answer may come after the screen closed, hence the isFinishing
                    // check.
                    JSONObject result = new JSONObject((String) response).getJSONObject("result");
                    JSONArray posts = result.getJSONArray("activity_lists");
                    if (posts.length() > 0 && !isFinishing()) {
                        ActivityLog log = JSONParsing.parseActivityLog(posts.getJSONObject(0));
                        log.chat_label = result.optString("chat_label", "Chat");
                        startActivity(new Intent(HomeScreen.this, ActivityDetailsScreen.class).putExtra("almanac", (Serializable) log));
                        // The post is marked read after its screen was started.
                        ApiRequest.updateReadStatus(HomeScreen.this, userInfo, log.id);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
            }

            @Override
            public void onComplete() {
            }
        }).execute("activity?session_id=" + userInfo.getSessionId() + "&activity_id=" + activityId, userInfo.getSchoolCode(),
                new FormBody.Builder().build(), true, NetworkRequest.ServerUrl.APP1);
    }

    private void onUpdateChecked(boolean success, Object response) {
        if (!success || isFinishing()) return;
        try {
            JSONObject result = new JSONObject((String) response).getJSONObject("result");
            // error_code above 0 opens the update screen with the server's texts, image and link,
            // while 0 or no code leaves the user here. Failed or malformed answers are ignored.
            if (result.optInt("error_code", 0) > 0) {
                startActivity(new Intent(this, UpdateActivity.class)
                        .putExtra("error_code", result.getInt("error_code"))
                        .putExtra("title", result.optString("title"))
                        .putExtra("message", result.optString("message"))
                        .putExtra("IMAGE_PATH", result.optString("IMAGE_PATH"))
                        .putExtra("url", result.optString("url")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A week after sign-in, and a week after each "later", the user is asked to rate the app.
     */
    private void askRating() {
        // Example: a timestamp 3 days old is under 7 days, so nothing shows; after 8 days the
        // dialog appears. Later restarts the week from now, No thanks stops it for good, and Rate
        // us goes through onSessionChanged, which stops it too.
        if (userInfo.isAskRatingDisabled()
                || System.currentTimeMillis() - userInfo.getAskRatingTimestamp() < TimeUnit.DAYS.toMillis(7)) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.rate_us)
                .setMessage(R.string.rate_us_message)
                .setPositiveButton(R.string.rate_us, (dialog, which) -> onSessionChanged())
                .setNeutralButton(R.string.later, (dialog, which) -> userInfo.setAskRatingTimestamp(System.currentTimeMillis()))
                .setNegativeButton(R.string.no_thanks, (dialog, which) -> userInfo.disableAskRating())
                .show();
    }

    private void showFragment(Fragment fragment) {
        // Each switch resets the floating menu, the add button and pull-to-refresh. A screen that
        // needs them turns them on again through setFabVisibility, setIsPost, onTypeSelected or
        // setRefreshEnabled.
        closeFabMenu();
        setFabVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        setRefreshEnabled(true);
        // No back stack entry is added; back is handled in onBackPressed.
        getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, fragment).commit();
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.homeContainer);
    }

    private void onRefresh() {
        // The spinner stops at once. A BaseHomeFragment reloads its own list, and other fragments
        // ignore the pull.
        swipeRefreshLayout.setRefreshing(false);
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseHomeFragment) {
            ((BaseHomeFragment) fragment).refreshDataList();
        }
    }

    private void showSessions(View view) {
        ArrayList<Session> sessions = SessionUtils.getInstance(userInfo.getSessions()).getSessions();
        String[] names = new String[sessions.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = sessions.get(i).name;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_session)
                .setItems(names, (dialog, which) -> {
                    // Picking the current session does nothing; any other session goes to the
                    // presenter with the drawer's progress bar.
                    if (sessions.get(which).id != userInfo.getSessionId()) {
                        presenter.changeSession(sessions.get(which), findViewById(R.id.pbDrawer));
                    }
                })
                .show();
    }

    @Override
    public void onMenuItemClick(EduMenuItem menuItem) {
        // A bare item, as built for a notification, is swapped for the landing item with the same
        // id so its name shows in the header. With duplicate ids the last one wins.
        for (EduMenuItem item : drawerItems) {
            if (item.id == menuItem.id) {
                menuItem = item;
            }
        }
        header.tvHeader.setText(menuItem.getName());
        showFragment(presenter.getFragment(menuItem));
    }

    @Override
    public void setSelectedItem(int position) {
        // position indexes menuItems, the drawer list, and the drawer closes after the switch.
        onMenuItemClick(menuItems.get(position));
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void updateUserInfo() {
        TextView name = findViewById(R.id.tvUserName);
        TextView role = findViewById(R.id.tvUserRole);
        ImageView avatar = findViewById(R.id.ivUserAvatar);
        String avatarUrl = userInfo.getAvatar();
        name.setText(userInfo.getName());
        role.setText(userInfo.getDesignation());
        // For role 5 the header shows the selected student's name and avatar, with the user's own
        // name after the parent label.
        if (userInfo.getRoleId() == 5) {
            name.setText(StudentInfo.getInstance(userInfo).getSelectedStudent().getName());
            role.setText(getString(R.string.parent) + ": " + userInfo.getName());
            avatarUrl = StudentInfo.getInstance(userInfo).getSelectedStudent().getAvatar();
        }
        ((TextView) findViewById(R.id.tvSchoolName)).setText(userInfo.getSchoolName());
        Session session = SessionUtils.getInstance(userInfo.getSessions()).getSession(userInfo.getSessionId());
        ((TextView) findViewById(R.id.tvSession)).setText(session == null ? "" : session.name);
        ImageUtils.loadProfileImage(avatar, avatarUrl);
        ImageUtils.loadProfileImage(header.ivAvatar, avatarUrl);
    }

    @Override
    public void refreshMenu() {
        sideNavAdapter.notifyDataSetChanged();
    }

    @Override
    public void logout(View v) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.logout)
                .setMessage(R.string.do_you_want_to_logout)
                .setPositiveButton(R.string.logout, (dialog, which) -> presenter.logout(v))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onLogoutSuccess() {
        // Everything tied to the user is stopped while userInfo still holds their data. The
        // vehicle topic is read here, and appLogout then clears the stored user.
        stopLocationService();
        FCMUtils.unsubscribeFromTopic(userInfo.getVehicleTopic());
        BirthdayReceiver.cancelBirthdayAlarm(this);
        userInfo.setNotificationCount(0);
        appLogout();
    }

    @Override
    public void notifyDataChanged() {
        sideNavAdapter.notifyDataSetChanged();
        updateUserInfo();
    }

    @Override
    public void hideProgress() {
        header.mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        header.mProgressBar.setVisibility(View.VISIBLE);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public ArrayList getDrawerItems() {
        return drawerItems;
    }

    @Override
    public ArrayList getMenuItems() {
        return menuItems;
    }

    @Override
    public HomeScreen getActivity() {
        return this;
    }

    /**
     * The drawer's "Rate Us": the app's page in the store.
     */
    @Override
    public void onSessionChanged() {
        userInfo.disableAskRating();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    public void setFabVisibility(int visibility) {
        fabMenu.setVisibility(visibility);
    }

    public void closeFabMenu() {
        fabMenu.close();
    }

    public void setRefreshEnabled(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }

    public void updateBadge() {
        header.ivRedBadge.setVisibility(userInfo.getNotificationCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public void stopLocationService() {
        stopService(new Intent(this, LocationService.class));
    }

    /**
     * Reception: the add button opens a new enquiry when the server allows posting.
     */
    public void setIsPost(int isPost) {
        // Only isPost 1 shows the button, and the bool resource picks which enquiry screen opens.
        addButton.setVisibility(isPost == 1 ? View.VISIBLE : View.GONE);
        addButton.setOnClickListener(v -> startActivity(new Intent(this,
                getResources().getBoolean(R.bool.is_new_enquiry) ? AddHoEnquiry.class : AddEnquiry.class)));
    }

    /**
     * Visitors: the add button registers a visitor when the server allows posting.
     */
    public void onTypeSelected(int isPost) {
        addButton.setVisibility(isPost == 1 ? View.VISIBLE : View.GONE);
        addButton.setOnClickListener(v -> {
            // The fragment is checked at click time, since the shown screen may have changed after
            // the button was set.
            if (getCurrentFragment() instanceof FragmentVisitorList) {
                ((FragmentVisitorList) getCurrentFragment()).openAddVisitor();
            }
        });
    }

    /**
     * Screens started from here on a fragment's behalf report back to that fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // BaseActivity handles the result first, so a pick made here reaches its hooks and also
        // the shown fragment.
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getCurrentFragment();
        // Codes above 16 bits belong to the fragments' own launches, which they already received.
        if (fragment != null && (requestCode & 0xffff0000) == 0) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then returns from a menu screen to the landing with an
        // empty title, and leaves the activity only from the landing.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getCurrentFragment() != landing) {
            header.tvHeader.setText("");
            showFragment(landing);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }
}
