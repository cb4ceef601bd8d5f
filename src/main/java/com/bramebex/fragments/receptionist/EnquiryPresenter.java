/*
 * Drives the receptionist enquiry screen. It loads paged enquiry lists and the purposes, enquiry
 * types and source types from the server, and it opens the follow-up dialog where staff post
 * notes, schedule a next date and time, and mark an enquiry open or closed. The attached
 * EnquiryView supplies the host activity, root view, item list, filter list, adapter and refresh
 * controls, and the network callbacks return early once detach has cleared it. A single shared
 * dialog field holds either the selection bottom sheet or the follow-up dialog, and enquiryStatus
 * carries the radio group's open or closed choice into the next post. A successful post with a
 * schedule also writes a device calendar event with a reminder.
 */
package com.bramebex.fragments.receptionist;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.bramebex.R;
import com.bramebex.common.EduApplication;
import com.bramebex.common.MultiSchoolInfo;
import com.bramebex.customViews.EduEditText;
import com.bramebex.customViews.EduTextView;
import com.bramebex.models.KeyValue;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.networkOperations.NetWorkCall;
import com.bramebex.networkOperations.NetworkRequest;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppToast;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.LocalDate;

public class EnquiryPresenter {

    /**
     * Cleared by detach. Asynchronous callbacks test it for null before touching any UI, but the
     * synchronous entry points assume it is still set.
     */
    private EnquiryView view;
    private final InputMethodManager inputMethodManager;
    /**
     * Passed unchanged to every list request, so one presenter serves one kind of list for its
     * whole life.
     */
    private final String listType;
    /**
     * Set when a list request starts and cleared in the list and chat callbacks. loadEnquiryList
     * refuses to fetch another page while it is true, which keeps repeated scroll events from
     * sending duplicate page requests.
     */
    private boolean loading = false;
    /**
     * Page total from the last list response. It starts at 0, so a "more" request is ignored until
     * a first page has reported more than one page.
     */
    private int pageCount = 0;
    /**
     * Filled in server order by onPurposeAndTypeLoaded. The selection sheet reports position plus
     * one as the id, so when a list is shown there, index p maps to id p + 1.
     */
    public ArrayList enquiryTypes = new ArrayList();
    public ArrayList sourceTypes = new ArrayList();
    public ArrayList purposes = new ArrayList();
    /**
     * Shared by the selection sheet and the follow-up dialog. The sheet will not open while any
     * dialog here is showing, and the follow-up dialog replaces whatever is showing.
     */
    private Dialog dialog;
    private TimePickerDialog timePickerDialog;
    /**
     * Status sent with each post. A value of 1 keeps the enquiry open and makes a schedule date
     * mandatory; 0 closes it and is set only after the user confirms the close prompt.
     */
    private int enquiryStatus = 1;

    /**
     * itemId is the tapped row's position plus one, as text, so the first entry reports "1".
     */
    interface SelectionCallback {
        void onSelected(String itemId, String itemName);
    }

    /**
     * Starts loading purposes and types straight away with no listener, so the lists fill in the
     * background and may still be empty when first read.
     */
    public EnquiryPresenter(EnquiryView view, String type) {
        this.listType = type;
        this.view = view;
        inputMethodManager = (InputMethodManager) view.getHomeScreen().getSystemService(Context.INPUT_METHOD_SERVICE);
        loadPurposeAndType(null);
    }

    /**
     * Call this when the screen goes away, so that pending callbacks drop their results instead of
     * touching views that are no longer in use.
     */
    public void detach() {
        view = null;
    }

    /**
     * Runs from the calendar dialog's show listener, because dialog buttons only exist after the
     * dialog has been shown.
     */
    private void colorNegativeButton(AlertDialog dialog, DialogInterface dialogInterface) {
        Button neutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        neutral.setTextColor(ContextCompat.getColor(this.view.getHomeScreen(), R.color.orange));
    }

    /**
     * Formats a 24-hour picker value as a 12-hour time with a two-digit hour. Hour 0, minute 30
     * gives "12:30 AM"; hour 12 keeps 12 and gets PM; hour 14, minute 5 gives "02:05 PM". This
     * "hh:mm a" shape is what addCalendarEvent later parses back.
     */
    private static void setTimeText(EduTextView edtTime, TimePicker timePicker, int hour, int minute) {
        String amPm = "AM";
        if (hour == 0) {
            hour += 12;
        } else if (hour == 12) {
            amPm = "PM";
        } else if (hour > 12) {
            amPm = "PM";
            hour -= 12;
        }
        edtTime.setText(TextUtils.concat((hour < 10 ? "0" + hour : hour + ""), ":", (minute < 10 ? "0" + minute : minute + ""), " " + amPm));
    }

