/*
 * Robolectric tests for the fee screens by role: a parent's month-by-month fee and payments, a
 * teacher's class report with remarks, and the principal's collections. Each is opened through
 * drawer item 7, whose screen type depends on who signed in. Payment pages are requested by
 * `MakePayment` through its web view, and the tests fetch the same URLs over HTTP to check what
 * they show. The app never records a payment: `recordPayment` writes it into the stub `Store`. A
 * screen reflects that write only after `reload` delivers RESULT_OK to the home screen.
 */
package com.bramebex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.activities.payment.MakePayment;
import com.bramebex.activities.webview.EduInnoWebviewActivity;
import com.bramebex.alerts.AddRemarkAlert;
import com.bramebex.alerts.FeeRemarkListAlert;
import com.bramebex.ceologin.fee.FragmentSchoolFee;
import com.bramebex.fragments.fee.FragmentFee;
import com.bramebex.fragments.fee.TeacherFeeFragment;
import com.bramebex.models.EduMenuItem;
import com.bramebex.stubserver.Store;
import com.github.mikephil.charting.charts.PieChart;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeeTest extends AppTestBase {

    /**
     * The seeded "demo" school. Its fee records are read for expected values and changed to
     * simulate payments and payment-page settings.
     */
    private Store.School school() {
        return server.store().school("demo");
    }

    /** Records a payment as the gateway's owner would, which the app never does itself. */
    private void recordPayment(int enrolmentId, List<String> months, List<Integer> headIds) {
        // Holds the store's monitor while the payment is written, so the write does not interleave
        // with other code that locks the same object.
        synchronized (server.store()) {
            // Payments are dated today, which is why the principal's today and week collections
            // include them.
            school().fees.record(school().enrolment(enrolmentId), months, headIds, LocalDate.now().toString());
        }
    }

    /** Opens menu 7 as the landing grid does and returns the screen it shows. */
    static <T extends Fragment> T openFee(HomeScreen home, Class<T> type) {
        // Finds the drawer item with id 7 and calls its click handler directly. Idling the main
        // looper commits the fragment transaction before the container is read. The cast fails if
        // the role gets another screen; no item 7 fails with an AssertionError.
        for (Object item : home.getDrawerItems()) {
            if (((EduMenuItem) item).id == 7) {
                home.onMenuItemClick((EduMenuItem) item);
                shadowOf(getMainLooper()).idle();
                return type.cast(home.getSupportFragmentManager().findFragmentById(R.id.homeContainer));
            }
        }
        throw new AssertionError("no fee menu");
    }

    static FragmentFee openParentFee(HomeScreen home) throws InterruptedException {
        FragmentFee fee = openFee(home, FragmentFee.class);
        // Fee rows load asynchronously. Any row at all means the list has arrived.
        waitFor(() -> !fee.getFeeItems().isEmpty());
        return fee;
    }

    /** The teacher's report, loaded for the first class (Kabir and Meera). */
    private static TeacherFeeFragment openReport(HomeScreen home) throws InterruptedException {
        TeacherFeeFragment report = openFee(home, TeacherFeeFragment.class);
        // The teacher's first class has two students. The report is ready once both are listed.
        waitFor(() -> report.getStudentFeeList().size() == 2);
        return report;
    }

    private static View feeRow(FragmentFee fee, int index) {
        // Fee rows are added as plain children of the container, with index 0 at the top.
        return ((ViewGroup) fee.requireView().findViewById(R.id.feeStructureContainer)).getChildAt(index);
    }

    static String page(String url) throws Exception {
        // Reads the whole response as UTF-8 text, for checking what a page shows.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The payment screen the home screen started, once its page is loaded. */
    private static MakePayment followToPaymentPage(HomeScreen home) throws InterruptedException {
        MakePayment payment = follow(home, MakePayment.class);
        WebView web = payment.findViewById(R.id.paymentWebView);
        // The payment page's URL is set asynchronously, so any recorded URL means the page has
        // been requested.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return payment;
    }

    private static String loadedUrl(Activity activity) {
        // `MakePayment` and `EduInnoWebviewActivity` both use the `paymentWebView` id, so one
        // helper serves both.
        return shadowOf((WebView) activity.findViewById(R.id.paymentWebView)).getLastLoadedUrl();
    }

    /** Leaves the payment screen; its RESULT_OK reaches the fee screen, which reloads. */
    private static void leave(HomeScreen home, MakePayment payment) throws InterruptedException {
        // Back press must finish the payment screen. Robolectric does not pass its result on by
        // itself, so `reload` delivers it to the home screen by hand.
        payment.onBackPressed();
        assertTrue(payment.isFinishing());
        reload(home, payment.getIntent());
    }

    private static void reload(HomeScreen home, Intent payment) throws InterruptedException {
        shadowOf(home).receiveResult(payment, Activity.RESULT_OK, null);
        settle();
    }

    @Test
    public void parentSeesEachMonthAndTheTotalsAboveTheTabs() throws Exception {
        FragmentFee fee = openParentFee(signIn("parent", "parent123"));

        // Aarav: last session's Feb and Mar unpaid (2 x 1200), this session's Apr paid, a fine on May
        assertEquals(13, fee.getFeeItems().size());
        assertEquals("Previous Balance", text(feeRow(fee, 0), R.id.month));
        assertEquals("2400", text(feeRow(fee, 0), R.id.amount));
        assertEquals("Apr", text(feeRow(fee, 1), R.id.month));
        // The fine column pairs two amounts: Apr shows 1500 and 0, and May shows 0 and 50.
        assertEquals("1500/0", text(feeRow(fee, 1), R.id.fine));
        assertEquals("0/50", text(feeRow(fee, 2), R.id.fine));

        ViewPager graphs = fee.requireView().findViewById(R.id.mViewPager);
        assertEquals(2, graphs.getAdapter().getCount());
        // 12 x 1500 + 50 fine - 1500 paid + 2400 previous
        assertEquals(fee.getString(R.string.rs) + " 18950", text(graphs.getChildAt(0), R.id.amount));
        graphs.setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        PieChart pie = graphs.getChildAt(1).findViewById(R.id.pieChart);
        // Pie entry 0 is the 1500 paid and entry 1 the 18950 still due.
        assertEquals(1500f, pie.getData().getDataSet().getEntryForIndex(0).getY(), 0f);
        assertEquals(18950f, pie.getData().getDataSet().getEntryForIndex(1).getY(), 0f);
    }

    @Test
    public void parentsPaymentsListTheReceiptsWhichOpenInAnotherAppOrTheWebView() throws Exception {
        HomeScreen home = signIn("parent", "parent123");
        FragmentFee fee = openParentFee(home);

        ViewGroup payments = fee.requireView().findViewById(R.id.myPaymentContainer);
        // One receipt. Its balance of 16550 is the 18950 due less the 2400 of previous dues, the
        // same figure the overview shows once those dues are recorded.
        assertEquals(1, payments.getChildCount());
        View receipt = payments.getChildAt(0);
        assertEquals("09 Apr 2024 / R-1003", text(receipt, R.id.receiptDate));
        assertEquals("1500", text(receipt, R.id.amount));
        assertEquals("16550", text(receipt, R.id.tvBal));

        receipt.findViewById(R.id.receiptDate).performClick();
        // Robolectric assumes by default that something handles the VIEW intent, so the first tap
        // sends the receipt URL out to another app.
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(page(view.getDataString()).contains("Paid: Rs 1500"));

        // no app takes the link: the receipt opens in the app's web view
        shadowOf(home.getApplication()).checkActivities(true);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        receipt.findViewById(R.id.receiptDate).performClick();
        Intent inApp = shadowOf(home).getNextStartedActivity();
        // With activity checks on, nothing resolves the VIEW intent. The app falls back to its own
        // web view, flagged as a receipt and given the same URL.
        assertEquals(EduInnoWebviewActivity.class.getName(), inApp.getComponent().getClassName());
        assertTrue(inApp.getBooleanExtra("is_receipt", false));
        assertEquals(view.getDataString(), inApp.getStringExtra("service_url"));
    }

    @Test
    public void parentPaysPreviousDuesFirstAndTheFeeShowsPaidOnlyOnceAPaymentIsRecorded() throws Exception {
        HomeScreen home = signIn("parent", "parent123");
        FragmentFee fee = openParentFee(home);
        View payButton = fee.requireView().findViewById(R.id.btnPayFee);
        // The pay button stays hidden until a row is ticked.
        assertEquals(View.GONE, payButton.getVisibility());

        // an ordinary month can't be ticked while last session's dues are left
        CheckBox may = feeRow(fee, 2).findViewById(R.id.cbSelect);
        may.performClick();
        assertFalse(may.isChecked());
        assertEquals(View.GONE, payButton.getVisibility());

        ((CheckBox) feeRow(fee, 0).findViewById(R.id.cbSelect)).performClick();
        // Ticking the Previous Balance row is what shows the pay button.
        assertEquals(View.VISIBLE, payButton.getVisibility());
        payButton.performClick();
        MakePayment payment = followToPaymentPage(home);
        // 9001 is Aarav's enrolment in last session (session 1), the one the dues belong to.
        assertEquals(9001, payment.getIntent().getIntExtra("student_session_id", 0));
        String url = loadedUrl(payment);
        // Previous dues are requested as `select_month=Balance`. The page lists Feb and Mar, 2 x
        // 1200 = 2400.
        assertTrue(url, url.contains("student_session_id=9001&session_id=1&select_month=Balance"));
        String shown = page(url);
        assertTrue(shown.contains("Feb") && shown.contains("Mar") && shown.contains("Total: Rs 2400"));

        // the gateway's page records nothing: back on the fee screen the dues are as they were
        leave(home, payment);
        assertEquals("Previous Balance", text(feeRow(fee, 0), R.id.month));
        assertEquals("2400", text(feeRow(fee, 0), R.id.amount));

        // Recording Feb and Mar with no heads clears the previous balance.
        recordPayment(9001, List.of("Feb", "Mar"), List.of());
        reload(home, payment.getIntent());
        // After the reload the Previous Balance row is gone: 12 rows, Apr first, and the due falls
        // by 2400 to 16550. May can now be ticked.
        assertEquals(12, fee.getFeeItems().size());
        assertEquals("Apr", text(feeRow(fee, 0), R.id.month));
        ViewPager graphs = fee.requireView().findViewById(R.id.mViewPager);
        assertEquals(fee.getString(R.string.rs) + " 16550", text(graphs.getChildAt(0), R.id.amount));
        may = feeRow(fee, 1).findViewById(R.id.cbSelect);
        may.performClick();
        assertTrue(may.isChecked());
    }

    @Test
    public void headWiseMonthPaysOnlyTheTickedHeads() throws Exception {
        HomeScreen home = signIn("parent", "parent123");
        RecyclerView siblings = home.findViewById(R.id.rvSiblings);
        // The second sibling (Diya) starts a new `HomeScreen`. Robolectric does not launch it, so
        // it is built from the queued intent and set up here.
        siblings.findViewHolderForAdapterPosition(1).itemView.performClick();
        home = Robolectric.buildActivity(HomeScreen.class, shadowOf(home).getNextStartedActivity()).setup().get();
        settle();
        FragmentFee fee = openParentFee(home);

        // Diya's June: tuition paid, computer (300) and lab (500) fees left
        feeRow(fee, 2).performClick();
        Dialog heads = ShadowDialog.getLatestDialog();
        assertEquals("Jun", ((TextView) heads.findViewById(R.id.tvMonth)).getText().toString());
        RecyclerView list = heads.findViewById(R.id.mComponentView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        heads.findViewById(R.id.btnPayFee).performClick();
        // Paying with no head ticked leaves the dialog open and starts nothing.
        assertTrue("nothing ticked", heads.isShowing());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        heads.findViewById(R.id.btnPayFee).performClick();

        MakePayment payment = followToPaymentPage(home);
        // The ticked heads go as ids "2,3". Their amounts add to 300 + 500 = 800, which appears as
        // the month's effective total and in the page URL.
        assertEquals("2,3", payment.getIntent().getStringExtra("components"));
        // `total_fees_str` is a `HashSet` of `HashMap`s, one per month. With a single month, its
        // only element is taken.
        HashMap<?, ?> month = (HashMap<?, ?>) ((HashSet<?>) payment.getIntent().getSerializableExtra("total_fees_str")).iterator().next();
        assertEquals("800", month.get("effective_total"));
        String url = loadedUrl(payment);
        assertTrue(url, url.contains("select_month=Jun&fee_head=2,3&total_amount=800"));
        assertTrue(page(url).contains("Computer Fee, Lab Fee"));
    }

    @Test
    public void schoolsOwnPaymentPageNeedsNoTickAndAPaidMonthCannotBePaidAgain() throws Exception {
        // With payment status 2, the pay button shows without any tick and the row checkboxes are
        // hidden. The page URL then carries only the enrolment and session.
        school().fees.payment_status = 2;
        HomeScreen home = signIn("parent", "parent123");
        FragmentFee fee = openParentFee(home);
        View payButton = fee.requireView().findViewById(R.id.btnPayFee);
        assertEquals(View.VISIBLE, payButton.getVisibility());
        assertEquals(View.GONE, feeRow(fee, 0).findViewById(R.id.flSelect).getVisibility());
        payButton.performClick();
        MakePayment payment = followToPaymentPage(home);
        assertTrue(loadedUrl(payment).endsWith("UserFeePayment/paymentPage?student_session_id=9002&session_id=2"));

        // status 1: dues ticked, then paid elsewhere before the payment screen asks for its page
        school().fees.payment_status = 1;
        // The status is changed before leaving, so the reload triggered by `leave` builds the
        // tick-based screen.
        leave(home, payment);
        // The dues are recorded after the fee screen reloaded, so the screen still offers the
        // Previous Balance row to tick.
        recordPayment(9001, List.of("Feb", "Mar"), List.of());
        ((CheckBox) feeRow(fee, 0).findViewById(R.id.cbSelect)).performClick();
        fee.requireView().findViewById(R.id.btnPayFee).performClick();
        // No page will load, so this uses a plain `follow` instead of `followToPaymentPage`, whose
        // wait would time out. The screen loads no URL and shows the internet error toast.
        payment = follow(home, MakePayment.class);
        settle();
        assertNull(loadedUrl(payment));
        assertEquals(payment.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void teacherSeesTheClassReportForTheMonthAndCallsAParent() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");
        TeacherFeeFragment report = openReport(home);

        // The report starts on the current month, matched here as its English three-letter name.
        String month = new SimpleDateFormat("MMM", Locale.ENGLISH).format(new Date());
        assertEquals(month, text(report.requireView(), R.id.tvFilter));
        assertEquals("Class 1 - A, Total:2", text(report.requireView(), R.id.tvClassSection));
        RecyclerView rows = report.requireView().findViewById(R.id.updates);
        View kabir = rows.findViewHolderForAdapterPosition(0).itemView;
        View meera = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Kabir Singh", text(kabir, R.id.month));
        assertEquals("1500", text(kabir, R.id.paid));
        assertEquals("0", text(kabir, R.id.unpaid));
        assertEquals(View.VISIBLE, kabir.findViewById(R.id.ivPaidIcon).getVisibility());
        assertEquals("Meera Nair", text(meera, R.id.month));
        assertEquals("0", text(meera, R.id.paid));
        // Meera's unpaid amount is computed by the store's own due rule for this month with no
        // heads, so the check follows the seeded fee data and not a fixed number.
        assertEquals(String.valueOf(school().fees.due(school().enrolment(9012), month, List.of())), text(meera, R.id.unpaid));

        // With CALL_PHONE granted, tapping a student's name starts an ACTION_DIAL intent to that
        // parent's number.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        kabir.findViewById(R.id.month).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9000000022", dial.getDataString());

        report.requireView().findViewById(R.id.tvClassSection).performClick();
        // The class picker's item 1 is a class with a single student, Rohan.
        shadowOf(((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mBottomList))).performItemClick(1);
        waitFor(() -> report.getStudentFeeList().size() == 1);
        settle();
        assertEquals("Rohan Das", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.month));
    }

    @Test
    public void teacherAddsARemarkAndReadsTheHistoryWithTheHeads() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");
        TeacherFeeFragment report = openReport(home);
        RecyclerView rows = report.requireView().findViewById(R.id.updates);
        View meera = rows.findViewHolderForAdapterPosition(1).itemView;

        meera.findViewById(R.id.ivEdit).performClick();
        shadowOf(getMainLooper()).idle();
        AddRemarkAlert add = (AddRemarkAlert) report.getChildFragmentManager().findFragmentByTag(AddRemarkAlert.class.getName());
        View form = add.requireView();
        assertEquals("Meera Nair", text(form, R.id.tvName));
        ((EditText) form.findViewById(R.id.inputRemark)).setText("   ");
        // A remark of only spaces leaves the add button unclickable.
        assertFalse(form.findViewById(R.id.tvAdd).isClickable());
        ((EditText) form.findViewById(R.id.inputRemark)).setText("Mother asked for one more week.");
        form.findViewById(R.id.tvAdd).performClick();
        // The store held two remarks before. The new one is the third, at index 2.
        waitFor(() -> school().fees.remarks.size() == 3);
        Store.FeeRemark remark = school().fees.remarks.get(2);
        assertEquals(9012, remark.student_session_id);
        assertEquals("Mother asked for one more week.", remark.remarks);
        // the mother's number is missing, so the father's goes with the remark
        assertEquals("9000000023", remark.mobile_no);
        assertEquals(102, remark.user_id);

        meera.findViewById(R.id.ivShow).performClick();
        shadowOf(getMainLooper()).idle();
        FeeRemarkListAlert history = (FeeRemarkListAlert) report.getChildFragmentManager().findFragmentByTag(FeeRemarkListAlert.class.getName());
        RecyclerView remarks = history.requireView().findViewById(R.id.mRemarkView);
        waitFor(() -> remarks.getAdapter() != null);
        // All three remarks are listed, with the new one at the top although it is last in the
        // store.
        assertEquals(3, remarks.getAdapter().getItemCount());
        assertEquals("Mother asked for one more week.", text(remarks.findViewHolderForAdapterPosition(0).itemView, R.id.tvItem));
        RecyclerView headWise = history.requireView().findViewById(R.id.mRecyclerView);
        View tuition = headWise.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Tuition Fee", text(tuition, R.id.tvHeadName));
        // The head-wise table shows 1200 of tuition fee unpaid.
        assertEquals("1200", text(tuition, R.id.tvUnpaid));
    }

    @Test
    public void teacherOpensAStudentsFeeCard() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");
        TeacherFeeFragment report = openReport(home);
        RecyclerView rows = report.requireView().findViewById(R.id.updates);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivFeeCard).performClick();

        EduInnoWebviewActivity card = follow(home, EduInnoWebviewActivity.class);
        String url = card.getIntent().getStringExtra("service_url");
        // The fee card URL carries Kabir's enrolment (9011) and is loaded unchanged into the web
        // view.
        assertTrue(url, url.endsWith("FeeCollections/feeCard?student_session_id=9011"));
        assertEquals(url, shadowOf((WebView) card.findViewById(R.id.paymentWebView)).getLastLoadedUrl());
        assertTrue(page(url).contains("Kabir Singh"));
    }

    @Test
    public void principalSeesTheSchoolsCollections() throws Exception {
        // Meera's May is recorded today, before sign-in, so today's and this week's collections
        // both come to 1500.
        recordPayment(9012, List.of("May"), List.of());
        HomeScreen home = signIn("principal", "principal123");
        FragmentSchoolFee collections = openFee(home, FragmentSchoolFee.class);
        waitFor(() -> collections.getItems().size() == 12);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));

        View view = collections.requireView();
        assertEquals("1500", text(view, R.id.tvTodayCollection));
        assertEquals("1500", text(view, R.id.tvWeaklyCollection));
        // the seeded receipts of this session (32500) and today's
        assertEquals("34000", text(view, R.id.tvTotalCollection));
        assertEquals("154950", text(view, R.id.tvExpectedAmount));
        RecyclerView months = view.findViewById(R.id.mRecyclerView);
        View may = months.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("May", text(may, R.id.month));
        // Aarav's May is unpaid; Diya's (2300), Kabir's (1500), Rohan's (2300) and now Meera's (1500) are paid
        assertEquals("7600", text(may, R.id.amount));
    }
}
