/*
 * Shows the user's leave requests in a swipe-to-refresh list and lets them apply for a new leave
 * through a full-screen dialog. When the view is ready it creates a LeavePresenter, wires up the
 * list and asks the presenter to load leaves if the device is online. The presenter then reads
 * form values back through the LeaveView getters and pushes results in through refreshList,
 * addLeave and resetForm. The dialog's widget fields are only assigned when showApplyDialog runs,
 * so the form getters and showLoading(false) rely on the dialog having been opened. A picked
 * attachment arrives in onActivityResult and stays in selectedMedia until it is submitted or
 * cleared by resetForm.
 */
package com.bramebex.fragments.leave;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.adapters.LeaveAdapter;
import com.bramebex.customViews.EduEditText;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.models.Leave;
import com.bramebex.models.LogMedia;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.ScopedStorageUtilsKt;
import com.bramebex.utils.SuspendKeyPad;
import com.bramebex.utils.UiUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FragmentLeave extends BaseHomeFragment implements LeaveView {

    /**
     * Kept for snackbars when the device is offline and returned by getRootView, so the presenter
     * can show errors outside the dialog.
     */
    private View rootView;
    private ProgressBar loadingBar;
    private RecyclerView leaveRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout emptyView;

    /**
     * These dialog widgets stay null until showApplyDialog first runs, and they are rebound to
     * fresh views each time the dialog is rebuilt.
     */
    private EduTextView startDateView;
    private EduTextView endDateView;
    private EduEditText reasonEditText;
    private ProgressBar dialogProgressBar;

    private RadioButton fullDayButton;
    private RadioButton halfDayButton;

    private TextView attachmentView;

    private LeavePresenter presenter;
    private Dialog dialog;
    /**
     * Set by onActivityResult and cleared by resetForm; at submit, an empty s3_bucket_url means
     * the file still has to be uploaded before applying.
     */
    private LogMedia selectedMedia;

    /**
     * Must match the text setFormattedDate writes (four-digit year, two-digit month and day) so
     * submitLeave can parse both dates and compare them.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    @Override
    public ArrayList getLeaveList() {
        return leaves;
    }

    /**
     * Shared by the start and end date views; the clicked view itself is the TextView the picked
     * date is written into.
     */
    View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            showDatePicker((TextView) view);
        }
    };

    /**
     * Holds Leave objects, newest at index 0 after addLeave; the adapter only shows changes once
     * one of the notify calls runs.
     */
    private ArrayList leaves = new ArrayList<>();

    private LeaveAdapter adapter;

    /**
     * Keeps exactly one of the two day-type buttons checked and recolours them to match; any click
     * that does not come from rbFullDay is treated as a half-day choice.
     */
    View.OnClickListener dayTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (view.getId() == R.id.rbFullDay) {
                fullDayButton.setChecked(true);
                halfDayButton.setChecked(false);

                updateDayTypeColors(fullDayButton, halfDayButton);
            } else {
                fullDayButton.setChecked(false);
                halfDayButton.setChecked(true);

                updateDayTypeColors(halfDayButton, fullDayButton);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An inactive app gets the empty layout instead of the leave screen.
        boolean isAppActive = UserInfo.getInstance(mContext).isAppActive();
        int layoutId = isAppActive ? R.layout.fragment_leave : R.layout.empty_layout;
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching nulls the presenter's view, so network callbacks that arrive after this point
        // return without touching the destroyed widgets.
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        super.onActivityResult(requestCode, resultCode, intentData);
        ContentResolver contentResolver = getActivity().getApplication().getContentResolver();
        Context appContext = getActivity().getApplication();

        if (intentData != null && intentData.getData() != null) {
            selectedMedia = ScopedStorageUtilsKt.getLogMedia(intentData.getData(), contentResolver);
            // Grants this app's own package read access to the picked URI, so the file can still
            // be read later for the upload.
            appContext.grantUriPermission(appContext.getPackageName(), intentData.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The attachment label changes only when getLogMedia could build media from the URI;
            // otherwise the previous label and selection stay as they were.
            if (selectedMedia != null) {
                attachmentView.setText(selectedMedia.name);
            }
        }
    }

    @Override
    public void onViewAdded(View view, Bundle savedInstanceState) {
        rootView = view;
        presenter = new LeavePresenter(this);

        setGUI(view);
        setAdapter();
        setupRefreshListener();

        if (Connectivity.isConnected(mContext)) {
            presenter.loadLeaves();
        } else {
            AppToast.showSnackbarResId(rootView, R.string.internet);
        }
    }

    @Override
    public String getStartDate() {
        return startDateView.getText().toString();
    }

    @Override
    public void hideLoading(boolean isList) {
        if (isList) {
            loadingBar.setVisibility(View.GONE);
        } else {
            dialogProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public String getIsFullDay() {
        // Full day is sent as "1" and half day as "2" in the is_full_day form field; if neither
        // button is checked, the value falls to "2".
        return fullDayButton.isChecked() ? "1" : "2";
    }

    @Override
    public void showLoading(boolean isList) {
        // isList true drives the list's progress bar, and false drives the bar inside the apply
        // dialog.
        if (isList) {
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            dialogProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getEndDate() {
        return endDateView.getText().toString();
    }

    @Override
    public String getReason() {
        return reasonEditText.getText().toString();
    }

    @Override
    public HomeScreen getHomeScreen() {
        return (HomeScreen) getActivity();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    @Override
    public void refreshList() {
        // Rebinds everything because the presenter replaces the whole list, then shows or hides
        // the empty view from the new item count.
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    public void setupRefreshListener() {
        // The listener goes through refreshLeaves so the initial-load and offline checks apply to
        // every pull.
        swipeRefreshLayout.setOnRefreshListener(() -> refreshLeaves());
    }

    /**
     * Opens a date picker on today's date and writes the chosen date into the given view in
     * yyyy-MM-dd form.
     */
    public void showDatePicker(final TextView textView) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(System.currentTimeMillis());

        // Blocks repeat taps from opening a second picker; the dismiss listener makes the view
        // clickable again.
        textView.setClickable(false);

        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext,
                (dateView, year, monthOfYear, dayOfMonth) -> setFormattedDate(textView, dateView, year, monthOfYear, dayOfMonth),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
        // The lower bound is set one second before now, so past days cannot be picked while the
        // current day stays selectable.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                textView.setClickable(true);
            }
        });
    }

    public void setAdapter() {
        leaveRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter is given the fragment rather than the list.
        adapter = new LeaveAdapter(this);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        leaveRecyclerView.setItemAnimator(animator);
        leaveRecyclerView.setAdapter(adapter);
    }

    /**
     * Looks up the list-screen views and hooks up the apply icon; the dialog views are looked up
     * separately in showApplyDialog.
     */
    public void setGUI(View view) {
        loadingBar = (ProgressBar) view.findViewById(R.id.mLoadingBar);
        leaveRecyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefersh);
        emptyView = (LinearLayout) view.findViewById(R.id.llEmptyView);

        TextView emptyText = view.findViewById(R.id.tvNoRecord);
        emptyText.setText(R.string.no_leaves);

        view.findViewById(R.id.ivApplyLeave).setOnClickListener(this::onApplyLeaveClick);
    }

    /**
     * Called by the presenter after a successful apply: it clears the text inputs and the
     * attachment, then closes the dialog. The day-type buttons are not reset, but the next dialog
     * is inflated fresh.
     */
    @Override
    public void resetForm() {
        endDateView.setText("");
        startDateView.setText("");
        reasonEditText.setText("");
        selectedMedia = null;

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void addLeave(Leave leave) {
        // New entries go to the top, and notifyItemInserted(0) animates just that row instead of
        // rebinding the whole list.
        leaves.add(0, leave);
        adapter.notifyItemInserted(0);
        // Scrolls so the newly added leave is visible even if the user had scrolled down.
        leaveRecyclerView.scrollToPosition(0);
        updateEmptyView();
    }

    private void onApplyLeaveClick(View view) {
        // The apply icon is faded and disabled through AppCompactUtils before the dialog opens.
        AppCompactUtils.disableWithFade(view);
        showApplyDialog();
    }

    private void refreshLeaves() {
        // While the first load's progress bar is showing, the pull is cancelled so that only one
        // load runs at a time.
        if (loadingBar.getVisibility() == View.VISIBLE) {
            swipeRefreshLayout.setRefreshing(false);
        } else if (Connectivity.isConnected(mContext)) {
            // Refreshing must be set to true before loadLeaves, because loadLeaves reads it to
            // decide whether to stop the spinner or hide the list's progress bar when the load
            // finishes.
            swipeRefreshLayout.setRefreshing(true);
            presenter.loadLeaves();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            AppToast.showSnackbarResId(rootView, R.string.internet);
        }
    }

    /**
     * Any dialog that is still open is cancelled, and a new one is inflated every time, so all
     * dialog widget fields point to the current dialog.
     */
    private void showApplyDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }

        dialog = new AppCompatDialog(requireContext(), R.style.AppFullScreenDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_apply_leave);

        // The height is the sum of the size_310 and size_50 dimensions.
        int dialogHeight = getResources().getDimensionPixelSize(R.dimen.size_310) +
                getResources().getDimensionPixelSize(R.dimen.size_50);

        // Adjust dialog size
        dialog.findViewById(R.id.root).getLayoutParams().height = dialogHeight;
        // The width is the screen width minus the size_40 dimension.
        dialog.findViewById(R.id.root).getLayoutParams().width = getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.size_40);

        // Find views
        startDateView = (EduTextView) dialog.findViewById(R.id.startDate);
        endDateView = (EduTextView) dialog.findViewById(R.id.endDate);
        reasonEditText = (EduEditText) dialog.findViewById(R.id.mReasonView);
        dialogProgressBar = (ProgressBar) dialog.findViewById(R.id.mProgressBar);
        attachmentView = (TextView) dialog.findViewById(R.id.tvAttachment);
        fullDayButton = (RadioButton) dialog.findViewById(R.id.rbFullDay);
        halfDayButton = (RadioButton) dialog.findViewById(R.id.rbHalfDay);

        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) dialog.findViewById(R.id.coordinatorLay);
        TextView applyButton = (TextView) dialog.findViewById(R.id.apply);

        // Set listeners
        applyButton.setOnClickListener(view -> submitLeave(applyButton, coordinatorLayout, view));
        startDateView.setOnClickListener(dateClickListener);
        endDateView.setOnClickListener(dateClickListener);
        fullDayButton.setOnClickListener(dayTypeClickListener);
        halfDayButton.setOnClickListener(dayTypeClickListener);
        attachmentView.setOnClickListener(view -> openAttachmentPicker(view));
        // The close icon goes through closeDialog, which blocks repeat taps before cancelling.
        dialog.findViewById(R.id.ivClose).setOnClickListener(view -> closeDialog(view));

        dialog.show();
    }

    private void updateEmptyView() {
        // Reads the adapter's count, so it must run after the adapter has been notified of the
        // change.
        emptyView.setVisibility((adapter.getItemCount() == 0) ? View.VISIBLE : View.GONE);
    }

    /**
     * Tints both the radio circle and the label: accent for the chosen option, gray for the other.
     */
    private void updateDayTypeColors(RadioButton selected, RadioButton unselected) {
        ColorStateList selectedColor = ContextCompat.getColorStateList(requireContext(), R.color.colorAccent);
        ColorStateList unselectedColor = ContextCompat.getColorStateList(requireContext(), R.color.gray_767676);

        selected.setButtonTintList(selectedColor);
        selected.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent));

        unselected.setButtonTintList(unselectedColor);
        unselected.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_767676));
    }

    /**
     * Checks the form in this order: no request already in flight, both dates set, start not after
     * end, reason not blank, device online. It then asks for confirmation, and each failed check
     * shows its own snackbar in the dialog.
     */
    private void submitLeave(TextView applyButton, CoordinatorLayout coordinatorLayout, View view) {
        try {
            // While a request or upload is running, the button shows the applying text, and that
            // text blocks a second submit.
            if (applyButton.getText().toString().equals(getString(R.string.applying))) {
                return;
            }

            // A date that fails to parse throws ParseException, which the catch at the end
            // swallows without any message.
            if (startDateView.length() > 0 && endDateView.length() > 0) {
                Date startDate = dateFormat.parse(startDateView.getText().toString());
                Date endDate = dateFormat.parse(endDateView.getText().toString());

                // Equal dates are accepted, so a single-day leave uses the same date as both start
                // and end.
                if (startDate.equals(endDate) || startDate.before(endDate)) {
                    // The trim check rejects a reason made only of spaces.
                    if (reasonEditText.length() > 0 && reasonEditText.getText().toString().trim().length() > 0) {
                        if (Connectivity.isConnected(mContext)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle(R.string.confirm_leave);
                            builder.setIcon(AppCompactUtils.getTintedDrawable(mContext, android.R.drawable.ic_dialog_alert, R.color.orange));
                            builder.setMessage(R.string.do_you_want_apply_leave);

                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SuspendKeyPad.hideKeyPad(mContext);

                                    // An attachment that has not been uploaded yet (empty
                                    // s3_bucket_url) is uploaded under "leave" first, and the
                                    // apply runs from the upload callback. Otherwise, with no
                                    // attachment or one uploaded on an earlier try, the apply runs
                                    // at once.
                                    if (selectedMedia != null && TextUtils.isEmpty(selectedMedia.s3_bucket_url)) {
                                        applyButton.setText(R.string.applying);
                                        ApiRequest.uploadMediaToS3(getHomeScreen(), selectedMedia, "leave", (progress, percent) -> updateUploadProgress(coordinatorLayout, applyButton, progress, percent));
                                    } else {
                                        applyButton.setText(R.string.applying);
                                        presenter.applyLeave(coordinatorLayout, applyButton, selectedMedia);
                                    }
                                }

                                // progress: 1 = upload finished, -1 = upload failed, otherwise still uploading
                                private void updateUploadProgress(CoordinatorLayout coordinatorLayout, TextView applyButton, int progress, int percent) {
                                    // The progress callback can also carry a percent value; for
                                    // example, 40 shows the applying text followed by "40%".
                                    if (coordinatorLayout == null) {
                                        return;
                                    }

                                    if (progress == 1) {
                                        presenter.applyLeave(coordinatorLayout, applyButton, selectedMedia);
                                    } else if (progress == -1) {
                                        getHomeScreen().enableEvents();
                                        applyButton.setClickable(true);
                                        applyButton.setText(R.string.apply_leave);
                                    } else {
                                        applyButton.setText(getString(R.string.applying) + percent + "%");
                                    }
                                }
                            });

                            builder.setNegativeButton("Cancel", null);
                            builder.show();
                        } else {
                            AppToast.showSnackbarResId(coordinatorLayout, R.string.internet);
                        }
                    } else {
                        AppToast.showSnackbarResId(coordinatorLayout, R.string.enter_your_reason);
                    }
                } else {
                    AppToast.showSnackbarResId(coordinatorLayout, R.string.enddate_should_be_always_greater_than_start_date);
                }
            } else {
                AppToast.showSnackbarResId(coordinatorLayout, R.string.select_startdate_and_enddate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DatePicker months start at 0, so 1 is added. Single-digit values get a leading zero: month
     * offset 2 and day 7 become "03" and "07" after the year, which matches dateFormat.
     */
    private static void setFormattedDate(TextView dateView, DatePicker datePicker, int year, int monthOffset, int day) {
        int monthValue = monthOffset + 1;
        String monthText = monthValue > 9 ? String.valueOf(monthValue) : "0" + monthValue;
        String dayText = day > 9 ? String.valueOf(day) : "0" + day;
        String formattedDate = year + "-" + monthText + "-" + dayText;

        dateView.setText(formattedDate);
    }

    private void closeDialog(View view) {
        // Disabling the close icon stops repeat taps from running cancel again while the dialog
        // closes.
        view.setClickable(false);
        dialog.cancel();
    }

    private void openAttachmentPicker(View view) {
        UiUtils.dimAndDisable(view);
        // Opens the system document picker for any type, narrowed by the app's MIME list. It is
        // started on the host activity with request code 9992 rather than on the fragment.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_PACKAGE_NAME, requireContext().getPackageName());
        intent.putExtra(Intent.EXTRA_MIME_TYPES, BaseActivity.allMimeTypes);
        requireActivity().startActivityForResult(intent, 9992);
    }
}