    /**
     * The parameter is the clicked cancel view and is not used; only the shared dialog matters.
     */
    private void dismissDialog(View view) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Dismisses the sheet before reporting the choice. The item id is position plus one, so
     * tapping the third row reports "3" with that row's text. Any exception from the callback is
     * caught and printed, so a failing handler does not crash the click.
     */
    private void onSelectionClicked(EnquiryPresenter.SelectionCallback selectionCallback, ArrayList arrayList, AdapterView<?> adapterView, View view, int i, long l) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        try {
            selectionCallback.onSelected((i + 1) + "", (String) arrayList.get(i));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates and posts one follow-up note. The checks run in order: an open enquiry needs a
     * date, any date needs a time, and a connection is required. The submit control is dimmed and
     * made unclickable until onComplete, so a second tap cannot post the same note twice.
     */
    private void submitEChat(EduTextView edtSbmit, HashMap enquiryItem, EduEditText edtMsg, EduTextView tvDate, EduTextView tvTime, ArrayList eChatItems, ArrayAdapter eChatsAdapter) {
        if (enquiryStatus == 1 && tvDate.length() < 1) {
            AppToast.showToastResIdOnUiThread(view.getHomeScreen(), R.string.please_select_schedule_date);
        } else if (tvDate.length() > 1 && tvTime.length() < 1) {
            AppToast.showToastResIdOnUiThread(view.getHomeScreen(), R.string.please_select_schedule_time);
        } else if (!Connectivity.isConnected(view.getHomeScreen())) {
            AppToast.showSnackbarResId(view.getRootView(), R.string.internet);
        } else {
            edtSbmit.setClickable(false);
            edtSbmit.setAlpha(0.4f);
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("user_id", "" + view.getHomeScreen().userInfo.getUserId());
            formBody.add("role_id", "" + view.getHomeScreen().userInfo.getRoleId());
            formBody.add("session_id", "" + view.getHomeScreen().userInfo.getSessionId());
            formBody.add("enquiry_id", (String) enquiryItem.get("id"));
            formBody.add("enquiry_status", enquiryStatus + "");
            formBody.add("i_talk_text", edtMsg.getText().toString().trim());
            // The date and time are joined with a space, giving the date text followed by, for
            // example, " 02:05 PM". When neither is set, this field is just a single space.
            formBody.add("schedule_date", tvDate.getText().toString() + " " + tvTime.getText().toString());
            FormBody body = formBody.build();
            NetworkRequest networkRequest = new NetworkRequest(view.getHomeScreen(), new NetWorkCall() {
                @Override
                public void onSuccess(Object result) {

                    // The response can arrive after detach; in that case nothing is shown or
                    // updated.
                    if (view == null) {
                        return;
                    }
                    try {
                        JSONObject object = new JSONObject((String) result);
                        AppToast.showToastMessageOnUiThread(view.getHomeScreen(), object.getString("message"));
                        // The local list is extended only on success, so the new note appears at
                        // once without reloading the whole chat.
                        if (object.getBoolean("success")) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yy hh:mm a", Locale.ENGLISH);
                            String schedule_date = "";
                            if (tvDate.length() > 1) {
                                //Create calendar
                                final String scheduleDateTime = tvDate.getText().toString() + " " + tvTime.getText().toString();
                                final String description = edtMsg.getText().toString();
                                schedule_date = ", <b>Next Schedule:</b> " + scheduleDateTime;
                                // When the permission check returns true, the event is added
                                // directly. Otherwise the callback adds it later, if its result
                                // reports that access was granted.
                                if (view.getHomeScreen().checkCalenderPermissions(result1 -> {
                                    if (result1) {
                                        addCalendarEvent(enquiryItem, description, scheduleDateTime);
                                    }
                                })) {
                                    addCalendarEvent(enquiryItem, description, scheduleDateTime);
                                }
                            }
                            // Stamps the local entry with the current time using the pattern
                            // dd-MMM-yy hh:mm a, followed by the schedule suffix built above.
                            String name = dateFormat.format(System.currentTimeMillis());
                            // Html.fromHtml takes a mode flag from API 24; older devices use the
                            // single-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                eChatItems.add(Html.fromHtml((edtMsg.getText().toString().trim()) + " ---- <b>Date:</b> " + name + schedule_date, Html.FROM_HTML_MODE_COMPACT));
                            } else {
                                eChatItems.add(Html.fromHtml((edtMsg.getText().toString().trim()) + " ---- <b>Date:</b> " + name + schedule_date));
                            }
                            eChatsAdapter.notifyDataSetChanged();
                            // The inputs are cleared only after success, so a failed post keeps
                            // the typed note and schedule for a retry.
                            edtMsg.setText("");
                            tvDate.setText("");
                            tvTime.setText("");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError() {
                    if (view == null) {
                        return;
                    }
                    AppToast.showToastResIdOnUiThread(view.getHomeScreen(), R.string.internet_error);
                }

                @Override
                public void onComplete() {
                    if (view == null) {
                        return;
                    }
                    // Runs after either success or error and re-enables the submit control that
                    // was dimmed before the request.
                    edtSbmit.setClickable(true);
                    edtSbmit.setAlpha(1f);
                }
            });
            UserInfo info = view.getHomeScreen().userInfo;
            // Role 100 posts under the school currently chosen in MultiSchoolInfo; every other
            // role uses its own school code.
            networkRequest.execute("Enquiry/postEChat", info.getRoleId() == 100 ?
                    MultiSchoolInfo.getInstance(info).getCurrentSchool().school_code :
                    info.getSchoolCode(), body, false, NetworkRequest.ServerUrl.APP1);
        }

    }

    /**
     * Dismisses any open picker first, so only one is on screen at a time. The new picker opens at
     * the current hour and minute in 12-hour mode and writes the chosen time through setTimeText.
     */
    private void showTimePicker(EduTextView edtTime) {
        if (timePickerDialog != null && timePickerDialog.isShowing()) {
            timePickerDialog.dismiss();
        }
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(System.currentTimeMillis());
        timePickerDialog = new TimePickerDialog(view.getHomeScreen(), (timePicker, i, i1) -> setTimeText(edtTime, timePicker, i, i1), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), false);
        timePickerDialog.show();
    }

    /**
     * Writes a calendar event and a reminder for the scheduled follow-up. The title lists the
     * enquirer name, then the child name and mobile number when those keys are present, then the
     * purpose, each on its own line. Any failure, such as text that does not match the expected
     * pattern or a null insert result, is caught and printed, and the chat post already made is
     * left as it is.
     */
    private void addCalendarEvent(HashMap enquiryItem, String description, String schedule_date) {

        try {
            /*************** Event: add event ***************/
            StringBuilder name = new StringBuilder((String) enquiryItem.get("name"));
            if (enquiryItem.containsKey("child_name")) {
                name.append("\n").append((String) enquiryItem.get("child_name"));
            }

            if (enquiryItem.containsKey("mobile_no")) {
                name.append("\n").append((String) enquiryItem.get("mobile_no"));
            }
            name.append("\n").append((String) enquiryItem.get("purpose"));
            // Expects the date written by onCalendarDateSelected (yyyy-MM-dd) plus the time
            // written by setTimeText (hh:mm a), for example ending in "02:05 PM".
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH);
            Date parse = dateFormat.parse(schedule_date);
            ContentValues event = new ContentValues();
            // Events go into the calendar with id 1, with the start and end set to the same
            // moment.
            event.put(CalendarContract.Events.CALENDAR_ID, 1);
            event.put(CalendarContract.Events.TITLE, "Enquiry follow up \n" + name);
            event.put(CalendarContract.Events.DESCRIPTION, description);
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            event.put(CalendarContract.Events.CUSTOM_APP_PACKAGE, EduApplication.getContext().getPackageName());

            event.put(CalendarContract.Events.DTSTART, parse.getTime());
            event.put(CalendarContract.Events.DTEND, parse.getTime());
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            event.put(CalendarContract.Events.HAS_ALARM, 1);
            event.put(CalendarContract.Events.STATUS, 1);
            Uri calEvents = view.getHomeScreen().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
            // The inserted event's id is the last path segment of the returned Uri; the reminder
            // row refers to that id.
            long lastTaskId = Long.parseLong(calEvents.getLastPathSegment());
            // Schedule Notification
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Reminders.EVENT_ID, lastTaskId);
            // The alert fires one minute before the event starts.
            values.put(CalendarContract.Reminders.MINUTES, 1);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            view.getHomeScreen().getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On failure nothing changes, so the label keeps its old status. On success it shows the
     * display value and the server's message.
     */
    private void onChangeEnquiryResult(EduTextView edtStatus, String value, boolean success, Object object) {
        if (success && view != null) {
            edtStatus.setText(value);
            AppToast.showSnackbarMessage(view.getRootView(), (String) object);
        }
    }

    /**
     * Parses the purpose list and the enquiry and source type maps. Both maps are read by the keys
     * "1" up to their size, so a map with keys 1, 2 and 3 yields three entries in that order; a
     * missing key throws, and the whole load then reports failure. Entries are appended without
     * clearing, so each successful load adds to whatever the lists already hold.
     */
    private void onPurposeAndTypeLoaded(ApiRequest.ApiRequestListener apiRequestListener, boolean success, Object object) {
        if (success) {
            // A detached presenter returns here without telling the listener.
            if (view == null) {
                return;
            }
            try {
                JSONObject result = new JSONObject((String) object);
                JSONArray purposeArray = result.getJSONArray("purpose");
                for (int i = 0; i < purposeArray.length(); i++) {
                    purposes.add(purposeArray.getString(i));
                }
                JSONObject enquiryObject = result.getJSONObject("enquiryType");
                for (int i = 0; i < enquiryObject.length(); i++) {
                    enquiryTypes.add(enquiryObject.getString(String.valueOf(i + 1)));
                }

                JSONObject sourceObject = result.getJSONObject("sourceTypes");
                for (int i = 0; i < sourceObject.length(); i++) {
                    sourceTypes.add(sourceObject.getString(String.valueOf(i + 1)));
                }

                // The early return keeps the success path from also reaching the failure report
                // below.
                if (apiRequestListener != null) {
                    apiRequestListener.result(true, "");
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached when the request failed or the JSON could not be read. Entries added before an
        // exception stay in the lists.
        if (apiRequestListener != null) {
            apiRequestListener.result(false, "");
        }
    }

    /**
     * Applies one page of the enquiry list. A fresh load replaces the items, while a "more" load
     * appends and notifies only the new range. The loader and refresh spinner are stopped first,
     * so they turn off even when parsing fails.
     */
    private void onEnquiryListLoaded(boolean more, boolean success, Object object) {
        if (view == null) {
            return;
        }
        view.setLoaderVisibility(View.GONE);
        view.getSwipeRefreshLayout().setRefreshing(false);
        if (success) {
            try {
                JSONObject result = new JSONObject((String) object);
                // isPost is read from every successfully parsed response, including ones whose
                // success flag is false, and is stored on the host activity.
                view.getHomeScreen().setIsPost(result.optInt("isPost", 0));
                boolean success1 = result.getBoolean("success");
                if (success1) {
                    JSONObject dataObj = result.getJSONObject("result");
                    // Saved before the items so that the next loadEnquiryList call can decide
                    // whether another page exists.
                    pageCount = dataObj.getInt("no_of_pages");
                    // The size is taken before clearing so that an appended page knows where its
                    // rows start: 20 existing rows plus 10 new ones gives
                    // notifyItemRangeInserted(20, 10).
                    int itemsSize = view.getItems().size();
                    if (!more) {
                        view.getItems().clear();
                    }
                    JSONArray array = dataObj.getJSONArray("results");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject itemObj = array.getJSONObject(i);
                        HashMap<String, String> itemInfo = new HashMap<>();
                        itemInfo.put("id", "" + itemObj.getInt("id"));
                        itemInfo.put("name", itemObj.getString("name"));
                        itemInfo.put("child_name", itemObj.getString("child_name"));
                        itemInfo.put("mobile_no", itemObj.getString("mobile_no"));
                        // The server may send the literal text "null"; these fields turn it into
                        // an empty string for display.
                        itemInfo.put("address", itemObj.getString("address").equalsIgnoreCase("null") ? "" : itemObj.getString("address"));
                        itemInfo.put("purpose", itemObj.getString("purpose").equalsIgnoreCase("null") ? "" : itemObj.getString("purpose"));
                        itemInfo.put("class_section", itemObj.getString("class_section").equalsIgnoreCase("null") ? "" : itemObj.getString("class_section"));
                        itemInfo.put("enquiry_status", itemObj.getString("enquiry_status").equalsIgnoreCase("null") ? "" : itemObj.getString("enquiry_status"));
                        itemInfo.put("date", itemObj.getString("date"));
                        itemInfo.put("type", itemObj.getString("type"));
                        // isTypeChange comes from the top level of the response and is copied into
                        // each row, so all rows on a page share the same value.
                        itemInfo.put("isTypeChange", "" + result.optInt("isTypeChange", 0));
                        itemInfo.put("schedule_date", itemObj.getString("schedule_date"));
                        itemInfo.put("createdDate", itemObj.getString("createdDate"));
                        // A missing user_type defaults to "2", and a missing source_type defaults
                        // to an empty string.
                        itemInfo.put("user_type", itemObj.optString("user_type", "2"));
                        itemInfo.put("source_type", itemObj.optString("source_type", ""));
                        view.getItems().add(itemInfo);
                    }
                    // The filter fields are replaced only when the response carries them;
                    // otherwise the previous filter list stays.
                    JSONArray displayFieldsArray = dataObj.optJSONArray("displayFields");
                    if (displayFieldsArray != null) {
                        view.getFilterItems().clear();
                        for (int i = 0; i < displayFieldsArray.length(); i++) {
                            JSONObject fieldItem = displayFieldsArray.getJSONObject(i);
                            view.getFilterItems().add(new KeyValue(fieldItem.getString("key"), fieldItem.getString("label")));
                        }
                    }

                    if (more) {
                        view.getAdapter().notifyItemRangeInserted(itemsSize, view.getItems().size() - itemsSize);
                    } else {
                        view.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    AppToast.showSnackbarMessage(view.getRootView(), result.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Cleared on every outcome, so a failed page does not block later paging.
        loading = false;
        // The empty state follows the item count, so a failed append leaves the existing rows
        // visible.
        if (view.getItems().size() < 1) {
            view.setNoRecordVisibility(View.VISIBLE);
        } else {
            view.setNoRecordVisibility(View.GONE);
        }

    }

    /**
     * Handles OK on the date dialog. No selection, or a date earlier than today, leaves the text
     * unchanged. Month and day are padded to two digits, so month 3, day 7 gives "-03-07". If no
     * time is set yet, the time picker opens as well, so both parts that submitEChat needs get
     * filled.
     */
    private void onCalendarDateSelected(MaterialCalendarView materialCalendarView, EduTextView edtTime, EduTextView edtDate, DialogInterface dialogInterface, int i) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(System.currentTimeMillis());
        int selectedYear = calendar.get(Calendar.YEAR);
        int selectedMonth = calendar.get(Calendar.MONTH);
        int selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

        if (materialCalendarView.getSelectedDates().size() > 0 && !materialCalendarView.getSelectedDate().isBefore(CalendarDay.today())) {
            CalendarDay calendarDay = materialCalendarView.getSelectedDate();
            int month = calendarDay.getMonth();
            int day = calendarDay.getDay();
            String month1 = month > 9 ? (month + "") : ("0" + month);
            String day1 = day > 9 ? (day + "") : ("0" + day);
            if (edtTime.length() < 1) {
                showTimePicker(edtTime);
            }
            edtDate.setText(calendarDay.getYear() + "-" + month1 + "-" + day1);
        }
    }

    /**
     * Shows a single-selection calendar limited to the range from today to two years ahead, with
     * today preselected. OK hands the choice to onCalendarDateSelected, which writes tvDate and
     * may prompt for edtTime.
     */
    public void showCalendarDialog(EduTextView tvDate, EduTextView edtTime) {
        View dialogView = LayoutInflater.from(view.getHomeScreen()).inflate(R.layout.dialog_calendarview, null);
        MaterialCalendarView materialCalendarView = dialogView.findViewById(R.id.calendarView);
        materialCalendarView.setSelectedDate(CalendarDay.today());
        materialCalendarView.setCurrentDate(CalendarDay.today());
        materialCalendarView.state()
                .edit()
                .setMinimumDate(CalendarDay.today())
                .commit();
        materialCalendarView.state().edit().setMaximumDate(CalendarDay.from(LocalDate.now().plusYears(2))).commit();
        AlertDialog alertDialog = new AlertDialog.Builder(view.getHomeScreen())
                .setTitle(R.string.select_date)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> onCalendarDateSelected(materialCalendarView, edtTime, tvDate, dialogInterface, i))
                .setNegativeButton(R.string.cancel, null)
                .create();

        alertDialog.setOnShowListener(dialogInterface -> colorNegativeButton(alertDialog, dialogInterface));

        // single selection
        materialCalendarView.setSelectionMode(1);

        alertDialog.show();
    }

    /**
     * Shows a list sheet of the given strings and reports the tapped one through the callback. It
     * does nothing while the shared dialog is already showing, so a second tap cannot stack
     * sheets.
     */
    public void showSelectionSheet(ArrayList contents, SelectionCallback selectionCallback) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        View sheetView = this.view.getHomeScreen().getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);
        ListView mBottomList = sheetView.findViewById(R.id.mBottomList);
        mBottomList.setAdapter(new ArrayAdapter(this.view.getHomeScreen(), R.layout.bottomsheet_list_row, contents));
        EduTextView tvCancel = sheetView.findViewById(R.id.cancel);
        // The lambda parameter shadows the view field; only the clicked view is passed, and
        // dismissDialog ignores it.
        tvCancel.setOnClickListener(view -> dismissDialog(view));
        mBottomList.setOnItemClickListener((adapterView, view, i, l) -> onSelectionClicked(selectionCallback, contents, adapterView, view, i, l));
        dialog = new BottomSheetDialog(this.view.getHomeScreen(), R.style.BottomSheetTheme);
        dialog.setContentView(sheetView);
        dialog.show();
    }

    /**
     * Sends a notification for one enquiry. All parameters travel in the query string of the
     * request path, and the form body is empty. The action icon stays dimmed and unclickable from
     * the start of the request until onComplete.
     */
    public void sendNotification(ImageView impAction, String enquiryId, String notificationMsg) {
        if (!Connectivity.isConnected(view.getHomeScreen())) {
            AppToast.showSnackbarResId(view.getRootView(), R.string.internet);
            return;
        }
        impAction.setClickable(false);
        impAction.setAlpha(0.4f);
        FormBody.Builder builder = new FormBody.Builder();
        FormBody body = builder.build();
        NetworkRequest request = new NetworkRequest(view.getHomeScreen(), new NetWorkCall() {
            @Override
            public void onSuccess(Object result) {
                if (view == null) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject((String) result);
                    AppToast.showSnackbarMessage(view.getRootView(), object.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                if (view == null) {
                    return;
                }
                AppToast.showSnackbarResId(view.getRootView(), R.string.internet_error);
            }

            @Override
            public void onComplete() {
                if (view == null) {
                    return;
                }
                impAction.setClickable(true);
                impAction.setAlpha(1f);
            }
        });

        UserInfo info = view.getHomeScreen().userInfo;
        request.execute("Enquiry/sendNotification?user_id=" + info.getUserId() + "&enquiry_id=" +
                enquiryId + "&message=" + notificationMsg + "&session_id=" +
                info.getSessionId(), info.getRoleId() == 100 ?
                MultiSchoolInfo.getInstance(info).getCurrentSchool().school_code :
                info.getSchoolCode(), body, true, NetworkRequest.ServerUrl.APP1);
    }

    /**
     * statusToUpdate is the value sent to the server, and statusValue is the text shown on
     * success.
     */
    public void changeEnquiryStatus(EduTextView edtStatus, String statusToUpdate, String statusValue, String enquiryId) {
        if (!Connectivity.isConnected(view.getHomeScreen())) {
            AppToast.showSnackbarResId(view.getRootView(), R.string.internet);
            return;
        }
        ApiRequest.changeEnqyuiry(view.getHomeScreen(), enquiryId, statusToUpdate, (success, object) -> onChangeEnquiryResult(edtStatus, statusValue, success, object));
    }

    /**
     * Sends the logged-in user's own school code for every role. The listener, if given, learns
     * whether the lists were filled.
     */
    public void loadPurposeAndType(ApiRequest.ApiRequestListener apiRequestListener) {
        ApiRequest.getEnquiryPurposeAndType(view.getHomeScreen(), view.getHomeScreen().userInfo.getSchoolCode(),
                (success, o) -> onPurposeAndTypeLoaded(apiRequestListener, success, o));
    }

    /**
     * Fetches the follow-up history for one enquiry and shows it in a full-screen dialog, with
     * each entry rendered as HTML and newlines turned into line breaks. When the response's isPost
     * is 1, the note box, schedule row, submit button and status radios are shown and wired;
     * otherwise the dialog is read-only.
     */
    public void showEnquiryChat(ImageView btnExpand, HashMap enquiryItem) {
        if (!Connectivity.isConnected(view.getHomeScreen())) {
            AppToast.showSnackbarResId(view.getRootView(), R.string.internet);
            return;
        }
        btnExpand.setClickable(false);
        btnExpand.setAlpha(0.4f);
        ApiRequest.getEnquiryChat(view.getHomeScreen(), view.getHomeScreen().userInfo, (String) enquiryItem.get("id"), new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object result) {
                if (view == null) {
                    return;
                }
                btnExpand.setClickable(true);
                btnExpand.setAlpha(1f);
                // Stops the list loader and refresh spinner and resets loading, because this
                // request shares the list's loading indicators.
                view.setLoaderVisibility(View.GONE);
                view.getSwipeRefreshLayout().setRefreshing(false);
                if (success) {
                    try {
                        JSONObject object1 = new JSONObject((String) result);
                        int isPost = object1.optInt("isPost", 0);
                        JSONArray resultArray = object1.getJSONArray("result");
                        ArrayList eChatItems = new ArrayList();
                        for (int i = 0; i < resultArray.length(); i++) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                eChatItems.add(Html.fromHtml((resultArray.getString(i)).replaceAll("\n", "<br>"), Html.FROM_HTML_MODE_COMPACT));
                            } else {
                                eChatItems.add(Html.fromHtml((resultArray.getString(i)).replaceAll("\n", "<br>")));
                            }
                        }
                        // Replaces whatever the shared dialog holds, such as an open selection
                        // sheet.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        dialog = new Dialog(view.getHomeScreen(), R.style.AppFullScreenDialog);
                        dialog.setContentView(R.layout.dialog_enquiry_italk_list);
                        ListView mList = dialog.findViewById(R.id.mList);
                        EduTextView tvNoRecord = dialog.findViewById(R.id.tvNoRecord);
                        EduTextView tvCancel = dialog.findViewById(R.id.tvCancel);

                        RadioGroup radioGroup = dialog.findViewById(R.id.radioGroup);
                        AppCompatRadioButton openBtn = dialog.findViewById(R.id.open);
                        AppCompatRadioButton closeBtn = dialog.findViewById(R.id.close);
                        ArrayAdapter eChatsAdapter = new ArrayAdapter(view.getHomeScreen(), R.layout.bottomsheet_list_row, eChatItems);
                        mList.setAdapter(eChatsAdapter);
                        if (isPost == 1) {
                            // Each newly opened postable dialog starts with the enquiry treated as
                            // open, so a close choice made in an earlier dialog does not carry
                            // over.
                            enquiryStatus = 1;
                            LinearLayout llSchedule = dialog.findViewById(R.id.llSchedule);
                            EduEditText edtMsg = dialog.findViewById(R.id.edtMsg);
                            EduTextView tvDate = dialog.findViewById(R.id.tvSchedule);
                            EduTextView tvTime = dialog.findViewById(R.id.tvTime);
                            EduTextView edtSbmit = dialog.findViewById(R.id.tvSubmit);
                            edtMsg.setVisibility(View.VISIBLE);
                            llSchedule.setVisibility(View.VISIBLE);
                            edtSbmit.setVisibility(View.VISIBLE);
                            radioGroup.setVisibility(View.VISIBLE);

                            tvDate.setOnClickListener(v -> onScheduleDateClicked(edtMsg, tvDate, tvTime, v));

                            tvTime.setOnClickListener(v -> onScheduleTimeClicked(edtMsg, tvTime, v));

                            edtSbmit.setOnClickListener(v -> onSubmitClicked(edtMsg, edtSbmit, enquiryItem, tvDate, tvTime, eChatItems, eChatsAdapter, v));
                            radioGroup.setOnCheckedChangeListener((radioGroup1, i) -> onStatusChanged(openBtn, closeBtn, radioGroup1, i));
                        }
                        // An empty history shows the server's message in place of the list.
                        if (eChatItems.isEmpty()) {
                            tvNoRecord.setVisibility(View.VISIBLE);
                            tvNoRecord.setText(object1.getString("message"));
                        }
                        tvCancel.setOnClickListener(this::onCancelClicked);
                        // Outside taps cannot close the dialog, so a typed note is only discarded
                        // through the cancel control.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppToast.showSnackbarResId(view.getRootView(), R.string.internet_error);

                    }
                }
                loading = false;
                if (view.getItems().size() < 1) {
                    view.setNoRecordVisibility(View.VISIBLE);
                } else {
                    view.setNoRecordVisibility(View.GONE);
                }
            }

            private void onCancelClicked(View view) {
                view.setClickable(false);
                dialog.dismiss();
            }

            // Choosing open sets status 1 at once. Choosing close asks first, and only the
            // confirmation sets 0.
            private void onStatusChanged(AppCompatRadioButton openBtn, AppCompatRadioButton closeBtn, RadioGroup radioGroup1, int i) {
                if (i == R.id.open) {
                    enquiryStatus = 1;
                } else {
                    Dialog confirmDialog = new AlertDialog.Builder(EnquiryPresenter.this.view.getHomeScreen())
                            .setMessage("Are you sure you want to close?")
                            .setNegativeButton(R.string.cancel, (dialog1, which) -> revertSelection(openBtn, closeBtn, dialog1, which))
                            .setPositiveButton(R.string.confirm, (dialog12, which) -> confirmClose(dialog12, which))
                            .create();
                    confirmDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                    confirmDialog.show();
                }
            }

            private void confirmClose(DialogInterface dialog, int which) {
                enquiryStatus = 0;
            }

            // Cancel restores the open radio, which fires the change listener again with the open
            // id and sets status 1.
            private void revertSelection(AppCompatRadioButton openBtn, AppCompatRadioButton closeBtn, DialogInterface dialog12, int which) {
                openBtn.setChecked(true);
                closeBtn.setChecked(false);
            }

            // Requires a note with at least one non-space character before submitEChat runs its
            // own date, time and connection checks.
            private void onSubmitClicked(EduEditText edtMsg, EduTextView edtSbmit, HashMap enquiryItem, EduTextView tvDate, EduTextView tvTime, ArrayList eChatItems, ArrayAdapter eChatsAdapter, View v) {
                if (edtMsg.length() > 0 && edtMsg.getText().toString().trim().length() > 0) {
                    submitEChat(edtSbmit, enquiryItem, edtMsg, tvDate, tvTime, eChatItems, eChatsAdapter);
                } else {
                    AppToast.showToastResIdOnUiThread(view.getHomeScreen(), R.string.please_enter_i_talk_text);
                }
            }

            // Blocks the control for 150 ms to swallow a double tap, and hides the keyboard so it
            // does not cover the picker.
            private void onScheduleTimeClicked(EduEditText edtMsg, EduTextView tvTime, View v) {
                v.setClickable(false);
                v.postDelayed(() -> v.setClickable(true), 150);
                inputMethodManager.hideSoftInputFromWindow(edtMsg.getWindowToken(), 0);
                showTimePicker(tvTime);
            }

            // Uses the same tap guard and keyboard hiding as the time control, then opens the
            // calendar for the schedule date.
            private void onScheduleDateClicked(EduEditText edtMsg, EduTextView tvDate, EduTextView tvTime, View v) {
                v.setClickable(false);
                v.postDelayed(() -> v.setClickable(true), 150);
                inputMethodManager.hideSoftInputFromWindow(edtMsg.getWindowToken(), 0);
                showCalendarDialog(tvDate, tvTime);
            }
        });

    }

    /**
     * Starts loading the enquiry list. A fresh load shows the refresh spinner and sends an empty
     * cursor. A "more" load proceeds only when more than one page was reported and no request is
     * in flight, and it sends the createdDate of the last row as the cursor for the next page. The
     * filter, range and sort values are passed through unchanged.
     */
    public void loadEnquiryList(boolean more, String enquiryType, String from, String to, String sortBy, String sortOrder) {
        if (view == null) {
            return;
        }
        if (!Connectivity.isConnected(view.getHomeScreen())) {
            AppToast.showSnackbarResId(view.getRootView(), R.string.internet);
        } else {
            StringBuilder dateTime = new StringBuilder();
            if (more) {
                if (pageCount > 1 && !loading) {
                    view.setLoaderVisibility(View.VISIBLE);
                    // Reads the last row, so a "more" load needs at least one row to be present
                    // already.
                    HashMap<String, String> itemInfo = (HashMap<String, String>) view.getItems().get(view.getItems().size() - 1);
                    String createdDate = itemInfo.get("createdDate");
                    dateTime.append(createdDate);
                } else {
                    return;
                }
            } else {
                view.getSwipeRefreshLayout().setRefreshing(true);
            }
            loading = true;
            ApiRequest.getEnquiryList(view.getHomeScreen(), listType, view.getHomeScreen().userInfo, dateTime.toString(), enquiryType, from, to, sortBy, sortOrder, (success, object) -> onEnquiryListLoaded(more, success, object));
        }
    }

}
