/*
 * Shows a student's fee screen: a list of fee instalments, a list of past payments with receipt
 * links, and a two-page header with the total due and a paid/unpaid pie chart. FeePresenterImpl
 * receives this fragment as its FeeView, fills the two lists in place through getFeeItems and
 * getPaymentItems, pushes totals, flags and URLs through the setters, and then calls
 * notifyFeeAdapter and setBalanceColumnVisibility to rebuild the rows from that state. Choosing
 * instalments (or head-wise components in a dialog) leads to MakePayment under request code 123,
 * and a successful result triggers a full reload through onRefresh.
 */
package com.bramebex.fragments.fee;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.activities.payment.MakePayment;
import com.bramebex.activities.webview.EduInnoWebviewActivity;
import com.bramebex.adapters.HeadFeeAdapter;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.fragments.fee.impli.FeePresenter;
import com.bramebex.fragments.fee.impli.FeePresenterImpl;
import com.bramebex.fragments.fee.impli.FeeView;
import com.bramebex.models.HeadFee;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.ChartsCommonUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class FragmentFee extends BaseHomeFragment implements FeeView, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Instalment rows as string maps; the presenter fills this same instance, so it is never
     * replaced, only read when rows are rebuilt.
     */
    private final ArrayList feeStructureList = new ArrayList();
    private final ArrayList paymentList = new ArrayList();
    /**
     * Instalment maps ticked in the list. Being a HashSet of HashMaps, membership follows map
     * contents, so two rows with identical contents count as one entry.
     */
    private final HashSet selectedFees = new HashSet();
    private LinearLayout emptyView, feeStructureContainer, myPaymentContainer;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EduTextView payFeeButton;
    private View rootView;
    private String schoolPaymentUrl;
    private String discountHtml;
    /**
     * 1 means instalments can be ticked and paid in the app; 2 means payment goes through
     * schoolPaymentUrl.
     */
    private int paymentStatus;
    /**
     * Set by the presenter while a load is running; onRefresh does nothing but stop the spinner
     * while it is true.
     */
    private boolean loading = false;
    private LayoutInflater layoutInflater;
    private String chartCenterText = "";
    private int studentSessionId;
    private int sessionId;
    /**
     * Holds the value from setPreviousBalanceFlag; only when it is 1 does the previous-balance
     * rule apply and are the session ids added to payment intents.
     */
    private int accountType;
    private Dialog dialog;
    private FeePresenter presenter;
    /**
     * Despite its name, this holds the paid amount from setTotalPaid and becomes the "paid" slice
     * of the pie.
     */
    private double totalFees = 0.0;
    /**
     * Holds the unpaid amount from setTotalUnpaid and becomes the "unpaid" slice of the pie.
     */
    private double totalBalance = 0.0;
    /**
     * Preformatted total shown on the first header page after the currency string.
     */
    private String totalAmountStr = "0";

    /**
     * Returns true as soon as any head-wise component is ticked; an empty list gives false.
     */
    private boolean containsSelected(ArrayList feeComponents) {
        boolean flag = false;
        for (Object feeComponent : feeComponents) {
            HeadFee headFee = (HeadFee) feeComponent;
            if (headFee.isSelected) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * True only when accountType is 1 and at least one instalment has is_previous_balance "1"; the
     * loop stops at the first such row, so later rows cannot reset the flag. Every row must carry
     * that key, because a missing value would throw on equals.
     */
    private boolean hasPreviousBalance() {
        boolean flag = false;
        if (accountType == 1) {
            for (Object feeComponent : feeStructureList) {
                HashMap feeComp = (HashMap) feeComponent;
                flag = feeComp.get("is_previous_balance").equals("1");
                if (flag) {
                    break;
                }
            }
        }
        return flag;
    }

    private void dismissHeadFeeDialog(ImageView backView, View childView) {
        // Stops a second tap on the back arrow from calling dismiss again while the dialog closes.
        backView.setClickable(false);
        dialog.dismiss();
    }

    private void onHeadFeesLoaded(ProgressBar mProgressBar, HashMap feeComponent, boolean isSuccess, Object responseObject) {
        // The fetch is asynchronous, so a result that arrives after the dialog was closed is
        // dropped here.
        if (dialog != null && dialog.isShowing()) {
            mProgressBar.setVisibility(View.GONE);
            if (isSuccess) {
                ArrayList feeComponents = (ArrayList) responseObject;
                RecyclerView mRecyclerView = dialog.findViewById(R.id.mComponentView);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                mRecyclerView.setAdapter(new HeadFeeAdapter(feeComponents));
                dialog.findViewById(R.id.btnPayFee).setOnClickListener(view -> {
                    // Pressing pay with nothing ticked only shows a toast; the rest of this block
                    // relies on at least one ticked component.
                    boolean isSelected = containsSelected(feeComponents);
                    if (isSelected) {
                        if (Connectivity.isConnected(mContext)) {
                            dialog.dismiss();
                            Intent intent = new Intent(mContext, MakePayment.class);
                            intent.putExtra("school_payment_status", paymentStatus);
                            if (accountType == 1) {
                                intent.putExtra("student_session_id", studentSessionId);
                                intent.putExtra("session_id", sessionId);
                            }
                            // Collects the ticked ids and adds up their amounts; for example ids 4
                            // and 9 with amounts 300 and 200 give "4,9" and a total of 500.
                            StringBuilder componentsBuilder = new StringBuilder();
                            int total = 0;
                            for (Object feeComponent1 : feeComponents) {
                                HeadFee obj = (HeadFee) feeComponent1;
                                if (obj.isSelected) {
                                    componentsBuilder.append(obj.id).append(',');
                                    total += obj.amt;
                                }
                            }
                            // For in-app payment the month's map is copied with effective_total
                            // replaced by the ticked sum, then sent as a one-element set under the
                            // same extra key the main pay button uses for its ticked instalments.
                            if (paymentStatus == 1) {
                                HashMap newFeeComponent = new HashMap<>();
                                newFeeComponent.putAll(feeComponent);
                                newFeeComponent.remove("effective_total");
                                newFeeComponent.put("effective_total", String.valueOf(total));
                                HashSet totalFeesSet = new HashSet<>();
                                totalFeesSet.add(newFeeComponent);
                                intent.putExtra("total_fees_str", totalFeesSet);
                            } else {
                                intent.putExtra("school_payment_url", schoolPaymentUrl);
                            }
                            // Drops the trailing comma; the string cannot be empty here because
                            // containsSelected already found a ticked component.
                            componentsBuilder.deleteCharAt(componentsBuilder.length() - 1);
                            intent.putExtra("components", componentsBuilder.toString());
                            // Request code 123 is the one onActivityResult checks before it
                            // reloads.
                            startActivityForResult(intent, 123);
                        } else {
                            AppToast.showToastStringResOnUiThread(mContext, R.string.internet);
                        }
                    } else {
                        AppToast.showToastTextOnUiThread(mContext, "Please select fee component");
                    }
                });
            } else {
                AppToast.showSnackbarMessage(getRootView(), (String) responseObject);
            }
        }
    }

    private void openReceipt(HashMap paymentObj, View view) {
        // A payment without a receipt_url does nothing when tapped.
        if (!TextUtils.isEmpty((CharSequence) paymentObj.get("receipt_url"))) {
            AppCompactUtils.disableWithFade(view);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) paymentObj.get("receipt_url")));
                // Tries Chrome first; if Chrome is not installed, any app that handles the link is
                // used instead.
                intent.setPackage("com.android.chrome");
                if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Intent parsedUri = new Intent(Intent.ACTION_VIEW, Uri.parse((String) paymentObj.get("receipt_url")));
                    startActivity(parsedUri);
                }
            } catch (Exception e) {
                // If launching the viewer throws, the receipt opens in the in-app web view, with
                // is_receipt set.
                startActivity(new Intent(mContext, EduInnoWebviewActivity.class)
                        .putExtra("is_receipt", true)
                        .putExtra("service_url", (String) paymentObj.get("receipt_url")));
            }
        }
    }

    private void showHeadFeeDialog(HashMap feeComponent) {
        // A new dialog is created on every tap and replaces the field, so onHeadFeesLoaded and
        // dismissHeadFeeDialog act on the most recent one.
        dialog = new Dialog(mContext, R.style.AppTheme1);
        dialog.setContentView(R.layout.dialog_head_up);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvMonth = dialog.findViewById(R.id.tvMonth);
        ProgressBar mProgressBar = dialog.findViewById(R.id.mProgressBar);
        ImageView ivBack = dialog.findViewById(R.id.ivBack);
        ivBack.setImageDrawable(AppCompactUtils.getTintedDrawable(mContext, R.drawable.ic_back_new, android.R.color.black));
        ivBack.setOnClickListener(view -> dismissHeadFeeDialog(ivBack, view));
        tvMonth.setText((CharSequence) feeComponent.get("month"));
        // The month string both labels the dialog and selects the head-wise components the
        // presenter fetches; the result is handled in onHeadFeesLoaded.
        presenter.fetchHeadFees((String) feeComponent.get("month"), (isSuccess, responseObject) -> onHeadFeesLoaded(mProgressBar, feeComponent, isSuccess, responseObject));
        // Touches outside the dialog are ignored, so it closes only through the back arrow or a
        // successful pay tap.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public ArrayList getFeeItems() {
        return feeStructureList;
    }

    @Override
    public ArrayList getPaymentItems() {
        return paymentList;
    }

    @Override
    public void setTotalBalance(String totalStr) {
        this.totalAmountStr = totalStr;
    }

    @Override
    public void setTotalPaid(double amount) {
        totalFees = amount;
    }

    @Override
    public void setTotalUnpaid(double amount) {
        totalBalance = amount;
    }

    @Override
    public void setBalanceColumnVisibility(int visibility) {
        // A value of 0 hides the balance column header here and each row's balance cell in the
        // loop; any other value shows each row's "balance" entry.
        if (visibility == 0) {
            rootView.findViewById(R.id.balDivider).setVisibility(View.GONE);
            rootView.findViewById(R.id.tvBalance).setVisibility(View.GONE);
        }
        // Rows are rebuilt from scratch, so repeated calls never duplicate payments.
        myPaymentContainer.removeAllViews();
        for (int i = 0; i < paymentList.size(); i++) {
            View fRow = layoutInflater.inflate(R.layout.m_my_payment_row, null);
            EduTextView date = fRow.findViewById(R.id.receiptDate);
            TextView month = fRow.findViewById(R.id.month);
            TextView amount = fRow.findViewById(R.id.amount);
            EduTextView tvBal = fRow.findViewById(R.id.tvBal);
            HashMap obj = (HashMap) paymentList.get(i);
            month.setText((CharSequence) obj.get("month"));
            amount.setText((CharSequence) obj.get("amount"));
            // Without a receipt URL the text is plain "date / number"; with one, only the receipt
            // number is styled blue, underlined and bold, marking it as a link that openReceipt
            // handles.
            if (TextUtils.isEmpty((CharSequence) obj.get("receipt_url"))) {
                date.setText((String) obj.get("receipt_date") + " / " + (String) obj.get("receipt_number"));
            } else {
                SpannableStringBuilder receiptText = new SpannableStringBuilder((CharSequence) obj.get("receipt_date"));
                receiptText.append(" / ");
                SpannableString colorReceipt = new SpannableString((CharSequence) obj.get("receipt_number"));
                colorReceipt.setSpan(new ForegroundColorSpan(Color.BLUE), 0, colorReceipt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                colorReceipt.setSpan(new UnderlineSpan(), 0, colorReceipt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                colorReceipt.setSpan(new StyleSpan(Typeface.BOLD), 0, colorReceipt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                receiptText.append(colorReceipt);
                date.setText(receiptText);
            }
            if (visibility == 0) {
                tvBal.setVisibility(View.GONE);
                fRow.findViewById(R.id.divBal).setVisibility(View.GONE);
            } else {
                tvBal.setText((CharSequence) obj.get("balance"));
            }
            // The whole date/number text is the tap target, and openReceipt ignores taps when the
            // URL is empty.
            date.setOnClickListener(view -> openReceipt(obj, view));
            myPaymentContainer.addView(fRow);
        }
    }

    @Override
    public void setSchoolPaymentStatus(int status) {
        this.paymentStatus = status;
    }

    @Override
    public void setSessions(String sessions) {
        this.chartCenterText = sessions;
    }

    @Override
    public void setStudentDiscount(String discountStr) {
        this.discountHtml = discountStr;
    }

    @Override
    public void setLoading(boolean isLoading) {
        this.loading = isLoading;
    }

    @Override
    public HomeScreen getHomeActivity() {
        // Assumes the hosting activity is HomeScreen; any other host makes this cast throw.
        return (HomeScreen) getActivity();
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    @Override
    public void setPreviousBalanceFlag(int balanceFlag) {
        // The flag is stored in accountType, which gates both hasPreviousBalance and the session
        // extras.
        this.accountType = balanceFlag;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either pay flow returning RESULT_OK reloads the fees and payments so the paid status is
        // current.
        if ((requestCode == 123) && (resultCode == Activity.RESULT_OK)) {
            onRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so rows and header pages can be inflated later, outside this callback.
        layoutInflater = inflater;
        return inflater.inflate(R.layout.fragment_fee, container, false);
    }

    @Override
    public void onDestroyView() {
        // The presenter is told to stop before the views it writes to go away.
        presenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        if (!loading) {
            if (Connectivity.isConnected(mContext)) {
                // Ticks are cleared before reloading because the rows, and their checkboxes, are
                // rebuilt from new data.
                selectedFees.clear();
                presenter.loadFees();
            } else {
                swipeRefreshLayout.setRefreshing(false);
                AppToast.showSnackbarResId(rootView, R.string.internet);
                // Offline, the empty view appears only if nothing was loaded before; otherwise the
                // old rows stay visible.
                if (feeStructureList.size() < 1 && paymentList.size() < 1) {
                    setNoRecordVisibility(View.VISIBLE);
                }
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view.findViewById(R.id.mRV);
        // The presenter must exist before setGUI and the first load, since both lead to calls on
        // it.
        presenter = new FeePresenterImpl(this);
        setGUI(view);
        setPullToRefreshListener();
        // Offline on first open, the "not configured" empty view is shown along with an internet
        // message.
        if (Connectivity.isConnected(mContext)) {
            presenter.loadFees();
        } else {
            setNoRecordVisibility(View.VISIBLE);
            AppToast.showSnackbarResId(rootView, R.string.internet);
        }
    }

    @Override
    public void setSchoolPaymentUrl(String schoolPaymentUrl) {
        this.schoolPaymentUrl = schoolPaymentUrl;
    }

    public void setGUI(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swiperefersh);
        emptyView = view.findViewById(R.id.llEmptyView);
        ((EduTextView) view.findViewById(R.id.tvNoRecord)).setText(R.string.fees_not_configured);
        feeStructureContainer = view.findViewById(R.id.feeStructureContainer);
        myPaymentContainer = view.findViewById(R.id.myPaymentContainer);
        TabLayout tabsLayout = view.findViewById(R.id.tabLayout);
        tabsLayout.addTab(tabsLayout.newTab().setText(getString(R.string.my_payment).toUpperCase(Locale.ENGLISH)));
        tabsLayout.addTab(tabsLayout.newTab().setText(getString(R.string.fee_installment).toUpperCase(Locale.ENGLISH)));
        ViewSwitcher mViewSwitcher = view.findViewById(R.id.mViewSwitcher);
        // The switcher has a payments page and an instalments page, so tab 0 steps back and tab 1
        // steps forward to toggle between them.
        tabsLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    mViewSwitcher.showPrevious();
                } else {
                    mViewSwitcher.showNext();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        payFeeButton = view.findViewById(R.id.btnPayFee);
        payFeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button stays unclickable for 300 ms after a tap, so quick repeat taps cannot
                // start the payment screen twice.
                v.setClickable(false);
                if (Connectivity.isConnected(mContext)) {
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    Intent intent = new Intent(mContext, MakePayment.class);
                    intent.putExtra("school_payment_status", paymentStatus);
                    // In-app payment sends the set of ticked instalment maps; otherwise
                    // MakePayment gets the school's payment URL.
                    if (paymentStatus == 1) {
                        intent.putExtra("total_fees_str", selectedFees);
                    } else {
                        intent.putExtra("school_payment_url", schoolPaymentUrl);
                    }
                    if (accountType == 1) {
                        intent.putExtra("student_session_id", studentSessionId);
                        intent.putExtra("session_id", sessionId);
                    }
                    // Launches through the activity with a scale-up animation starting at the
                    // button.
                    ActivityCompat.startActivityForResult(getActivity(), intent, 123,
                            ActivityOptionsCompat.makeScaleUpAnimation(v, ((int) v.getX()), ((int) v.getY()),
                                    metrics.widthPixels / 2, metrics.heightPixels / 2).toBundle());
                } else {
                    AppToast.showToastStringResOnUiThread(mContext, R.string.internet);
                }
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setClickable(true);
                    }
                }, 300);
            }
        });
    }

    @Override
    public void setNoRecordVisibility(int i) {
        emptyView.setVisibility(i);
    }

    public void setPullToRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void notifyFeeAdapter() {
        // Status 1 shows the "select to pay" header column; status 2 shows the pay button only
        // when the URL is non-empty and contains "http".
        if (paymentStatus == 1) {
            rootView.findViewById(R.id.dividerSelect).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tvSelectTopay).setVisibility(View.VISIBLE);
        } else if (paymentStatus == 2) {
            if (!TextUtils.isEmpty(schoolPaymentUrl) && schoolPaymentUrl.contains("http")) {
                payFeeButton.setVisibility(View.VISIBLE);
            }
        }
        // Rows are rebuilt on every call, which also drops the checkbox listeners of the old rows.
        feeStructureContainer.removeAllViews();
        for (int i = 0; i < feeStructureList.size(); i++) {
            View fRow = layoutInflater.inflate(R.layout.mfee_structure_row, null);
            TextView month = fRow.findViewById(R.id.month);
            TextView amount = fRow.findViewById(R.id.amount);
            EduTextView fine = fRow.findViewById(R.id.fine);
            fRow.findViewById(R.id.dividerFine).setVisibility(View.VISIBLE);
            fine.setVisibility(View.VISIBLE);
            EduTextView tvPaid = fRow.findViewById(R.id.tvPaid);
            CheckBox cbSelect = fRow.findViewById(R.id.cbSelect);
            HashMap obj = (HashMap) feeStructureList.get(i);
            if (((String) obj.get("is_previous_balance")).equals("0")) {
                month.setText((CharSequence) obj.get("month"));
            } else {
                // Previous-balance rows get "Previous " added before the month.
                month.setText(("Previous " + obj.get("month")));
            }
            amount.setText((CharSequence) obj.get("amount"));
            // The fine column shows "paid/fine", for example "500/20".
            fine.setText((String) obj.get("paid") + "/" + (String) obj.get("fine"));
            if (paymentStatus == 1) {
                fRow.findViewById(R.id.selectDivider).setVisibility(View.VISIBLE);
                fRow.findViewById(R.id.flSelect).setVisibility(View.VISIBLE);
                // effective_total must be an integer string; "0" or less shows the paid label
                // instead of a checkbox, so fully paid instalments cannot be ticked.
                if (Integer.parseInt((String) obj.get("effective_total")) > 0) {
                    cbSelect.setVisibility(View.VISIBLE);
                    tvPaid.setVisibility(View.GONE);
                } else {
                    cbSelect.setVisibility(View.GONE);
                    tvPaid.setVisibility(View.VISIBLE);
                }
                cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // While a previous balance exists, ticking a current-period row is undone
                        // with a message. The undo calls this listener again with an unchecked
                        // box; it takes the same branch, and because the box is already unchecked
                        // no further callback follows.
                        boolean flag = FragmentFee.this.hasPreviousBalance();
                        if (flag && obj.get("is_previous_balance").equals("0")) {
                            cbSelect.setChecked(false);
                            AppToast.showSnackbarResId(FragmentFee.this.rootView, R.string.please_pay_previous_dues);
                        } else {
                            if (isChecked) {
                                selectedFees.add(obj);
                            } else {
                                selectedFees.remove(obj);
                            }
                            // The pay button is shown only while at least one instalment is
                            // ticked.
                            payFeeButton.setVisibility((selectedFees.size() <= 0) ? View.GONE : View.VISIBLE);
                        }
                    }
                });
                // Head-wise instalments are underlined and open a dialog of their components when
                // tapped; this applies only in payment status 1, since the block is inside that
                // branch.
                if (((String) obj.get("is_head_wise")).equals("1")) {
                    month.setPaintFlags(month.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    fRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppCompactUtils.disableWithFade(view);
                            if (Connectivity.isConnected(mContext)) {
                                showHeadFeeDialog(obj);
                            } else {
                                AppToast.showSnackbarResId(getRootView(), R.string.internet);
                            }
                        }
                    });
                }
            }
            feeStructureContainer.addView(fRow);
        }
        // The totals and the paid/unpaid pie above the tabs, from what the presenter set first.
        FeeGraphPagerAdapter graphAdapter = new FeeGraphPagerAdapter();
        // The adapter reads totalAmountStr, discountHtml and chartCenterText from the fragment
        // when each page is created, so those values must be set before this point.
        graphAdapter.fragment = this;
        graphAdapter.pieEntries = new ArrayList();
        graphAdapter.pieEntries.add(new PieEntry((float) totalFees, getString(R.string.paid)));
        graphAdapter.pieEntries.add(new PieEntry((float) totalBalance, getString(R.string.unpaid)));
        ((ViewPager) rootView.findViewById(R.id.mViewPager)).setAdapter(graphAdapter);
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void setPreviousStudentId(int mStudentSessionId) {
        // The value is stored in sessionId, which payment intents send as the session_id extra.
        this.sessionId = mStudentSessionId;
    }

    @Override
    public void setPreviousSessionId(int mSessionId) {
        // The value is stored in studentSessionId, which payment intents send as the
        // student_session_id extra.
        this.studentSessionId = mSessionId;
    }

    /**
     * Builds the header pages from the fragment's totals: page 0 shows the total amount and an
     * optional discount, page 1 the paid/unpaid pie.
     */
    private class FeeGraphPagerAdapter extends PagerAdapter {
        private String[] labels;
        private ArrayList pieEntries;
        private ArrayList barEntries;
        FragmentFee fragment;

        private int[] getBarColors() {
            return new int[]{
                    ContextCompat.getColor(fragment.mContext, R.color.present),
                    ContextCompat.getColor(fragment.mContext, R.color.absent)
            };
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Assumes the root of the page layout is a FrameLayout, because instantiateItem
            // returns that root as the page key.
            container.removeView((FrameLayout) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View itemView = fragment.layoutInflater.inflate(R.layout.mfee_graphs_row, container, false);
            EduTextView tvTotal = itemView.findViewById(R.id.total);
            TextView tvAmount = itemView.findViewById(R.id.amount);
            LinearLayout llAmount = itemView.findViewById(R.id.llAmount);
            PieChart pieChart = itemView.findViewById(R.id.pieChart);
            BarChart barChart = itemView.findViewById(R.id.barChart);
            // Page 0 hides both charts and shows the total with the currency string in front.
            if (position == 0) {
                barChart.setVisibility(View.GONE);
                pieChart.setVisibility(View.GONE);
                llAmount.setVisibility(View.VISIBLE);
                tvAmount.setText(fragment.getString(R.string.rs) + " " + fragment.totalAmountStr);
                EduTextView tvDiscount = itemView.findViewById(R.id.discount);
                // The discount line is shown only when discountHtml is non-empty and is then
                // rendered from HTML.
                if (TextUtils.isEmpty(fragment.discountHtml)) {
                    tvDiscount.setVisibility(View.GONE);
                } else {
                    tvDiscount.setVisibility(View.VISIBLE);
                    tvDiscount.setText(HtmlCompat.fromHtml(fragment.discountHtml, HtmlCompat.FROM_HTML_MODE_LEGACY));
                }
            } else if (position == 1) {
                tvTotal.setVisibility(View.GONE);
                llAmount.setVisibility(View.GONE);
                barChart.setVisibility(View.GONE);
                pieChart.setVisibility(View.VISIBLE);
                // The pie's centre shows the session text from setSessions, and its data is the
                // two entries, paid and unpaid, built in notifyFeeAdapter.
                pieChart.setCenterText(fragment.chartCenterText);
                ChartsCommonUtils.stylePieChart(pieChart);
                ChartsCommonUtils.setPieChartData(pieChart, pieEntries);
            } else {
                tvTotal.setVisibility(View.GONE);
                llAmount.setVisibility(View.GONE);
                pieChart.setVisibility(View.GONE);
                barChart.setVisibility(View.VISIBLE);
                ChartsCommonUtils.styleBarChart(barChart);
                BarDataSet dataSet = new BarDataSet(barEntries, "");
                dataSet.setColors(getBarColors());
                dataSet.setDrawValues(false);
                ArrayList<IBarDataSet> barDataSets = new ArrayList<>();
                barDataSets.add(dataSet);
                BarData barData = new BarData(barDataSets);
                barData.setDrawValues(false);
                barChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        return labels[((int) value)];
                    }
                });
                barChart.setData(barData);
                barChart.invalidate();
            }
            container.addView(itemView);
            return itemView;
        }

        @Override
        public int getCount() {
            // Two pages are shown: the total page and the pie page.
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key is its own view, so a page matches its key only by identity.
            return (view == object);
        }
    }
}
