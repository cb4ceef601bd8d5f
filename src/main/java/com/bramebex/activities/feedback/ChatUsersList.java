package com.bramebex.activities.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.R;
import com.bramebex.adapters.ChatUsersAdapter;
import com.bramebex.common.SpecificationInfo;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.models.ChatUser;
import com.bramebex.models.Specification;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.DividerItemDecoration;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

/**
 * Lists chat users of one type, taken from the "type" argument, with a class-section filter in a
 * bottom sheet and pull-to-refresh. onViewCreated stores the root view, creates the presenter,
 * wires the views and then refreshes. That order matters, because onRefresh uses both the
 * presenter and refreshLayout. ChatUserPresenter fills the users list and notifies the adapter
 * that this fragment owns. Picking a filter clears the list and reloads it with the chosen
 * class-section id. Pressing create or opening a reply starts another screen for a result, and an
 * OK result with code 2225 or 2226 triggers a reload.
 */
public class ChatUsersList extends BaseHomeFragment implements ChatUserView, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Holds the class-section choices shown in the sheet; once they are loaded, an "all classes"
     * entry is inserted at index 0.
     */
    private ArrayList specifications = new ArrayList<>();
    /**
     * Null means no filter, and getClassSectionId then sends 0.
     */
    private Specification selectedSpecification;
    private TextView filterView;
    /**
     * Starts at 0 to match the "all classes" entry, so choosing that entry first does nothing.
     */
    private int selectedIndex = 0;
    private BottomSheetDialog sheetDialog;
    private View rootView;
    private LinearLayout emptyView;
    private ArrayList users = new ArrayList<>();
    private ChatUsersAdapter adapter;
    private ChatUserPresenter presenter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Builds the entry with class_id -1 and inserts it at the front so it becomes position 0 in
     * the sheet.
     */
    private void addAllClassSpecification() {
        Specification item = new Specification();
        item.setClass_id(-1);
        item.setClass_name(getString(R.string.all_class));
        specifications.add(0, item);
    }

    /**
     * Undoes the dimming from the create button's click handler.
     */
    private static void restoreView(View view) {
        view.setClickable(true);
        view.setAlpha(1.0f);
    }

    private void onSpecificationSelected(AdapterView<?> parent, View view, int position, long id) {
        if (sheetDialog != null && sheetDialog.isShowing()) sheetDialog.dismiss();
        // Choosing the row that is already selected only closes the sheet and does not reload.
        if (selectedIndex != position) {
            selectedIndex = position;
            selectedSpecification = (Specification) specifications.get(position);
            // The label is set from the chosen item before the "all" check, so the filter text
            // still shows the "all" entry when the filter is cleared.
            filterView.setText(selectedSpecification.toString());
            if (selectedSpecification.getClass_section_id() == -1) selectedSpecification = null;
            // The list is cleared before the reload so rows from the previous filter do not stay
            // visible while loading.
            users.clear();
            adapter.notifyDataSetChanged();
            onRefresh();
        }
    }

    private void initViews() {
        RecyclerView mUpdates = rootView.findViewById(R.id.updates);
        mUpdates.setLayoutManager(new LinearLayoutManager(mContext));
        mUpdates.setItemAnimator(new DefaultItemAnimator());
        mUpdates.addItemDecoration(new DividerItemDecoration(mContext));
        mUpdates.setAdapter(adapter = new ChatUsersAdapter(this));

        refreshLayout = rootView.findViewById(R.id.swiperefersh);
        refreshLayout.setOnRefreshListener(this);

        emptyView = rootView.findViewById(R.id.llEmptyView);
        ImageView mCreate = rootView.findViewById(R.id.ivCreate);
        mCreate.setVisibility(View.VISIBLE);
        // The button is disabled and dimmed for 150 ms before being restored, which guards against
        // a double tap starting two screens.
        mCreate.setOnClickListener(view -> {
            view.setClickable(false);
            view.setAlpha(0.5f);
            view.postDelayed(() -> restoreView(view), 150);
            startActivityForResult(new Intent(mContext, SelectParent.class)
                    .putExtra("type", getType()), 2226);
        });
        EduTextView mNoRecord = rootView.findViewById(R.id.tvNoRecord);
        mNoRecord.setText(R.string.user_list_not_found);

        filterView = rootView.findViewById(R.id.tvFilter);
        filterView.setText(R.string.all_class);
        filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.filter_icon, 0);

        UserInfo userInfo = UserInfo.getInstance(mContext);
        // The section list comes from the shared SpecificationInfo instance; the server is only
        // asked when that list is empty.
        SpecificationInfo info = SpecificationInfo.getInstance("[]");
        specifications.addAll(info.getSpecifications());
        if (specifications.size() < 1) {
            ApiRequest.getClassSections(mContext, userInfo.getSchoolCode(), 1000,
                    new ApiRequest.ApiRequestListener() {
                        @Override
                        public void result(boolean success, Object data) {
                            // The response is dropped when isViewDestroyed is set, so the fragment
                            // does not touch views that no longer exist.
                            if (isViewDestroyed) return;
                            if (success) {
                                // The shared instance is replaced with one built from the
                                // response, so later screens can reuse the fetched sections.
                                SpecificationInfo.clearInstance();
                                SpecificationInfo info = SpecificationInfo.getInstance((String) data);
                                ChatUsersList.getSpecifications(ChatUsersList.this).addAll(info.getSpecifications());
                                // On this path the "all" entry is added only after a successful
                                // fetch; a failed fetch leaves the list empty.
                                ChatUsersList.onSpecificationsLoaded(ChatUsersList.this);
                            }
                        }
                    });
        } else addAllClassSpecification();

        filterView.setVisibility(View.VISIBLE);
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpecificationSheet();
            }
        });
    }

    @Override
    public int getType() {
        // Requires the "type" argument that BaseFeedback sets (5 or 16); without arguments this
        // throws.
        return getArguments().getInt("type");
    }

    @Override
    public void showLoading() {
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public int getClassSectionId() {
        // With no filter, 0 is sent as the class-section id.
        if (selectedSpecification == null) return 0;
        return selectedSpecification.getClass_section_id();
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    @Override
    public UserInfo getUserInfo() {
        return UserInfo.getInstance(mContext);
    }

    @Override
    public ArrayList getUsers() {
        return users;
    }

    /**
     * An OK result for the reply (2225) or create (2226) request reloads this list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2225 || requestCode == 2226) {
            if (resultCode == Activity.RESULT_OK)
                onRefresh();
        }
    }

    /**
     * Inflate the layout for this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_updates, container, false);
    }

    @Override
    public void onDestroyView() {
        // Detaching makes later responses return early instead of touching destroyed views.
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Offline, the spinner is stopped and a snackbar is shown instead; online, loadUsers
        // ignores the call if a request is already running.
        if (Connectivity.isConnected(mContext)) {
            refreshLayout.setRefreshing(true);
            presenter.loadUsers();
        } else {
            refreshLayout.setRefreshing(false);
            AppToast.showSnackbarResId(rootView, R.string.internet);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        presenter = new ChatUserPresenter(this);
        initViews();
        onRefresh();
    }

    @Override
    public ChatUsersAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }

    public void showSpecificationSheet() {
        // Returns while a sheet is already showing; otherwise each call builds a new dialog.
        if (sheetDialog != null && sheetDialog.isShowing()) return;
        View layout = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);
        ListView mBottomList = layout.findViewById(R.id.mBottomList);
        // ArrayAdapter shows each Specification through its toString, the same text that is placed
        // in the filter label.
        mBottomList.setAdapter(new ArrayAdapter(mContext, R.layout.bottomsheet_list_row, specifications));
        EduTextView cancel = layout.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ChatUsersList.getSheetDialog(ChatUsersList.this) != null &&
                        ChatUsersList.getSheetDialog(ChatUsersList.this).isShowing())
                    ChatUsersList.getSheetDialog(ChatUsersList.this).dismiss();
            }
        });
        mBottomList.setOnItemClickListener((adapterView, view, position, id) -> onSpecificationSelected(adapterView, view, position, id));

        sheetDialog = new BottomSheetDialog(mContext);
        sheetDialog.setContentView(layout);
        sheetDialog.show();

    }

    /**
     * These static accessors give the anonymous listeners reach to instance state.
     */
    static ArrayList getSpecifications(ChatUsersList chatUsersList) {
        return chatUsersList.specifications;
    }

    static BottomSheetDialog getSheetDialog(ChatUsersList chatUsersList) {
        return chatUsersList.sheetDialog;
    }

    static void onSpecificationsLoaded(ChatUsersList chatUsersList) {
        chatUsersList.addAllClassSpecification();
    }

    @Override
    public void startReply(ChatUser user) {
        // Started through the host activity with code 2225 and the selected ChatUser as the
        // "ChatUser" extra.
        getActivity().startActivityForResult(new Intent(mContext, ReplyFeedback.class)
                .putExtra("ChatUser", user), 2225);
    }
}
