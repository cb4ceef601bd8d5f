/*
 * Runs a form for recording an enquiry: the user picks purpose, enquiry type, source type and
 * class section from bottom-sheet lists, picks gender from a popup menu, types the rest, and
 * submits it all as a form post. The pick lists come from three server requests, which onCreate
 * starts without opening a list and which a tap starts again if the list is still empty. Purposes,
 * enquiry types and source types sit in static lists shared by every instance of the screen, and
 * class sections sit in the shared SpecificationInfo. Each pick stores its display text in a field
 * and, where needed, an id in that field's tag; onSubmitClicked validates the texts and
 * submitEnquiry then reads them and the tags. A single bottomSheet field holds the open list, so
 * only one sheet shows at a time.
 */
package com.bramebex.activities.addenquiry;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.common.MultiSchoolInfo;
import com.bramebex.common.SpecificationInfo;
import com.bramebex.customViews.EduEditText;
import com.bramebex.customViews.EduTextView;
import com.bramebex.models.KeyValue;
import com.bramebex.models.Specification;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.utils.AppToast;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Add Enquiry screen
 */
public class AddEnquiry extends BaseActivity
{
    /**
     * Static, so the loaded type names outlive the activity and later instances reuse them; index
     * i holds the name the server gave key i+1.
     */
    private static ArrayList enquiryTypes = new ArrayList<>();
    /**
     * Holds KeyValue entries; the adapter shows each entry's string form, and a selection reads
     * its key and value.
     */
    private static ArrayList sourceTypes = new ArrayList<>();
    /**
     * Purpose names in the order the server object's keys were iterated; an empty list is what
     * makes loadPurposeAndType fetch.
     */
    private static ArrayList purposes = new ArrayList<>();

    /**
     * Found in setGUI; classSection, enquiryType and sourceType also carry the chosen id in their
     * view tag.
     */
    private EduEditText classSection,gender,fatherMotherName,enquiryType,
                        studentName,sourceType,mobile,email,enquiryPurpose,address,reference;

    /**
     * Shown only when the purpose contains "new admission"; its visibility decides whether a
     * student name is required and sent.
     */
    private TextInputLayout studentLayout;
    private ProgressBar progressBar;
    /**
     * The one open pick list; every show method returns early while it is showing.
     */
    private BottomSheetDialog bottomSheet;

    /**
     * Undoes the dimmed, unclickable state that showGenderMenu sets.
     */
    private static void restoreView(final View view)
    {
        view.setClickable(true);
        view.setAlpha(1);
    }

    /**
     * Copies the chosen title into the field; returning true marks the click as handled.
     */
    private boolean onGenderSelected(MenuItem menuItem)
    {
        gender.setText(menuItem.getTitle());
        return true;
    }

