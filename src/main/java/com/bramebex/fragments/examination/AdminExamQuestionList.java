/*
 * Lists exam question papers for an admin, filterable by one class specification picked from a
 * bottom sheet. An OnlineExamPresenter and an AdminOnlineExamAdapter are built with this fragment
 * as their view, and the presenter loads papers for selectedSpecification on every refresh. The
 * specification list is filled once during setGUI, from the shared SpecificationInfo or from the
 * server when that yields nothing. Choosing or clearing a filter swaps the filter and clear icons
 * and reloads; tapping a paper opens ExamAttemptedUsers for it.
 */
package com.bramebex.fragments.examination;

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

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.adapters.AdminOnlineExamAdapter;
import com.bramebex.adapters.OnlineExamAdapter;
import com.bramebex.common.SpecificationInfo;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.fragments.examination.impli.OnlineExamPresenter;
import com.bramebex.fragments.examination.impli.OnlineExamView;
import com.bramebex.models.OnlineExam;
import com.bramebex.models.Specification;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppToast;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

public class AdminExamQuestionList extends BaseHomeFragment implements OnlineExamView, SwipeRefreshLayout.OnRefreshListener {
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Created at field initialization, so presenter and adapter exist before any view method runs;
     * detachView in onDestroyView releases the presenter's hold on this fragment.
     */
    private OnlineExamPresenter presenter = new OnlineExamPresenter(this);
    private LinearLayout emptyLayout;
    private AdminOnlineExamAdapter adapter = new AdminOnlineExamAdapter(this);
    private BottomSheetDialog sheetDialog;
    private EduTextView filterText;
    private ImageView clearIcon, filterIcon;
    /**
     * Same list object backs the bottom-sheet ArrayAdapter, so specifications that arrive from the
     * server appear in any sheet opened afterwards.
     */
    private final ArrayList specifications = new ArrayList<>();
    /**
     * Null means no filter; it is passed as is to the presenter on each refresh.
     */
    private Specification selectedSpecification = null;
    /**
     * Paper list exposed to the presenter through getExamList.
     */
    private ArrayList exams = new ArrayList();

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public AdminOnlineExamAdapter getAdminExamAdapter() {
        return adapter;
    }

    @Override
    public ArrayList getExamList() {
        return exams;
    }

    @Override
    public HomeScreen getHomeScreen() {
        return (HomeScreen) mContext;
    }

    @Override
    public OnlineExamAdapter getOnlineExamAdapter() {
        return null;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefresh;
    }

