/*
 * Shows a searchable list of parents for a class section chosen in a bottom sheet, and starts
 * ReplyFeedback for the user tapped. onCreate either uses cached specifications or fetches class
 * sections first. Either path then builds the views and adapter and asks SelectParentPresenter to
 * load users, which fill allUsers and filteredUsers through the SelectParentView methods. Typing
 * in the search box rebuilds filteredUsers from allUsers, and picking a different section clears
 * both lists and reloads. A reply screen that returns RESULT_OK sets hasUpdated, so the caller
 * gets RESULT_OK on back.
 */
package com.bramebex.activities.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.adapters.ChatUsersAdapter;
import com.bramebex.common.SpecificationInfo;
import com.bramebex.customViews.EduTextView;
import com.bramebex.models.ChatUser;
import com.bramebex.models.Specification;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppToast;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

public class SelectParent extends BaseActivity implements SelectParentView{

    private CoordinatorLayout rootLayout;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Every user from the last load; the presenter appends to it and the search filter reads it.
     */
    public ArrayList allUsers = new ArrayList<ChatUser>();
    /**
     * The users the search text currently matches; both a reload and each search edit clear it
     * before refilling.
     */
    public ArrayList filteredUsers = new ArrayList<ChatUser>();
    private ChatUsersAdapter chatUsersAdapter;
    private SelectParentPresenter presenter;
    private UserInfo userInfo;
    private Specification selectedSpecification;
    private EduTextView filterTextView;
    /**
     * Position of the current section in specifications. It starts at 0, matching the first entry
     * chosen at load, so tapping that entry again triggers no reload.
     */
    private int selectedIndex;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Class sections listed in the bottom sheet, taken from SpecificationInfo.
     */
    private ArrayList specifications = new ArrayList();
    /**
     * Set when a reply screen returns RESULT_OK; read in onBackPressed.
     */
    boolean hasUpdated = false;

    /**
     * The toolbar up arrow goes through onBackPressed, so hasUpdated is reported here too.
     */
    private void onNavigateBack(View view){
        onBackPressed();
    }