    /**
     * Dims and disables the gender field for 150 ms so a quick double tap cannot open two menus,
     * then offers three fixed choices.
     */
    private void showGenderMenu(final View view)
    {
        view.setClickable(false);
        view.setAlpha(0.5f);
        view.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                restoreView(view);
            }
        },150L);

        PopupMenu popup = new PopupMenu(mContext, view);
        popup.getMenu().add("Male");
        popup.getMenu().add("Female");
        popup.getMenu().add("Other");
        popup.setOnMenuItemClickListener((menuItem) -> onGenderSelected(menuItem));
        popup.show();
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with one toast. Student
     * name counts only while its layout is visible. Mobile needs at least 10 characters, so a
     * 9-digit number is rejected. Email, reference and source type are optional.
     */
    private void onSubmitClicked(final View view)
    {
        if(enquiryPurpose.length() < 1) {AppToast.showToastTextOnUiThread(mContext,"Please select purpose");return;}
        else if(gender.length() < 1) {AppToast.showToastTextOnUiThread(mContext,"Please select gender");return;}
        else if(fatherMotherName.length() < 1 || fatherMotherName.getText().toString().trim().length() < 1)
            {AppToast.showToastTextOnUiThread(mContext,"Father/Mother/Guardian/Name is required");return;}
        else if(studentLayout.getVisibility() == View.VISIBLE &&
                (studentName.length() < 1 || studentName.getText().toString().trim().length() < 1))
        {AppToast.showToastTextOnUiThread(mContext,"Student Name is required");return;}
        else if(mobile.length() < 1 || mobile.length() < 10)
        {AppToast.showToastStringResOnUiThread(mContext,R.string.please_enter_valid_mobile_number);return;}
        else if(address.length() < 1 || address.getText().toString().trim().length() < 1)
        {AppToast.showToastTextOnUiThread(mContext,"Address is required");return;}
        else if(classSection.length() < 1) {AppToast.showToastTextOnUiThread(mContext,"Please select class section");return;}
        else if(enquiryType.length() < 1) {AppToast.showToastTextOnUiThread(mContext,"Please select enquiry type");return;}

        // Reached only when every check passed.
        submitEnquiry(view);
    }

    /**
     * Closes the class section sheet without changing the current choice.
     */
    private void onCancelClassSectionList(final View view) // closesList
    {
        if (bottomSheet != null && bottomSheet.isShowing())
            bottomSheet.dismiss();
    }

    /**
     * classSections is the same list given to the adapter, so position maps straight to an entry;
     * its class_id goes into the tag and is later sent as class_section_id.
     */
    private void onClassSectionSelected(final ArrayList<Specification> classSections,AdapterView<?> parent,
                        final View view, final int position, long id)
    {
        if (bottomSheet != null && bottomSheet.isShowing())
            bottomSheet .dismiss();

        try
        {
            Specification info = classSections.get(position);
            classSection.setText(info.class_name);
            classSection.setTag(info.class_id);
        }
        catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Runs when the request finishes either way, re-enabling input and hiding the progress bar; on
     * success the screen closes after 300 ms, on failure it stays open with the typed values.
     */
    private void onEnquiryAdded(final View view,final boolean success,Object result)
    {
        enableEvents();
        view.setAlpha(1);
        progressBar.setVisibility(View.GONE);
        if(success)
        {
            progressBar.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    onBackPressed();
                }
            },300L);
        }
    }

    /**
     * disableEvents here pairs with enableEvents in onEnquiryAdded, blocking input while the
     * request runs.
     */
    private void submitEnquiry(final View view)
    {
        disableEvents();
        view.setAlpha(0.5f);
        progressBar.setVisibility(View.VISIBLE);

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("purpose", enquiryPurpose.getText().toString().trim());
        formBuilder.add("name",fatherMotherName.getText().toString().trim());

        // child_name is sent only when the student field is shown, matching the validation rule.
        if(studentLayout.getVisibility() == View.VISIBLE)
            formBuilder.add("child_name", studentName.getText().toString().trim());

        // The tag is the 1-based number set in onPurposeOrTypeSelected; for example, picking the
        // second type sends "2".
        formBuilder.add("type", enquiryType.getTag() + "");
        formBuilder.add("gender",gender.getText().toString().trim());
        formBuilder.add("mobile_no",mobile.getText().toString().trim());
        formBuilder.add("email",email.getText().toString().trim());
        formBuilder.add("class_section_id",classSection.getTag()+"");
        formBuilder.add("address",address.getText().toString().trim());
        formBuilder.add("reference",reference.getText().toString().trim());

        formBuilder.add("created_by",""+userInfo.getUserId());
        formBuilder.add("role_id",""+userInfo.getRoleId());
        formBuilder.add("session_id",""+userInfo.getSessionId());

        // Source type is optional, so its key is added only once one was picked.
        if(sourceType.length() > 0)
            formBuilder.add("source_type",""+sourceType.getTag());

        ApiRequest.addEnquiry(mContext, formBuilder, (boolean success, Object result) ->
                onEnquiryAdded(view,success, result));
    }

    /**
     * openList is true only when the user tapped the field; the onCreate prefetch just fills the
     * shared data. The shared SpecificationInfo is cleared before being rebuilt from the response
     * text.
     */
    private void onClassSectionsLoaded(boolean openList,boolean success,Object result)
    {
        classSection.setClickable(true);
        if (success)
        {
            SpecificationInfo.clearInstance();
            SpecificationInfo specificationInfo = SpecificationInfo.getInstance((String)result);

            if(openList)
                showClassSectionList(specificationInfo.getSpecifications());
        }
        else
        {
            final String error = (String) result;
            AppToast.showToastTextOnUiThread(mContext, error);
        }
    }

    private void enableClassSection()
    {
        classSection.setClickable(true);
    }

    /**
     * Parses purposeList by iterating its keys, and enquiryType by reading keys "1" up to its
     * length, so a three-entry object is read as "1", "2", "3" into indices 0 to 2. A parse error
     * is caught and leaves the lists as far as they were filled; a tap still opens the list with
     * what was loaded.
     */
    private void onPurposeAndTypeLoaded(boolean openList,boolean showPurpose,boolean success,Object result)
    {
        enquiryPurpose.setClickable(true);
        enquiryType.setClickable(true);
        if (success)
        {
            try
            {
                int size = 0;
                JSONObject purposeJS;

                JSONObject jsonBody = new JSONObject((String)result);

                purposeJS = jsonBody.getJSONObject("purposeList");
                Iterator<?> iterator = purposeJS.keys();
                while (iterator.hasNext())
                    purposes.add(purposeJS.getString(""+iterator.next()));

                purposeJS = jsonBody.getJSONObject("enquiryType");
                size = purposeJS.length();
                for(int index = 0;index < size;++index)
                    enquiryTypes.add(purposeJS.getString((index+1)+""));

            } catch (Exception e) {e.printStackTrace();}

            if(openList)
            {
                showPurposeOrTypeList(showPurpose);
            }
        }
        else
        {
            // Unlike source types, this error is shown even for the onCreate prefetch.
            AppToast.showToastStringResOnUiThread(mContext, R.string.internet_error);
        }
    }

    private void enablePurposeAndType()
    {
        enquiryType.setClickable(true);
        enquiryPurpose.setClickable(true);
    }

    /**
     * Each record supplies a key and a display value; a failed request is reported only if the
     * user tapped the field, so the onCreate prefetch fails quietly.
     */
    private void onSourceTypesLoaded(boolean openList,boolean success,Object result)
    {
        sourceType.setClickable(true);
        if (success)
        {
            try
            {
                JSONArray j_array = new JSONArray((String)result);
                for (int index = 0; index < j_array.length(); ++index)
                {
                    JSONObject record = j_array.getJSONObject(index);
                    sourceTypes.add(new KeyValue(record.getString("key"), record.getString("val")));
                }
            }
            catch(Exception ex){ex.printStackTrace();}

            if(openList)
                showSourceTypeList();
        }
        else
        {
            if(openList)
                AppToast.showToastStringResOnUiThread(mContext, R.string.internet_error);
        }
    }

    private void enableSourceType()
    {
        sourceType.setClickable(true);
    }

    private void onCancelPurposeList(final View view) // closesList
    {
        if (bottomSheet != null && bottomSheet.isShowing())
            bottomSheet.dismiss();
    }

    /**
     * showPurpose says which list was shown, so position indexes purposes or enquiryTypes.
     * Choosing a purpose also toggles the student field. The type tag is position+1 to match the
     * server's 1-based keys, so position 0 stores 1.
     */
    private void onPurposeOrTypeSelected(boolean showPurpose,AdapterView<?> parent,final View view,
                                        final int position, long id)
    {
        if (bottomSheet != null && bottomSheet.isShowing())
            bottomSheet .dismiss();

        try
        {
            if(showPurpose)
            {
                enquiryPurpose.setText(purposes.get(position)+"");
                // Lower-casing makes the match case-insensitive, so "New Admission" also shows the
                // student field.
                if(enquiryPurpose.getText().toString().trim().toLowerCase().contains("new admission"))
                    studentLayout.setVisibility(View.VISIBLE);
                else
                    studentLayout.setVisibility(View.GONE);
            }
            else
            {
                enquiryType.setText(enquiryTypes.get(position) + "");
                enquiryType.setTag((position + 1));
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    private void onCancelSourceList(final View view) // closesList
    {
        if (bottomSheet != null && bottomSheet.isShowing())
            bottomSheet.dismiss();
    }

    /**
     * The key goes into the tag for submission and the value is shown as text.
     */
    private void onSourceTypeSelected(AdapterView<?> parent,final View view, final int position, long id)
    {
        if (bottomSheet != null && bottomSheet.isShowing())
            bottomSheet .dismiss();

        try
        {
            // The cast is needed because sourceTypes is a raw list.
            sourceType.setText(((KeyValue) sourceTypes.get(position)).value);
            sourceType.setTag(((KeyValue) sourceTypes.get(position)).key);
        }
        catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Each click handler goes through a load method with openList true, which uses loaded data
     * when present and fetches otherwise.
     */
    private void onClassSectionClicked(final View view)
    {
        loadClassSections(true);
    }

    private void onPurposeClicked(final View view)
    {
        loadPurposeAndType(true,true);
    }

    private void onEnquiryTypeClicked(final View view)
    {
        loadPurposeAndType(true,false);
    }

    private void onSourceTypeClicked(final View view)
    {
        loadSourceTypes(true);
    }

    /**
     * Purposes and enquiry types share one sheet layout; the flag picks the list and is passed on
     * to the selection callback.
     */
    public void showPurposeOrTypeList(boolean showPurposes)
    {
        if (bottomSheet != null && bottomSheet.isShowing()) return;

        final View sheetView = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);
        ListView list = (ListView) sheetView.findViewById(R.id.mBottomList);
        // The raw ArrayAdapter shows each element's toString in a row.
        list.setAdapter(new ArrayAdapter(mContext, R.layout.bottomsheet_list_row,
                showPurposes?purposes:enquiryTypes));

        ((EduTextView) sheetView.findViewById(R.id.cancel)).setOnClickListener((final View view)->
                onCancelPurposeList(view));

        list.setOnItemClickListener((AdapterView<?> parent, final View view,final int position,long id) ->
               onPurposeOrTypeSelected(showPurposes,parent,view,position, id));

        bottomSheet = new BottomSheetDialog(mContext);
        bottomSheet.setContentView(sheetView);
        bottomSheet.show();
    }

    public void showSourceTypeList()
    {
        if (bottomSheet != null && bottomSheet.isShowing()) return;

        final View sheetView = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);
        ListView list = (ListView) sheetView.findViewById(R.id.mBottomList);
        list.setAdapter(new ArrayAdapter(mContext, R.layout.bottomsheet_list_row,
                sourceTypes));

        ((EduTextView) sheetView.findViewById(R.id.cancel)).setOnClickListener((final View view)->
                onCancelSourceList(view));

        list.setOnItemClickListener((AdapterView<?> parent, final View view,final int position,long id) ->
                onSourceTypeSelected(parent,view,position, id));

        bottomSheet = new BottomSheetDialog(mContext);
        bottomSheet.setContentView(sheetView);
        bottomSheet.show();
    }

    /**
     * Disables the field until the data is ready. getInstance("[]") returns the shared
     * SpecificationInfo, and a fetch happens only when it has no entries.
     */
    public void loadClassSections(boolean openList)
    {
        classSection.setClickable(false);

        SpecificationInfo specificationInfo = SpecificationInfo.getInstance("[]");

        if(specificationInfo.getSpecifications().size() < 1)
        {
            ApiRequest.getClassSections(this, userInfo.getSchoolCode(), 1000, (boolean success, Object result) ->
                    onClassSectionsLoaded(openList,success, result));
        }
        else
        {
            // When data is already loaded, the field is re-enabled after 150 ms so a rapid second
            // tap cannot open a second sheet.
            classSection.postDelayed(() -> enableClassSection(),150L);
            if(openList)
            {
                showClassSectionList(specificationInfo.getSpecifications());
            }
        }
    }

    /**
     * Both fields are locked together because one request supplies both lists; only
     * purposes.size() decides whether to fetch.
     */
    public void loadPurposeAndType(boolean openList,boolean showPurposes)
    {
        enquiryPurpose.setClickable(false);
        enquiryType.setClickable(false);

        if(purposes.size() < 1) // Check if purpose types are available
        {
            ApiRequest.getEnquiryPurposeAndType(this, userInfo.getSchoolCode(), (boolean success, Object result) ->
                    onPurposeAndTypeLoaded(openList,showPurposes,success, result));
        }
        else
        {
            // The delay is posted through classSection, but it re-enables only the purpose and
            // type fields.
            classSection.postDelayed(() -> enablePurposeAndType(),150L);
            if(openList)
            {
                showPurposeOrTypeList(showPurposes);
            }
        }
    }

    /**
     * Fetches only while the static sourceTypes list is empty.
     */
    public void loadSourceTypes(boolean openList)
    {
        sourceType.setClickable(false);

        if(sourceTypes.size() < 1)
        {
            // When the role id is 100, the school code comes from MultiSchoolInfo instead of userInfo.
            String schoolCode = userInfo.getRoleId() == 100?MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code:
                            userInfo.getSchoolCode();

            ApiRequest.getSourceTypes(this, schoolCode,
                    (boolean success, Object result) -> onSourceTypesLoaded(openList,success, result));
        }
        else
        {
            classSection.postDelayed(() -> enableSourceType(),150L);
            if(openList)
            {
                showSourceTypeList();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_enquiry);

        setGUI();                               // Set up the UI elements

        // Prefetches with openList false so no sheet opens; setGUI must run first because each
        // load method uses the fields it finds.
        loadClassSections(false); // Load class sections
        loadPurposeAndType(false,false); // Load purposes N types
        loadSourceTypes(false); // Load source types
    }

    /**
     * The list passed in is also captured for the item click, so a selection reads the same
     * entries the adapter shows.
     */
    public void showClassSectionList(final ArrayList<Specification> classSections)
    {
        if (bottomSheet != null && bottomSheet.isShowing()) return;

        final View sheetView = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);
        ListView list = (ListView) sheetView.findViewById(R.id.mBottomList);
        list.setAdapter(new ArrayAdapter(mContext, R.layout.bottomsheet_list_row,
                classSections));

        ((EduTextView) sheetView.findViewById(R.id.cancel)).setOnClickListener((final View view)->
                onCancelClassSectionList(view));

        list.setOnItemClickListener((AdapterView<?> parent, final View view,final int position,long id) ->
            onClassSectionSelected(classSections,parent,view,position, id));

        bottomSheet = new BottomSheetDialog(mContext);
        bottomSheet.setContentView(sheetView);
        bottomSheet.show();
    }

    private void setGUI()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setElevation(sizes.scaleWidth(20));
        toolbar.setTitle(R.string.add_enquiry);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's back arrow behaves like the system back action.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view){onBackPressed();}
        });

        // These lookups must finish before any click or load method touches the fields.
        progressBar = findViewById(R.id.mProgressBar);
        gender = (EduEditText) findViewById(R.id.gender);
        classSection = (EduEditText) findViewById(R.id.classSection);
        fatherMotherName = (EduEditText) findViewById(R.id.fName);
        studentLayout = findViewById(R.id.studentLay);
        studentName = (EduEditText)findViewById(R.id.sName);
        mobile = (EduEditText)findViewById(R.id.mobile);
        email = (EduEditText)findViewById(R.id.email);
        address = (EduEditText)findViewById(R.id.address);
        enquiryPurpose = (EduEditText)findViewById(R.id.enquiryPurpose);
        enquiryType =(EduEditText)findViewById(R.id.enquiryType);
        sourceType = (EduEditText)findViewById(R.id.sourceType);
        reference = (EduEditText)findViewById(R.id.reference);

        // The four pick fields open their lists through the load methods; gender uses a popup menu
        // instead.
        classSection.setOnClickListener((final View view) -> onClassSectionClicked(view));
        enquiryPurpose.setOnClickListener((final View view) -> onPurposeClicked(view));
        enquiryType.setOnClickListener((final View view) -> onEnquiryTypeClicked(view));
        sourceType.setOnClickListener((final View view) -> onSourceTypeClicked(view));

        gender.setOnClickListener((final View view) -> showGenderMenu(view));
        findViewById(R.id.submit).setOnClickListener((final View view) -> onSubmitClicked(view));
    }
}