    private void loadSpecifications() {
        SpecificationInfo specificationInfo = SpecificationInfo.getInstance("[]");
        // Entries are appended, not replaced; setGUI is the only caller here, so the list is
        // filled once per view.
        specifications.addAll(specificationInfo.getSpecifications());

        // Only when no specifications are known does it ask the server for class sections, with
        // 1000 as the third argument.
        if (specifications.size() < 1) {
            ApiRequest.getClassSections(mContext, getHomeScreen().userInfo.getSchoolCode(), 1000, new ApiRequest.ApiRequestListener() {
                @Override
                public void result(boolean success, Object response) {
                    if (success) {
                        // The shared instance is cleared before rebuilding from the response
                        // string, so later getInstance calls return the freshly parsed data.
                        SpecificationInfo.clearInstance();
                        SpecificationInfo specificationInfo = SpecificationInfo.getInstance((String) response);
                        specifications.addAll(specificationInfo.getSpecifications());
                    } else
                        AppToast.showToastTextOnUiThread(mContext, (String) response);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10111 triggers a reload whatever the result code.
        if (requestCode == 10111)
            onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_online_exam, container, false);
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Offline, the spinner is stopped and a snackbar shown; online, the spinner is left for
        // the presenter to stop.
        if (Connectivity.isConnected(mContext))
            presenter.loadAdminExamQuestions(selectedSpecification);
        else {
            AppToast.showSnackbarResId(rootView, R.string.internet);
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        setGUI(view);
        // The first load runs right after the views are bound, using no filter since
        // selectedSpecification starts null.
        onRefresh();
    }

    public void setGUI(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.updates);
        swipeRefresh = view.findViewById(R.id.swiperefersh);
        emptyLayout = view.findViewById(R.id.llEmptyView);

        // The filter row is shown for this screen, unlike its default state in the shared layout.
        view.findViewById(R.id.rlFilter).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.tvNoRecord)).setText(R.string.record_not_found);

        swipeRefresh.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        filterText = view.findViewById(R.id.tvFilter);
        clearIcon = view.findViewById(R.id.ivClose);
        clearIcon.setImageDrawable(AppCompactUtils.getTintedDrawable(mContext, R.drawable.cross_icon, android.R.color.white));
        filterIcon = view.findViewById(R.id.ivFilter);
        // The filter icon forwards its tap to filterText, so both open the same sheet and both
        // disable themselves with a fade.
        filterIcon.setOnClickListener(v -> {
            AppCompactUtils.disableWithFade(v);
            filterText.performClick();
        });
        filterText.setOnClickListener(v -> {
            AppCompactUtils.disableWithFade(v);
            showSpecificationSheet();
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing hides this icon, brings back the filter icon and reloads with no
                // specification.
                v.setVisibility(View.GONE);
                filterText.setText("");
                selectedSpecification = null;
                filterIcon.setVisibility(View.VISIBLE);
                onRefresh();
            }
        });
        loadSpecifications();
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyLayout.setVisibility(visibility);
    }

    @Override
    public void openExam(OnlineExam admin) {
        getActivity().startActivity(new Intent(mContext, ExamAttemptedUsers.class).putExtra("qns_id", admin.qns_paper_id)
                .putExtra("url", admin.url));
    }

    private void showSpecificationSheet() {
        // A new sheet is built only when none is showing, so repeated taps cannot stack dialogs.
        if (sheetDialog == null || !sheetDialog.isShowing()) {
            View view = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);
            ListView mBottom_list = view.findViewById(R.id.mBottomList);
            // ArrayAdapter shows each Specification through its toString, the same text later put
            // into filterText.
            ArrayAdapter<Specification> specificationArrayAdapter = new ArrayAdapter<Specification>(mContext,
                    R.layout.bottomsheet_list_row, specifications);
            mBottom_list.setAdapter(specificationArrayAdapter);
            EduTextView tvCancel = view.findViewById(R.id.cancel);
            tvCancel.setOnClickListener(v -> onSheetCancelClick(v));
            mBottom_list.setOnItemClickListener((parent, view1, position, id) -> onSpecificationSelected(parent, view1, position, id));
            sheetDialog = new BottomSheetDialog(mContext);
            sheetDialog.setContentView(view);
            sheetDialog.show();
        }
    }

    private void onSheetCancelClick(View v) {
        if (sheetDialog != null && sheetDialog.isShowing()) sheetDialog.dismiss();
    }

    private void onSpecificationSelected(AdapterView<?> parent, View view, int position, long id) {
        if (sheetDialog != null && sheetDialog.isShowing()) sheetDialog.dismiss();
        // Offline, the sheet closes and the current filter is kept unchanged, since the method
        // returns before touching selectedSpecification.
        if (!Connectivity.isConnected(mContext)) {
            AppToast.showToastStringResOnUiThread(mContext, R.string.internet);
            return;
        }

        Specification specification = (Specification) specifications.get(position);
        // Compares references: picking the entry already selected does nothing, so no duplicate
        // reload is started.
        if (selectedSpecification != specification) {
            selectedSpecification = specification;
            filterText.setText(specification.toString());
            filterIcon.setVisibility(View.GONE);
            clearIcon.setVisibility(View.VISIBLE);
            onRefresh();
        }
    }
}