    /**
     * Handles a tap in the section sheet. The sheet closes first, even when offline, and without a
     * connection nothing else changes. A different index swaps the section, clears both lists and
     * refreshes the adapter so old rows disappear, then reloads; loadChatUsers reads the new
     * section through getClassSectionId.
     */
    private void onSpecificationSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if(bottomSheetDialog != null && bottomSheetDialog.isShowing())
            bottomSheetDialog.dismiss();
        if (!Connectivity.isConnected(mContext)) {
            AppToast.showToastStringResOnUiThread(mContext, R.string.internet);
            return;
        }
        if (selectedIndex != i) {
            selectedIndex = i;
            selectedSpecification = (Specification) specifications.get(selectedIndex);
            filterTextView.setText(selectedSpecification.toString());
            allUsers.clear();
            filteredUsers.clear();
            chatUsersAdapter.notifyDataSetChanged();
            // The "type" extra falls back to 5 when the caller did not set it.
            presenter.loadChatUsers(getIntent().getIntExtra("type", 5));
        }
    }

    /**
     * Callback for the class-section request. On success the response string is given to
     * SpecificationInfo and the screen is built as in onCreate's cached path, starting with the
     * first section. An empty section list or a failed request shows a snackbar and closes the
     * screen.
     */
    private void onClassSectionsLoaded(boolean success, Object object) {
        if(success) {
            SpecificationInfo.clearInstance();
            SpecificationInfo specificationInfo = SpecificationInfo.getInstance((String) object);
            specifications.clear();
            specifications.addAll(specificationInfo.getSpecifications());

            if(specifications.size()<1){
                AppToast.showSnackbarResId(rootLayout,R.string.class_section_list_not_found);
                finish();
                return;
            }

            // setGUI must run before setAdapter and loadChatUsers, because it assigns
            // recyclerView, filterTextView and swipeRefreshLayout, which those steps use.
            setGUI();
            setAdapter();
            selectedSpecification = (Specification) specifications.get(0);
            filterTextView.setText(selectedSpecification.toString());
            presenter.loadChatUsers(getIntent().getIntExtra("type", 5));
        } else {
            AppToast.showSnackbarMessage(rootLayout, (String) object);
            finish();
        }
    }


    /**
     * Opens the section picker unless it is already showing or there are no sections. Each call
     * builds a new BottomSheetDialog, which replaces the stored one.
     */
    private void showSpecificationDialog(){
        if(bottomSheetDialog != null && bottomSheetDialog.isShowing())
            return;

        if(specifications.size() == 0){
            return ;
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.bottomsheet_listview_layout, null);
        ListView listView = view.findViewById(R.id.mBottomList);
        // ArrayAdapter labels each row with the Specification's toString, the same text placed in
        // filterTextView.
        ArrayAdapter areaSpinnerAdapter = new ArrayAdapter(mContext, R.layout.bottomsheet_list_row, specifications);
        listView.setAdapter(areaSpinnerAdapter);

        EduTextView canceltv = view.findViewById(R.id.cancel);
        canceltv.setOnClickListener(view1 -> {
            dismissBottomSheet(view1);
        });

        listView.setOnItemClickListener((parent, view12, position, id) -> onSpecificationSelected(parent, view12, position, id));

        bottomSheetDialog = new BottomSheetDialog(mContext);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    private void dismissBottomSheet(View view){
        if(bottomSheetDialog != null && bottomSheetDialog.isShowing())
            bottomSheetDialog.dismiss();
    }


    private void onFilterClicked(View view) {
        showSpecificationDialog();
    }


    /**
     * Reveals the search card and filter label and turns off pull-to-refresh, so the refresh
     * spinner moves only through showLoading. It also wires the search box and the filter label.
     */
    private void setGUI(){
        findViewById(R.id.cvSearch).setVisibility(View.VISIBLE);
        swipeRefreshLayout = findViewById(R.id.swiperefersh);
        swipeRefreshLayout.setEnabled(false);
        filterTextView = findViewById(R.id.tvFilter);
        filterTextView.setVisibility(View.VISIBLE);
        recyclerView = findViewById(R.id.updates);
        recyclerView.setPadding(0,getResources().getDimensionPixelSize(R.dimen.size_10),0,0);
        final EditText searchEditText = findViewById(R.id.edtSearch);
        searchEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext,R.drawable.ic_search
        ), null);


        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Rebuilds filteredUsers from allUsers after each edit with a trimmed,
            // case-insensitive prefix match on either name or student_name. For example, "ra"
            // keeps a name starting "Ra" but not one that only contains "ra" later. Blank text
            // restores every user.
            @Override
            public void afterTextChanged(Editable s) {

                filteredUsers.clear();
                String text = searchEditText.getText().toString().trim();
                if(text.length() > 0) {
                    for(ChatUser chatUser : (ArrayList<ChatUser>)allUsers){
                        if(chatUser.name.toLowerCase().startsWith(text.toLowerCase()) || chatUser.student_name.toLowerCase().startsWith(text.toLowerCase()))
                            filteredUsers.add(chatUser);
                    }
                } else {
                    filteredUsers.addAll(allUsers);
                }
                chatUsersAdapter.notifyDataSetChanged();
            }
        });
        filterTextView.setOnClickListener(view -> onFilterClicked(view));
    }


    @Override
    public void showLoading(boolean loading) {
        // Uses swipeRefreshLayout from setGUI, so the presenter must not call this before the GUI
        // is built.
        swipeRefreshLayout.setRefreshing(loading);
    }

    @Override
    public ArrayList getAllUsers() {
        return allUsers;
    }

    @Override
    public ArrayList getFilteredUsers() {
        return filteredUsers;
    }

    /**
     * loadChatUsers calls this, so selectedSpecification must be set before any load.
     */
    @Override
    public int getClassSectionId() {
        return selectedSpecification.getClass_section_id();
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootLayout;
    }

    @Override
    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2225: result of the reply screen started from openReply
        if(requestCode == 2225 && resultCode == Activity.RESULT_OK)
            hasUpdated = true;
    }

    /**
     * When at least one reply succeeded, the caller receives RESULT_OK before the normal back
     * handling runs.
     */
    @Override
    public void onBackPressed() {
        if(hasUpdated)
            setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Sets up the toolbar and presenter, then takes sections from SpecificationInfo. With fewer
     * than two cached, sections are fetched and onClassSectionsLoaded builds the screen; otherwise
     * the screen is built here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_parent);
        userInfo = UserInfo.getInstance(mContext);
        rootLayout = findViewById(R.id.root);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.select_parent);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onNavigateBack(view));
        presenter = new SelectParentPresenter(this);
        SpecificationInfo specificationInfo = SpecificationInfo.getInstance("[]");
        specifications.addAll(specificationInfo.getSpecifications());
        selectedSpecification = specificationInfo.getSelectedSpecification();
        if(specifications.size() < 2) {
            ApiRequest.getClassSections(mContext, userInfo.getSchoolCode(), 1000, (success, object) -> onClassSectionsLoaded(success, object));
        } else {
            setGUI();
            setAdapter();
            selectedSpecification = (Specification) specifications.get(0);
            // A first entry whose class_section_id is -1 is removed and the next entry chosen, so
            // -1 is never sent as the section id. selectedIndex 0 then refers to the new first
            // entry.
            if(selectedSpecification.getClass_section_id() == -1) {
                specifications.remove(0);
                selectedSpecification = (Specification) specifications.get(0);
            }
            filterTextView.setText(selectedSpecification.toString());
            presenter.loadChatUsers(getIntent().getIntExtra("type", 5));
        }
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public ChatUsersAdapter getAdapter() {
        return chatUsersAdapter;
    }


    /**
     * Creates the list adapter and attaches it to recyclerView, which setGUI assigns, so this must
     * run after setGUI.
     */
    public void setAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        chatUsersAdapter = new ChatUsersAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(chatUsersAdapter);
    }

    @Override
    public void openReply(ChatUser chatUser) {
        startActivityForResult(new Intent(mContext, ReplyFeedback.class).putExtra("ChatUser", chatUser), 2225);
    }
}
