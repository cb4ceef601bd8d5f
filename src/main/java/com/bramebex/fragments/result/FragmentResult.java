/*
 * Displays a student's examination results. The presenter fills the examinations list, which it
 * reaches through getResultList, and setAdapter draws the page bullets, the bar chart for the
 * first exam and a pager with one ResultPage per exam. Swiping the pager highlights the matching
 * bullet and redraws the chart and subject legend for that exam. updateChart must run before
 * showSubjectLegend for the same exam, because the legend reads the bar colors it stores. The list
 * is kept in the saved state, so a recreated view rebuilds from it without a request; otherwise
 * marks are loaded when online, and pull-to-refresh reloads them unless a load is running.
 */
package com.bramebex.fragments.result;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.common.StudentInfo;
import com.bramebex.customViews.EduTextView;
import com.bramebex.font.CustomTypeFace;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.fragments.result.impli.ResultPresenter;
import com.bramebex.fragments.result.impli.ResultView;
import com.bramebex.models.Examination;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppTextUtils;
import com.bramebex.utils.ChartsCommonUtils;
import com.bramebex.utils.PageChangeListener;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class FragmentResult extends BaseHomeFragment implements ResultView {
    /**
     * Set through setLoading; while it is true, refreshResults ignores a pull.
     */
    private boolean loading = false;

    private EduTextView resultTitle;
    private EduTextView noRecordText;
    private LinearLayout bulletsLayout;
    private LinearLayout subjectsLayout;
    private ViewPager viewPager;
    private CombinedChart chart;
    private TabLayout tabLayout;
    private ProgressBar loadingBar;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Holds one color per charted bar of the current exam, in bar order. Each updateChart call
     * rebuilds it, and showSubjectLegend indexes it.
     */
    ArrayList barColors = new ArrayList();

    /**
     * Each Examination has a name and a list of rows as string maps, read here by the keys "id",
     * "subject" and "obtained_marks".
     */
    private ArrayList<Examination> examinations = new ArrayList<>();
    private ResultPresenter presenter;
    private View rootView;

    @Override
    public void showLoader() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefresh;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        int layout = R.layout.fragment_result;
        UserInfo userInfo = UserInfo.getInstance(mContext);
        if (!userInfo.isAppActive()) {
            layout = R.layout.empty_layout;
        }
        return inflater.inflate(layout, parent, false);
    }

    @Override
    public void hideLoader() {
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public int getClassId() {
        int student_session_id = 0;
        if (getArguments() != null) {
            student_session_id = getArguments().getInt("student_session_id", 0);
        }
        // A non-zero "student_session_id" argument takes precedence: an argument of 42 returns 42,
        // while a missing or 0 argument returns the id of the student selected in StudentInfo.
        if (student_session_id != 0) {
            return student_session_id;
        }
        StudentInfo studentInfo = StudentInfo.getInstance(UserInfo.getInstance(requireContext()));
        return studentInfo.getSelectedStudent().getId();
    }

    @Override
    public void setAdapter() {
        // An empty list leaves the current bullets, chart and pages as they are.
        if (!examinations.isEmpty()) {
            if (adapter != null) {
                adapter = null;
                System.gc();
            }
            setupBullets();
            updateChart(0);
            adapter = new ResultPageAdapter(getChildFragmentManager());
            viewPager.setAdapter(adapter);
            // With four or more exams the tabs scroll and are centered; with up to three they
            // share the width equally.
            if (examinations.size() > 3) {
                tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            } else {
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
        }
    }

    @Override
    public BaseActivity getBaseActivity() {
        return (BaseActivity) requireActivity();
    }

    @Override
    public ArrayList getResultList() {
        return examinations;
    }

    @Override
    public void onDestroy() {
        if (presenter != null){
            presenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null){
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole list is stored, so onViewAdded can rebuild the chart and pages without
        // reloading; the Examination objects are serialized with it.
        outState.putSerializable("result_list", examinations);
    }

    @Override
    public void onViewAdded(View view, Bundle savedInstanceState) {
        this.rootView = view;
        ResultPresenter presenter = new ResultPresenter(this);
        this.presenter = presenter;
        // setGUI runs before any call that uses the views, because it is where those views are
        // looked up.
        setGUI(view);
        if (savedInstanceState != null) {
            examinations = (ArrayList<Examination>) savedInstanceState.getSerializable("result_list");
        }
        // Pull-to-refresh works with a restored list too.
        setPullToRefreshListener();
        // Restored data is shown directly. An empty list triggers a load when online, or shows the
        // empty view when offline.
        if (examinations.size() > 0) {
            setAdapter();
            updateChart(0);
            return;
        } else {
            if (Connectivity.isConnected(mContext)) {
                presenter.loadMarks();
            } else {
                setNoRecordVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Needs a non-empty list, which setAdapter checks. With one exam, no bullets are drawn and the
     * title is set here. With two or more, one bullet is added per exam, each but the first with a
     * left margin, and highlightBullet(0) sets the title.
     */
    public void setupBullets() {
        bulletsLayout.removeAllViews();
        if (examinations.size() < 2) {
            Examination examination = examinations.get(0);
            resultTitle.setText(examination.getName());
        } else {
            // Dimensions are converted to whole pixels; the bullets are size_10 squares separated
            // by size_8.
            int size = (int) getResources().getDimension(R.dimen.size_10);
            int margin = (int) getResources().getDimension(R.dimen.size_8);
            for (int i = 0; i < examinations.size(); i++) {
                ImageView bullet = new ImageView(mContext);
                LinearLayout.LayoutParams bulletParam = new LinearLayout.LayoutParams(size, size);
                if (i != 0) {
                    bulletParam.leftMargin = margin;
                }
                bulletsLayout.addView(bullet, bulletParam);
            }
            highlightBullet(0);
        }
    }

    public void updateChart(int pos) {
        try {
            // The chart is restyled on every call and limited to bars. Touch is disabled, so the
            // chart only follows the pager.
            ChartsCommonUtils.styleCombinedChart(chart);
            chart.setDrawOrder(new CombinedChart.DrawOrder[]{CombinedChart.DrawOrder.BAR});
            chart.setTouchEnabled(false);
            Examination examination = examinations.get(pos);
            ArrayList barEntries = new ArrayList<>();
            ArrayList<HashMap<String, String>> examsList = examination.getExamsList();
            barColors.clear();
            // xPos counts only the charted bars, so skipped rows leave no gaps on the x axis.
            // maxMarks tracks the tallest bar for the y-axis limit.
            int xPos = 0;
            float maxMarks = 0;
            for (HashMap<String, String> exam : examsList) {
                // Rows with id "-1" are left out of both the chart and the legend.
                if ("-1".equals(exam.get("id"))) {
                    continue;
                }
                String marksObtained = exam.get("obtained_marks");
                // A row whose marks are not numeric gets neither a bar nor a color.
                if (AppTextUtils.isNumeric(marksObtained)) {
                    float marks = Float.parseFloat(marksObtained);
                    barEntries.add(new BarEntry(xPos, marks));
                    if (marks > maxMarks) {
                        maxMarks = marks;
                    }
                    // Each bar gets a random color: red is random in 0..169 plus xPos, green is
                    // random in 0..254, and blue is 150 plus xPos. For the third bar (xPos 2), red
                    // falls in 2..171 and blue is 152. The colors change on every redraw.
                    Random rnd = new Random();
                    int red = rnd.nextInt(170) + xPos;
                    int green = rnd.nextInt(255);
                    int color = Color.rgb(red, green, 150 + xPos);
                    barColors.add(color);
                    xPos++;
                }
            }
            AxisBase yAxis = chart.getAxisLeft();
            // The y axis ends at the highest mark, so the tallest bar fills the height: marks of
            // 45, 78 and 60 give a maximum of 78. With no numeric marks the maximum stays 0.
            yAxis.setAxisMaximum(maxMarks);
            BarDataSet barDataSet = new BarDataSet(barEntries, "");
            barDataSet.setColors(barColors);
            barDataSet.setValueTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent));
            barDataSet.setValueTextSize(9f);
            ArrayList dataSets = new ArrayList<>();
            dataSets.add(barDataSet);
            BarData barData = new BarData(dataSets);
            CombinedData data = new CombinedData();
            data.setData(barData);
            data.setValueTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            data.setValueTypeface(CustomTypeFace.getInstance(mContext).regularTypeface);
            AxisBase xAxis = chart.getXAxis();
            xAxis.setDrawLabels(false);
            // Padding the x range by one bar width on each side keeps the first and last bars
            // inside the chart: with three bars at x 0..2 and width w, the range is -w to 2+w.
            xAxis.setAxisMaximum(data.getXMax() + barData.getBarWidth());
            xAxis.setAxisMinimum(-barData.getBarWidth());
            chart.setData(data);
            chart.invalidate();

            // Runs only after barColors has been filled for this exam, because the legend relies
            // on those colors.
            showSubjectLegend(pos);
        } catch (Exception e) {
        }
    }

    private void showSubjectLegend(int pos) {
        subjectsLayout.removeAllViews();
        Examination examination = examinations.get(pos);
        ArrayList<HashMap<String, String>> examsList = examination.getExamsList();
        int size = (int) getResources().getDimension(R.dimen.size_10);
        int margin = (int) getResources().getDimension(R.dimen.size_10);
        // pos2 counts the legend entries added so far and indexes barColors, which holds one color
        // per charted bar in list order.
        int pos2 = 0;
        for (HashMap<String, String> exam : examsList) {
            if ("-1".equals(exam.get("id"))) {
                continue;
            }
            String marksObtained = exam.get("obtained_marks");
            if (marksObtained.length() >= 1) {
                if (AppTextUtils.isNumeric(marksObtained)) {
                    ImageView bullet = new ImageView(getContext());
                    bullet.setBackgroundColor((int) barColors.get(pos2));
                    LinearLayout.LayoutParams bulletParam = new LinearLayout.LayoutParams(size, size);
                    if (pos2 != 0) {
                        bulletParam.leftMargin = margin;
                    }
                    EduTextView subject = new EduTextView(getContext());
                    subject.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                    // The label text size in pixels equals the side of the colored square.
                    subject.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) size);
                    subject.setPadding(margin / 2, 0, 0, 0);
                    subject.setText(exam.get("subject"));
                    subjectsLayout.addView(bullet, bulletParam);
                    ++pos2;
                    subjectsLayout.addView(subject);
                }
            }

        }
    }

    private ResultPageAdapter adapter;

    private class ResultPageAdapter extends FragmentStatePagerAdapter {

        public ResultPageAdapter(FragmentManager fm) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return FragmentResult.this.examinations.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new ResultPage();
            Bundle args = new Bundle();
            // Each page receives only its own exam's rows under "result_list", and ResultPage
            // reads them back from its arguments.
            ArrayList<HashMap<String, String>> list = FragmentResult.this.examinations.get(position).getExamsList();
            args.putSerializable("result_list", list);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return examinations.get(position).getName();
        }
    }

    /**
     * Sets every bullet to the inactive tint except the one at position, and shows that exam's
     * name as the title. It relies on bulletsLayout holding one ImageView per exam.
     */
    public void highlightBullet(int position) {
        Drawable unHighlightDrawable = AppCompactUtils.getTintedDrawable(mContext, R.drawable.circle, R.color.indicate_bullet_inactive_clr);
        Drawable highlightDrawable = AppCompactUtils.getTintedDrawable(mContext, R.drawable.circle, R.color.orange);
        for (int i = 0; i < examinations.size(); i++) {
            ImageView bullet = (ImageView) bulletsLayout.getChildAt(i);
            if (i == position) {
                bullet.setImageDrawable(highlightDrawable);
                Examination activeExamination = examinations.get(i);
                resultTitle.setText(activeExamination.getName());
            } else {
                bullet.setImageDrawable(unHighlightDrawable);
            }
        }
    }

    public void setGUI(View v) {
        chart = v.findViewById(R.id.chart);
        viewPager = v.findViewById(R.id.viewpager);
        resultTitle = v.findViewById(R.id.currentResult);
        loadingBar = v.findViewById(R.id.mLoadingBar);
        bulletsLayout = v.findViewById(R.id.bulletsLay);
        noRecordText = v.findViewById(R.id.tvNoRecord);
        noRecordText.setText(R.string.result_not_declared);
        emptyView = v.findViewById(R.id.llEmptyView);
        subjectsLayout = v.findViewById(R.id.llSubjects);
        swipeRefresh = v.findViewById(R.id.swiperefersh);

        // A non-zero "student_session_id" argument turns off pull-to-refresh; getClassId gives
        // this same argument precedence.
        if (getArguments() != null) {
            int student_session_id = getArguments().getInt("student_session_id", 0);
            if (student_session_id != 0) {
                swipeRefresh.setEnabled(false);
            }
        }
        this.tabLayout = v.findViewById(R.id.tabLayout);
        // The tabs take their titles from the adapter's getPageTitle once an adapter is set.
        this.tabLayout.setupWithViewPager(this.viewPager);

        // Swiping keeps the bullet, title, chart and legend on the same exam.
        this.viewPager.addOnPageChangeListener(new PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                highlightBullet(position);
                updateChart(position);
            }
        });
    }

    private LinearLayout emptyView;

    @Override
    public void setNoRecordVisibility(int noRecord) {
        // Takes a View visibility constant, such as View.VISIBLE.
        emptyView.setVisibility(noRecord);
    }

    public void setPullToRefreshListener() {
        swipeRefresh.setOnRefreshListener(() -> refreshResults());
    }

    private void refreshResults() {
        // A pull during a load only stops the spinner. Online, the spinner keeps running while
        // loadMarks runs. Offline, the spinner stops, and the empty view appears only when nothing
        // is loaded, so results already shown stay visible.
        if (!loading) {
            if (Connectivity.isConnected(mContext)) {
                swipeRefresh.setRefreshing(true);
                presenter.loadMarks();
            } else {
                swipeRefresh.setRefreshing(false);
                if (examinations.size() < 1) {
                    setNoRecordVisibility(View.VISIBLE);
                }
            }
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

}
