/*
 * Builds an enquiry form whose fields are defined by the server. setGUI requests the field list,
 * splits it into main fields and the entries of the "other_details" group, and then builds two
 * adapters over this activity, which exposes the lists and pickers through AddHoEnquiryView. The
 * date picker and the option sheet write the chosen value into the FormFields object and its
 * EditText. Option lists are fetched once per field key and kept in optionsCache. On submit, both
 * lists are validated in order and posted as form data, and each network call is bracketed by
 * disableEvents and enableEvents.
 */
package com.bramebex.activities.addenquiry;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.adapters.AddHoEnquiryAdapter;
import com.bramebex.customViews.EduTextView;
import com.bramebex.models.FormFields;
import com.bramebex.models.KeyValue;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.utils.AppToast;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddHoEnquiry extends BaseActivity implements AddHoEnquiryView {

    /**
     * Top-level fields in server order, filled only from setGUI's response and posted as
     * Details[key].
     */
    private final ArrayList fields = new ArrayList<>();
    /**
     * Children of the "other_details" entry, posted as Details[other_details][key].
     */
    private final ArrayList otherFields = new ArrayList<>();
    /**
     * Maps a field key to its list of KeyValue options. A key is stored only after a successful
     * fetch, so a failed fetch is tried again on the next tap.
     */
    HashMap optionsCache = new HashMap<>();
    /**
     * Hidden until the field list loads with at least one field.
     */
    private EduTextView submitView;
    private ProgressBar progressBar;
    private AddHoEnquiryAdapter fieldsAdapter;
    private AddHoEnquiryAdapter otherFieldsAdapter;
    /**
     * The most recently opened option sheet; checking isShowing on it stops a second sheet from
     * stacking over the first.
     */
    private BottomSheetDialog bottomSheet;

    /**
     * Checks main fields in list order, toasts the first failure and returns false at once, so
     * only one message shows per tap. Rules: required fields must be non-blank, keys containing
     * "mobile" or "phone" in any case need 10 or more characters matching Patterns.PHONE, and keys
     * containing "email" must match Patterns.EMAIL_ADDRESS.
     */
    private boolean validateFields() {

        for (FormFields field : (ArrayList<FormFields>) fields) {
            if (field.is_required == 1) {
                // The trim test rejects whitespace-only input, so "   " counts as empty.
                if (field.text_value.length() < 1 || field.text_value.trim().length() < 1) {
                    AppToast.showToastTextOnUiThread(mContext, field.label + " is required");
                    return false;
                }
            }

            if (field.key.toLowerCase().contains("mobile") || field.key.toLowerCase().contains("phone")) {
                // A non-blank value is checked even when the field is optional: "12345" has length
                // 5 < 10 and fails, while a blank optional number passes.
                if (field.text_value.trim().length() > 0 && (field.text_value.length() < 10 || !Patterns.PHONE.matcher(field.text_value).matches())) {
                    AppToast.showToastTextOnUiThread(mContext, "Please enter valid " + field.label);
                    return false;
                } else if (field.is_required == 1 && (field.text_value.length() < 10 || !Patterns.PHONE.matcher(field.text_value).matches())) {
                    AppToast.showToastTextOnUiThread(mContext, "Please enter valid " + field.label);
                    return false;
                }
            }

            if (field.key.toLowerCase().contains("email")) {
                // Only a non-blank value is matched, so an optional empty email passes.
                if (field.text_value.trim().length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(field.text_value).matches()) {
                    AppToast.showToastTextOnUiThread(mContext, "Please enter valid " + field.label);
                    return false;
                } else if (field.is_required == 1 && (field.text_value.length() < 1 || !Patterns.EMAIL_ADDRESS.matcher(field.text_value).matches())) {
                    AppToast.showToastTextOnUiThread(mContext, "Please enter valid " + field.label);
                    return false;
                }
            }

        }
        return true;
    }

    /**
     * Applies the same rules to otherFields. onSubmitClick runs it only after validateFields
     * passes, so main-field errors are reported first.
     */
    private boolean validateOtherFields() {

        for (FormFields field : (ArrayList<FormFields>) otherFields) {
            if (field.is_required == 1) {
                if (field.text_value.length() < 1 || field.text_value.trim().length() < 1) {
                    AppToast.showToastTextOnUiThread(mContext, field.label + " is required");
                    return false;
                }
            }

            if (field.key.toLowerCase().contains("mobile") || field.key.toLowerCase().contains("phone")) {
                if (field.text_value.trim().length() > 0 && (field.text_value.length() < 10 || !Patterns.PHONE.matcher(field.text_value).matches())) {
                    AppToast.showToastTextOnUiThread(mContext, "Please enter valid " + field.label);
                    return false;
                } else if (field.is_required == 1 && (field.text_value.length() < 10 || !Patterns.PHONE.matcher(field.text_value).matches())) {
                    AppToast.showToastTextOnUiThread(mContext, "Please enter valid " + field.label);
                    return false;
                }
            }

            if (field.key.toLowerCase().contains("email")) {
                if (field.text_value.trim().length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(field.text_value).matches()) {
                    AppToast.showToastTextOnUiThread(mContext, "Please enter valid " + field.label);
                    return false;
                } else if (field.is_required == 1 && (field.text_value.length() < 1 || !Patterns.EMAIL_ADDRESS.matcher(field.text_value).matches())) {
                    AppToast.showToastTextOnUiThread(mContext, "Please enter valid " + field.label);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Rejects picks earlier than the day the picker opened by comparing both dates as yyyymmdd
     * integers. Example: month index 2 and day 5 become month 3, giving the key year*10000 + 305
     * and the text "year-03-05".
     */
    private static void applyPickedDate(
            int minYear,
            int minMonth,
            int minDay,
            FormFields field,
            EditText selectedView,
            DatePicker view,
            int year,
            int month,
            int day) {

        // DatePicker months are zero-based; from here on month is the calendar month for both the
        // comparison and the output.
        month++;

        // Dates before today are ignored; minMonth is zero-based
        if (year * 10000 + month * 100 + day < minYear * 10000 + (minMonth + 1) * 100 + minDay) {
            return;
        }

        // Pads month and day to two digits so the stored text is always yyyy-MM-dd.
        String monthText = month > 9 ? month + "" : "0" + month;
        String dayText = day > 9 ? day + "" : "0" + day;
        String date = year + "-" + monthText + "-" + dayText;

        // value and text_value are the same string, so the posted value matches what is shown.
        field.value = date;
        field.text_value = date;
        selectedView.setText(date);
    }

    /**
     * Runs when the option request returns. It calls enableEvents first to undo the disableEvents
     * in showOptionPicker on both paths. On success the response is read as a JSONArray of
     * {"key","val"} objects. If any entry is malformed, the exception is caught and nothing is
     * cached or shown. On failure the response is read as a message String.
     */
    private void handleKeyData(FormFields field, EditText selectedView, boolean success, Object response) {
        enableEvents();
        if (success) {
            JSONArray jsonArray = ((JSONArray) response);
            ArrayList options = new ArrayList<>();

            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    options.add(new KeyValue(obj.getString("key"), obj.getString("val")));
                }

                // Caches before showing, so later taps on this field skip the network.
                optionsCache.put(field.key, options);
                showOptions(options, field, selectedView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppToast.showToastTextOnUiThread(mContext, (String) response);
        }
    }

    /**
     * Cancel handler: closes the sheet only if it is still open.
     */
    private void dismissSheet(View view) {
        if (bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }
    }

    /**
     * position indexes the same list that backs the ArrayAdapter, so a row maps straight to its
     * KeyValue. The option key becomes the posted value and its text becomes text_value and the
     * EditText content. Example: KeyValue("k1","Label A") posts "k1" and shows "Label A".
     */
    private void applyOption(ArrayList options, FormFields field, EditText selectedView, AdapterView parent, View itemView, int position, long id) {
        if (bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }
        try {
            KeyValue keyValue = ((KeyValue) options.get(position));
            String text = keyValue.value;
            field.text_value = text;
            field.value = keyValue.key;
            selectedView.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * && short-circuits, so other fields are validated only when main fields pass, and the request
     * is sent only when both pass.
     */
    private void onSubmitClick(View v) {
        if (validateFields() && validateOtherFields()) {
            submitEnquiry(v);
        }
    }

    /**
     * Restores the submit view and hides the progress bar on either outcome. On success the screen
     * closes 300 ms later. On failure it stays open so the user can submit again.
     */
    private void onEnquiryResult(View v, boolean success, Object response) {
        enableEvents();
        v.setAlpha(1f);
        progressBar.setVisibility(View.GONE);

        if (success) {
            progressBar.postDelayed(this::onBackPressed, 300L);
        }
    }

    /**
     * The early return keeps a second tap from opening another sheet while one is open. Rows show
     * each KeyValue through its toString, which is how ArrayAdapter renders items.
     */
    private void showOptions(ArrayList options, FormFields field, EditText selectedView) {

        if (bottomSheet != null && bottomSheet.isShowing()) {
            return;
        }

        View sheetRoot = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);
        ListView lv = sheetRoot.findViewById(R.id.mBottomList);
        lv.setAdapter(new ArrayAdapter(mContext, R.layout.bottomsheet_list_row, options));

        EduTextView cancel = sheetRoot.findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> dismissSheet(v));

        lv.setOnItemClickListener((parent, view, position, id) -> applyOption(options, field, selectedView, parent, view, position, id));

        // A new dialog is built on each call, and the field now points to it.
        bottomSheet = new BottomSheetDialog(mContext);
        bottomSheet.setContentView(sheetRoot);
        bottomSheet.show();
    }

    /**
     * Connectivity is checked before disableEvents, so an offline tap leaves the screen usable.
     * The form posts user_id and role_id, then each field's value (not text_value), so a dropdown
     * sends its option key. Example: main key "name" becomes "Details[name]", and other key "note"
     * becomes "Details[other_details][note]".
     */
    private void submitEnquiry(View v) {

        if (!Connectivity.isConnected(mContext)) {
            AppToast.showToastStringResOnUiThread(mContext, R.string.internet);
            return;
        }
        disableEvents();

        v.setAlpha(.5f);
        progressBar.setVisibility(View.VISIBLE);

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("user_id", userInfo.getUserId() + "");
        builder.add("role_id", userInfo.getRoleId() + "");

        for (FormFields field : (ArrayList<FormFields>) fields) {
            builder.add("Details[" + field.key + "]", field.value);
        }

        for (int i = 0; i < otherFields.size(); i++) {
            FormFields field = (FormFields) otherFields.get(i);
            builder.add("Details[other_details][" + field.key + "]", field.value);
        }

        ApiRequest.addEnquiry(mContext, builder, (success, response) -> onEnquiryResult(v, success, response));
    }

    /**
     * Builds both lists' RecyclerViews once the data is parsed. The main card is always shown; the
     * other-details card is shown only when otherFields is non-empty. Each call creates new
     * adapters, replacing the stored ones.
     */
    private void setAdapter() {
        findViewById(R.id.cvFields).setVisibility(View.VISIBLE);

        RecyclerView mFiledsView = findViewById(R.id.mFiledsView);
        mFiledsView.setLayoutManager(new LinearLayoutManager(this));
        fieldsAdapter = new AddHoEnquiryAdapter(this, 1);
        mFiledsView.setAdapter(fieldsAdapter);

        RecyclerView mOtherFieldView = findViewById(R.id.mOtherFiledsView);
        mOtherFieldView.setLayoutManager(new LinearLayoutManager(this));
        otherFieldsAdapter = new AddHoEnquiryAdapter(this, 2);
        mOtherFieldView.setAdapter(otherFieldsAdapter);

        if (otherFields.size() > 0) {
            findViewById(R.id.cvOtherFileds).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the toolbar, hides submit, and requests the field definitions. The response must be
     * a JSONObject with a "Details" array. Each entry becomes one main field, except
     * "other_details", whose children fill otherFields.
     */
    private void setGUI() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setElevation(sizes.scaleWidth(20));

        toolbar.setTitle(R.string.add_enquiry);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = findViewById(R.id.mProgressBar);
        ProgressBar loadingContent = findViewById(R.id.mLoadingContent);
        EduTextView otherLabel = findViewById(R.id.tvOther);
        EduTextView submit = findViewById(R.id.tvUpdate);

        submitView = submit;
        submit.setVisibility(View.GONE);
        submit.setText(R.string.submit);

        ApiRequest.newEnquiryFields(mContext, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object response) {

                // The loading spinner is hidden whether or not the request succeeds.
                loadingContent.setVisibility(View.GONE);
                if (success) {
                    try {
                        JSONArray details = ((JSONObject) response).getJSONArray("Details");
                        JSONArray jsonArray;

                        for (int i = 0; i < details.length(); i++) {
                            JSONObject jsonObject = details.getJSONObject(i);
                            String key = jsonObject.getString("key");
                            String label = jsonObject.getString("label");

                            // The group entry is matched case-insensitively. Its label becomes the
                            // section title, and its children come from "DataDetails" when
                            // present, otherwise from "value".
                            if (key.equalsIgnoreCase("other_details")) {
                                otherLabel.setText(label);
                                if (jsonObject.has("DataDetails")) {
                                    jsonArray = jsonObject.getJSONArray("DataDetails");
                                } else {
                                    jsonArray = jsonObject.getJSONArray("value");
                                }

                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject json = jsonArray.getJSONObject(j);
                                    // The server may send the literal text "null"; it is turned
                                    // into "" so display and validation treat the field as blank.
                                    String value = json.optString("value", "");
                                    if (value.equalsIgnoreCase("null")) {
                                        value = "";
                                    }
                                    String text_value = json.optString("text_value", "");
                                    if (text_value.equalsIgnoreCase("null")) {
                                        text_value = "";
                                    }

                                    otherFields.add(new FormFields(
                                            json.getString("key"),
                                            json.getInt("is_edit"),
                                            json.getInt("is_drop_down"),
                                            json.getInt("is_calender"),
                                            json.getInt("is_required"),
                                            json.getString("label"),
                                            value,
                                            text_value
                                    ));
                                }
                            } else {
                                String value = jsonObject.optString("value", "");
                                if (value.equalsIgnoreCase("null")) {
                                    value = "";
                                }
                                String text_value = jsonObject.optString("text_value", "");
                                if (text_value.equalsIgnoreCase("null")) {
                                    text_value = "";
                                }
                                fields.add(new FormFields(
                                        key,
                                        jsonObject.getInt("is_edit"),
                                        jsonObject.getInt("is_drop_down"),
                                        jsonObject.getInt("is_calender"),
                                        jsonObject.getInt("is_required"),
                                        label,
                                        value,
                                        text_value
                                ));
                            }
                        }
                        // Adapters are built only after both lists are filled, because the loop
                        // must finish first.
                        refreshAdapters(AddHoEnquiry.this);
                        // Submit appears only if at least one field arrived in either list.
                        if (otherFieldsAdapter.getItemCount() > 0 || fieldsAdapter.getItemCount() > 0) {
                            submitView.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    AppToast.showToastTextOnUiThread(mContext, (String) response);
                }
            }
        });

        // The listener is attached now, but the button stays hidden until fields load.
        submit.setOnClickListener(v -> onSubmitClick(v));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_update_enquiry);
        setGUI();
    }

    @Override
    public ArrayList getFields() {
        return fields;
    }

    @Override
    public ArrayList getOtherFields() {
        return otherFields;
    }

    @Override
    public void showDatePicker(FormFields field, EditText selectedView) {

        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(System.currentTimeMillis());

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog picker = new DatePickerDialog(
                this,
                (DatePicker view, int year_select, int month_select, int dayOfMonth) -> applyPickedDate(
                        year,
                        month,
                        day,
                        field,
                        selectedView,
                        view,
                        year_select,
                        month_select,
                        dayOfMonth
                ),
                year,
                month,
                day

        );
        picker.show();
    }

    @Override
    public void showOptionPicker(FormFields field, EditText selectedView) {
        if (!optionsCache.containsKey(field.key)) {
            disableEvents();

            ApiRequest.enquiryKeyData(mContext, field.key, (success, response) -> handleKeyData(field, selectedView, success, response));
        } else {
            showOptions((ArrayList) optionsCache.get(field.key), field, selectedView);
        }
    }

    /**
     * Static helpers let code in this package reach the private lists, adapters and submit view.
     * refreshAdapters rebuilds both adapters through setAdapter.
     */
    static void refreshAdapters(AddHoEnquiry activity) {
        activity.setAdapter();
    }

    static EduTextView getSubmitButton(AddHoEnquiry activity) {
        return activity.submitView;
    }

    static ArrayList getFieldsList(AddHoEnquiry activity) {
        return activity.fields;
    }

    static ArrayList getOtherFieldsList(AddHoEnquiry activity) {
        return activity.otherFields;
    }

    static AddHoEnquiryAdapter getFieldsAdapter(AddHoEnquiry activity) {
        return activity.fieldsAdapter;
    }

    static AddHoEnquiryAdapter getOtherAdapter(AddHoEnquiry activity) {
        return activity.otherFieldsAdapter;
    }
}
