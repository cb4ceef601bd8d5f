/*
 * Loads one enquiry's details from the server, using the enquiry_id intent extra, and lets the
 * user edit and resubmit them. The loaded entries are split into two FormFields lists: top-level
 * fields, and the entries nested under other_details. Each list is shown in its own RecyclerView
 * through an EnquiryUpdateAdapter. Both adapters receive this activity, which exposes the two
 * lists and the date and option picker callbacks through UpdateEnquiryView. Pickers write into the
 * shared FormFields objects, so validation and submission read whatever the user last picked. A
 * successful update returns the caller's list position and the server response as the activity
 * result.
 */
package com.bramebex.activities.addenquiry;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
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
import com.bramebex.adapters.EnquiryUpdateAdapter;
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

public class ViewUpdateEnquiry extends BaseActivity implements UpdateEnquiryView {

    /**
     * Raw lists of FormFields, cast on each read. fields holds top-level entries and otherFields
     * holds entries nested under other_details; both are filled only by the details callback in
     * setGUI.
     */
    private ArrayList fields = new ArrayList();
    private ArrayList otherFields = new ArrayList();
    EnquiryUpdateAdapter fieldsAdapter, otherFieldsAdapter;
    private ProgressBar progressBar;
    private BottomSheetDialog bottomSheet;
    private EduTextView updateView;
    /**
     * Option lists keyed by field key, so each key's options are fetched at most once per activity
     * instance; a failed fetch stores nothing, so the next tap retries.
     */
    HashMap<String, ArrayList<KeyValue>> optionCache = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_update_enquiry);
        setGUI();
    }

    private void setGUI() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setElevation(BaseActivity.sizes.scaleWidth(20));
        toolbar.setTitle(R.string.view_update);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        progressBar = findViewById(R.id.mProgressBar);
        ProgressBar progressBar1 = findViewById(R.id.mLoadingContent);
        EduTextView otherTitle = findViewById(R.id.tvOther);
        updateView = findViewById(R.id.tvUpdate);
        // The callback hides the content loader on every outcome, before checking for success.
        ApiRequest.enquiryFullDetails(mContext, getIntent().getStringExtra("enquiry_id"), new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean isSuccess, Object data) {
                progressBar1.setVisibility(View.GONE);
                if(isSuccess) {
                    try {
                        JSONObject jsonObject = (JSONObject) data;
                        // Only the value 1 reveals the update button; any other value leaves its
                        // visibility as the layout set it.
                        int isUpdate = jsonObject.getInt("isUpdate");
                        if(isUpdate == 1) {
                            updateView.setVisibility(View.VISIBLE);
                        }

                        JSONArray jsonArray = jsonObject.getJSONArray("Details");

                        for(int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String key = obj.getString("key");
                            String label = obj.getString("label");
                            // Matched case-insensitively. The nested array is read from
                            // DataDetails when that key is present, otherwise from value, and this
                            // entry's label becomes the title of the second card.
                            if(key.equalsIgnoreCase("other_details")) {
                                otherTitle.setText(label);
                                JSONArray jsonArray1;
                                if(obj.has("DataDetails")) {
                                    jsonArray1 = obj.getJSONArray("DataDetails");
                                } else {
                                    jsonArray1 = obj.getJSONArray("value");
                                }
                                for(int j = 0; j < jsonArray1.length(); j++) {
                                    JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                                    String val = jsonObject1.getString("value");
                                    // org.json returns the text "null" for JSON null, so any case
                                    // of that text, including "NULL", is turned into an empty
                                    // string before being stored.
                                    if(val.equalsIgnoreCase("null")) {
                                        val = "";
                                    }
                                    String text_val = jsonObject1.getString("text_value");
                                    if(text_val.equalsIgnoreCase("null")) {
                                        text_val = "";
                                    }
                                    // The value is what gets submitted, and the text_value is what
                                    // is displayed and validated.
                                    otherFields.add(new FormFields(jsonObject1.getString("key"), jsonObject1.getInt("is_edit"), jsonObject1.getInt("is_drop_down"), jsonObject1.getInt("is_calender"), jsonObject1.getInt("is_required"), jsonObject1.getString("label"), val, text_val));
                                }
                            } else {
                                String value = obj.getString("value");
                                if(value.equalsIgnoreCase("null")) {
                                    value = "";
                                }
                                String text_value = obj.getString("text_value");
                                if(text_value.equalsIgnoreCase("null")) {
                                    text_value = "";
                                }
                                fields.add(new FormFields(key, obj.getInt("is_edit"), obj.getInt("is_drop_down"), obj.getInt("is_calender"), obj.getInt("is_required"), label, value, text_value));
                            }
                        }
                        // Adapters are attached only after the whole array is parsed. A
                        // JSONException on any entry skips this call, so nothing is shown,
                        // although entries parsed before the failure stay in the lists.
                        setAdapter();
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On failure the listener passes an error message string as data.
                    AppToast.showToastTextOnUiThread(mContext, (String)data);
                }
            }
        });


        updateView.setOnClickListener(view -> validateAndSubmit(view));
    }

    /**
     * The adapters are built with modes 1 and 2 and read their lists through getFields and
     * getOtherFields. The second card appears only when at least one other_details entry was
     * loaded.
     */
    private void setAdapter() {
        findViewById(R.id.cvFields).setVisibility(View.VISIBLE);
        RecyclerView rvFields = findViewById(R.id.mFiledsView);
        rvFields.setLayoutManager(new LinearLayoutManager(this));
        rvFields.setAdapter(fieldsAdapter = new EnquiryUpdateAdapter(this, 1));

        RecyclerView rvOtherFields = findViewById(R.id.mOtherFiledsView);
        rvOtherFields.setLayoutManager(new LinearLayoutManager(this));
        rvOtherFields.setAdapter(otherFieldsAdapter = new EnquiryUpdateAdapter(this, 2));
        if(otherFields.size() > 0) {
            findViewById(R.id.cvOtherFileds).setVisibility(View.VISIBLE);
        }
    }

    private void submitUpdate(View view) {
        // The connectivity check comes before any UI is disabled, so an offline tap only shows a
        // toast and leaves the button usable.
        if(!Connectivity.isConnected(mContext)) {
            AppToast.showToastStringResOnUiThread(mContext, R.string.internet);
            return;
        }
        disableEvents();
        view.setAlpha(0.5f);
        progressBar.setVisibility(View.VISIBLE);

        // The form carries user_id, role_id and enquiry_id, then one entry per field; for example
        // key "name" becomes Details[name], and nested key "city" becomes
        // Details[other_details][city].
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("user_id", ""+userInfo.getUserId());
        builder.add("role_id", ""+userInfo.getRoleId());
        builder.add("enquiry_id", getIntent().getStringExtra("enquiry_id"));

        for(int i = 0; i < fields.size(); i++) {
            FormFields formFields = (FormFields) fields.get(i);
            // value is submitted rather than text_value, so a dropdown field sends the option key
            // chosen in onOptionSelected.
            builder.add("Details["+formFields.key+"]", formFields.value);
        }

        for(int i = 0; i < otherFields.size(); i++) {
            FormFields formFields = (FormFields) otherFields.get(i);
            builder.add("Details[other_details]["+formFields.key+"]", formFields.value);
        }

        ApiRequest.updateEnquiry(mContext, builder, (isSuccess, data) -> {
            // Events, alpha and the progress bar are restored on every outcome; a failed update
            // shows nothing further.
            enableEvents();
            view.setAlpha(1f);
            progressBar.setVisibility(View.GONE);

            if(isSuccess) {
                // position falls back to -1 when the caller passed none. The 300 ms delay lets the
                // restored UI draw before the activity closes.
                setResult(Activity.RESULT_OK, new Intent().putExtra("position", getIntent().getIntExtra("position", -1)).putExtra("feedbackData", (String)data));
                progressBar.postDelayed(this::onBackPressed, 300);
            }
        });
    }

    private void validateAndSubmit(View view) {
        // Short-circuit evaluation means the other_details fields are checked only after every
        // top-level field passes, and only one toast is shown per attempt.
        if(validateFields() && validateOtherFields()) {
            submitUpdate(view);
        }
    }

    @Override
    public ArrayList getFields() {
        return fields;
    }

    @Override
    public ArrayList getOtherFields() {
        return otherFields;
    }

    /**
     * Stops at the first failing field. The required check trims text_value, so "   " counts as
     * empty. For keys containing mobile or phone, any non-blank value must be at least 10
     * characters and match Patterns.PHONE; "98765" fails on length alone. For keys containing
     * email, a non-blank value must match Patterns.EMAIL_ADDRESS, and a required one must also be
     * non-empty.
     */
    private boolean validateFields() {
        for(FormFields formFields: (ArrayList<FormFields>) fields) {
            if(formFields.is_required == 1 && (formFields.text_value.length() < 1 || formFields.text_value.trim().length() < 1)) {
                AppToast.showToastTextOnUiThread(mContext, formFields.label + " is required");
                return false;
            }

            if(formFields.key.toLowerCase().contains("mobile") || formFields.key.toLowerCase().contains("phone")) {
                if(formFields.text_value.trim().length() > 0 && (formFields.text_value.length() < 10 || !Patterns.PHONE.matcher(formFields.text_value).matches())) {
                    AppToast.showToastTextOnUiThread(mContext, "Please enter valid " + formFields.label);
                    return false;
                }

                if(formFields.is_required == 1 && (formFields.text_value.length() < 10 || !Patterns.PHONE.matcher(formFields.text_value).matches())) {
                    AppToast.showToastTextOnUiThread(mContext, "Please enter valid " + formFields.label);
                    return false;
                }
            }

            if(formFields.key.toLowerCase().contains("email")) {
                if(formFields.text_value.trim().length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(formFields.text_value).matches()) {
                    AppToast.showToastTextOnUiThread(mContext, "Please enter valid " + formFields.label);
                    return false;
                }

                if(formFields.is_required == 1 && (formFields.text_value.length() < 1 || !Patterns.EMAIL_ADDRESS.matcher(formFields.text_value).matches())) {
                    AppToast.showToastTextOnUiThread(mContext, "Please enter valid " + formFields.label);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Applies exactly the same rules as validateFields to the other_details entries.
     */
    private boolean validateOtherFields() {
        for(FormFields formFields: (ArrayList<FormFields>) otherFields) {
            if(formFields.is_required == 1 && (formFields.text_value.length() < 1 || formFields.text_value.trim().length() < 1)) {
                AppToast.showToastTextOnUiThread(mContext, formFields.label + " is required");
                return false;
            }

            if(formFields.key.toLowerCase().contains("mobile") || formFields.key.toLowerCase().contains("phone")) {
                if(formFields.text_value.trim().length() > 0 && (formFields.text_value.length() < 10 || !Patterns.PHONE.matcher(formFields.text_value).matches())) {
                    AppToast.showToastTextOnUiThread(mContext, "Please enter valid " + formFields.label);
                    return false;
                }

                if(formFields.is_required == 1 && (formFields.text_value.length() < 10 || !Patterns.PHONE.matcher(formFields.text_value).matches())) {
                    AppToast.showToastTextOnUiThread(mContext, "Please enter valid " + formFields.label);
                    return false;
                }
            }

            if(formFields.key.toLowerCase().contains("email")) {
                if(formFields.text_value.trim().length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(formFields.text_value).matches()) {
                    AppToast.showToastTextOnUiThread(mContext, "Please enter valid " + formFields.label);
                    return false;
                }

                if(formFields.is_required == 1 && (formFields.text_value.length() < 1 || !Patterns.EMAIL_ADDRESS.matcher(formFields.text_value).matches())) {
                    AppToast.showToastTextOnUiThread(mContext, "Please enter valid " + formFields.label);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void showDatePicker(FormFields formFields, EditText view) {
        // Today's date is captured once, both as the dialog's starting date and as the lower bound
        // that applyDate enforces.
        Calendar ins = Calendar.getInstance(Locale.ENGLISH);
        ins.setTimeInMillis(System.currentTimeMillis());
        int mYear = ins.get(Calendar.YEAR);
        int mMonth = ins.get(Calendar.MONTH);
        int mDay = ins.get(Calendar.DAY_OF_MONTH);

        new DatePickerDialog(this, (datePicker, year, month, dayOfMonth) -> applyDate(mYear, mMonth, mDay, formFields, view, datePicker, year, month, dayOfMonth), mYear, mMonth, mDay).show();
    }

    // Writes the picked date as yyyy-MM-dd only when the date is not before today
    private static void applyDate(final int mYear, final int mMonth, final int mDay, FormFields formFields, EditText view, DatePicker datePicker, final int year, final int month, final int dayOfMonth) {
        // DatePicker months are zero-based, so month 2 with day 5 is padded to "-03-05" in the
        // result.
        int m = month + 1;
        // Compares year, then month, then day against today; an earlier pick is ignored silently,
        // leaving the field and text unchanged.
        if (year > mYear || (year == mYear && (month > mMonth || (month == mMonth && dayOfMonth >= mDay)))) {
            String ms, ds;
            if (m > 9) {
                ms = m + "";
            } else {
                ms = "0" + m;
            }
            if (dayOfMonth > 9) {
                ds = dayOfMonth + "";
            } else {
                ds = "0" + dayOfMonth;
            }
            String date = year + "-" + ms + "-" + ds;
            // Both value and text_value get the same string, so the date is submitted and
            // validated as shown.
            formFields.value = date;
            formFields.text_value = date;
            view.setText(date);
        }
    }

    @Override
    public void showOptionPicker(FormFields formFields, EditText view) {
        if(!optionCache.containsKey(formFields.key)) {
            // Taps are blocked while the options load and re-enabled on success or failure.
            disableEvents();
            ApiRequest.enquiryKeyData(mContext, formFields.key, (isSuccess, data) -> {
                enableEvents();
                if(isSuccess) {
                    JSONArray jsonArray = (JSONArray) data;
                    ArrayList<KeyValue> arrayList = new ArrayList<>();
                    try {
                        for(int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // The JSON "key" becomes the submitted KeyValue key, and "val" becomes
                            // the text shown in the field.
                            arrayList.add(new KeyValue(jsonObject.getString("key"), jsonObject.getString("val")));
                        }
                        // The list is cached only after every entry parses; an exception leaves
                        // the key uncached and opens no sheet.
                        optionCache.put(formFields.key, arrayList);
                        showOptionsSheet(arrayList, formFields, view);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AppToast.showToastTextOnUiThread(mContext, (String)data);
                }
            });
        } else {
            showOptionsSheet(optionCache.get(formFields.key), formFields, view);
        }
    }

    private void showOptionsSheet(ArrayList<KeyValue> source, FormFields formFields, EditText view) {
        // Prevents a second sheet, for example from a quick double tap, while one is already
        // showing.
        if(bottomSheet != null && bottomSheet.isShowing()) return;
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);
        ListView mBottomList = bottomSheetView.findViewById(R.id.mBottomList);
        // ArrayAdapter renders each KeyValue with its toString().
        mBottomList.setAdapter(new ArrayAdapter(mContext, R.layout.bottomsheet_list_row, source));
        EduTextView cancel = bottomSheetView.findViewById(R.id.cancel);
        cancel.setOnClickListener(view1 -> dismissBottomSheet(view1));
        // The clicked row index maps directly into source, because the adapter shows that same
        // list in order.
        mBottomList.setOnItemClickListener((adapterView, view12, i, l) -> onOptionSelected(source, formFields, view, adapterView, view12, i, l));
        bottomSheet = new BottomSheetDialog(mContext);
        bottomSheet.setContentView(bottomSheetView);
        bottomSheet.show();
    }

    private void onOptionSelected(ArrayList<KeyValue> source, FormFields formFields, EditText view, AdapterView<?> adapterView, View view1, int i, long l) {
        // The sheet is dismissed before the choice is applied, so it closes even if applying the
        // choice throws.
        if(bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }
        try {
            // The option key goes to value for submission and the option text to text_value and
            // the field, as in the JSON mapping above.
            KeyValue keyValue = source.get(i);
            formFields.value = keyValue.key;
            formFields.text_value = keyValue.value;
            view.setText(keyValue.value);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the sheet's cancel button; the field is left unchanged.
     */
    private void dismissBottomSheet(View view) {
        if(bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }
    }
}
