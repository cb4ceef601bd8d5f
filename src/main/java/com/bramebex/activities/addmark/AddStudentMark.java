/*
 * Shows a class's students for one paper and one exam, lets marks and remarks be entered per
 * student, and submits them through StudentMarkPresenter. onCreate takes the specification and
 * exam categories from saved state or the intent and checks them. It then builds the views and
 * calls onMarksSubmitted, which asks for the students of the paper at position and the exam at
 * examIndex. Picking a paper or exam clears the shared students list and reloads it. Picking or
 * clearing a template reloads the exam categories instead; showExamCategories then resets
 * examIndex and reloads the students.
 */
package com.bramebex.activities.addmark;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.adapters.StudentsMarkAdapter;
import com.bramebex.alerts.AddViewMarkRemarkAlert;
import com.bramebex.customViews.EduTextView;
import com.bramebex.font.CustomTypeFace;
import com.bramebex.fragments.students.UpdateDetailDialog;
import com.bramebex.models.ClassStudent;
import com.bramebex.models.ExamCategory;
import com.bramebex.models.ExamSkill;
import com.bramebex.models.Specification;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.SuspendKeyPad;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the StudentMarkView for the presenter, which drives it through the progress, visibility,
 * list-refresh and category callbacks below.
 */
public class AddStudentMark extends BaseActivity implements StudentMarkView {
    /**
     * Index into specification.getPaperList(); onCreate closes the screen unless it is below the
     * paper count, and it is kept across recreation.
     */
    private int position = 0;
    private TextView headerText;
    private View dividerView;
    Specification specification;
    /**
     * Cleared in place rather than reassigned after setup, so the reference handed out by
     * getStudents and to the preview dialog stays the live list.
     */
    private ArrayList students = new ArrayList<>();
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private EduTextView submitButton, examText, templateText;
    /**
     * Refilled in place by showExamCategories; examIndex always indexes into it.
     */
    private ArrayList<ExamCategory> examCategories;
    private int examIndex = 0;
    private StudentsMarkAdapter adapter;
    private StudentMarkPresenter presenter;
    /**
     * Filled asynchronously by onRemarksLoaded, so the remark alert may get an empty suggestion
     * list if opened before the request returns.
     */
    private List remarksList = new ArrayList();
    /**
     * Kept so showFilterSheet can refuse to stack a second paper sheet over one already showing.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Set through setMarksDisabled; isInputValid reports true only when it equals 1.
     */
    private int viewMode = 0;
    /**
     * Set through setGradeDisabled; hasPendingChanges reports true only when it equals 1.
     */
    private int editMode = 0;


    /**
     * Clears the student list and loads it again
     */
    private void refreshStudentList() {
        // The list is emptied and the adapter notified first, so old rows for the previous paper
        // or exam vanish while the new request runs.
        students.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            System.gc();
        }
        // Reuses the common reload path, which rewrites the header and fetches students for the
        // current position and examIndex.
        onMarksSubmitted();
    }


    /**
     * Used after a template change: the list is emptied, then categories are requested for the
     * class section, and the reply arrives in showExamCategories, which triggers the student
     * reload.
     */
    private void loadExamCategories() {
        students.clear();
        adapter.notifyDataSetChanged();
        presenter.getExamCategory(specification.getClass_section_id());
    }


    private void onRemarksLoaded(boolean success, Object result) {
        // On failure nothing is added, so the suggestions simply stay as they were.
        if (success) {
            remarksList.addAll((List) result);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_attandence);
        try {
            presenter = new StudentMarkPresenter(this);
            // After recreation, every value saved in onSaveInstanceState comes back under the same
            // keys, including the already loaded students.
            if (savedInstanceState != null) {
                specification = savedInstanceState.getParcelable("specification");
                examCategories = (ArrayList<ExamCategory>) savedInstanceState.getSerializable("exam_categories");
                position = savedInstanceState.getInt("position");
                students = savedInstanceState.getParcelableArrayList("students");
            } else {
                // On a fresh start position stays 0 and students stays empty, so the check below
                // always triggers a fetch.
                specification = getIntent().getParcelableExtra("specification");
                examCategories = getIntent().getParcelableArrayListExtra("exam_categories");
            }

            // With no exam categories, examIndex 0 would point at nothing, so the screen shows a
            // toast and closes before any view setup.
            if (examCategories.size() < 1) {
                AppToast.showToastStringResOnUiThread(this, R.string.exam_list_not_found);
                onBackPressed();
                return;
            }
            //Papers list size greater then position number
            if (specification.getPaperList().size() <= position) {
                AppToast.showToastStringResOnUiThread(this, R.string.paper_list_not_found);
                onBackPressed();
                return;
            }
            // The order matters: setGUI finds the recyclerView that setAdapter uses, and
            // setupToolbar finds headerText, which onMarksSubmitted writes through
            // updateHeaderText.
            setGUI();
            setupToolbar();
            setAdapter();
            // Students restored from saved state skip the network fetch, so marks entered before a
            // rotation are kept.
            if (students.size() < 1) {
                onMarksSubmitted();
            }
            // Remarks are requested on every creation and appended by onRemarksLoaded.
            ApiRequest.getRemarksList(this, (result, obj) -> onRemarksLoaded(result, obj));
        } catch (Exception e) {
            e.printStackTrace();
            onBackPressed();
        }
    }

    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        headerText = findViewById(R.id.tvHeader);
        findViewById(R.id.ivViewMore).setVisibility(View.VISIBLE);
        findViewById(R.id.rlHeader).setVisibility(View.VISIBLE);
        findViewById(R.id.ivAvatar).setVisibility(View.GONE);
        toolbar.setElevation(sizes.scaleWidth(15));
        headerText.setText(R.string.students);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.size_16));
        headerText.setTypeface(CustomTypeFace.getDefaultInstance().boldTypeface);

        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar just installed on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Writes the short "class, paper" form; refreshList later appends the row total once rows
     * exist.
     */
    public void updateHeaderText() {
        headerText.setText(specification.getClass_name() + ", " +
                specification.getPaperList().get(position).getName());
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The keys must match the ones onCreate reads back.
        savedInstanceState.putInt("position", position);
        savedInstanceState.putParcelable("specification", specification);
        savedInstanceState.putParcelableArrayList("students", students);
        // Stored as Serializable, so the restore path reads it with getSerializable, while the
        // intent path uses getParcelableArrayListExtra.
        savedInstanceState.putSerializable("exam_categories", examCategories);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_mark_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Select paper option
     */
    public void showFilterSheet() {
        // Blocks a second sheet while one is visible.
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            return;
        }
        View sheetView = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);
        ListView listView = sheetView.findViewById(R.id.mBottomList);
        // ArrayAdapter shows each paper through its toString, and a row index maps straight to a
        // paper index.
        ArrayAdapter adapter = new ArrayAdapter(mContext, R.layout.bottomsheet_list_row, specification.getPaperList());
        listView.setAdapter(adapter);

        EduTextView cancel = sheetView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
                // Tapping the current paper only closes the sheet. Otherwise, for example, going
                // from position 0 to row 2 sets position to 2, clears the list and fetches
                // students for that paper.
                if (position != i) {
                    position = i;
                    refreshStudentList();
                }
            }
        });
        // A new dialog is built on each call, and the field keeps the latest one for the guards.
        bottomSheetDialog = new BottomSheetDialog(mContext);
        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item ids come from add_mark_menu; other items fall through to the base class.
        if (item.getItemId() == R.id.filter) {
            showFilterSheet();
            return true;
        } else if (item.getItemId() == R.id.preview) {
            showMarkPreview();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the activity's own teardown.
        presenter.onDestory();
        super.onDestroy();
    }

    private void showMarkPreview() {
        MarkPreviewDialog markPreviewDialog = new MarkPreviewDialog();
        // The preview receives the live students list, so it shows the values as entered, and its
        // title reuses the header, which carries the total.
        markPreviewDialog.setStudents(students);
        markPreviewDialog.setTitle(headerText.getText().toString());
        markPreviewDialog.show(getSupportFragmentManager(), MarkPreviewDialog.class.getName());
    }

    /**
     * Select exam option
     */
    public void selectExam(final View view) {
        // The card is made unclickable so a quick second tap can't open another dialog; the
        // dismiss listener makes it clickable again.
        view.setClickable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_exam);

        // The names follow examCategories order, so the chosen index i maps directly back to
        // examCategories.get(i).
        CharSequence[] examArray = new CharSequence[examCategories.size()];
        for (int i = 0; i < examCategories.size(); i++) {
            examArray[i] = examCategories.get(i).getName();
        }

        // Any tap, including one on the exam already checked, updates the label, closes the dialog
        // and reloads the students.
        builder.setSingleChoiceItems(examArray, examIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                examIndex = i;
                examText.setText(examCategories.get(examIndex).getName());
                dialogInterface.dismiss();
                refreshStudentList();
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                view.setClickable(true);
            }
        });
        // Not cancelable, so only a choice or the cancel button closes it, and each path goes
        // through the dismiss listener that makes the card clickable again.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    public void selectTemplate(final View view) {
        // The card is disabled in the same way as in selectExam; onTemplateDismissed enables it
        // again.
        view.setClickable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_teamplate);
        // The labels follow presenter.mTemplates order, so a row index is a template index.
        CharSequence[] options = new CharSequence[presenter.mTemplates.size()];
        for (int i = 0; i < presenter.mTemplates.size(); i++) {
            options[i] = presenter.mTemplates.get(i).value;
        }

        // The checked row is presenter.mSelectedTemplateIndex; a value of -1 leaves no row
        // checked.
        builder.setSingleChoiceItems(options, presenter.mSelectedTemplateIndex, (dialogInterface, i) -> onTemplateSelected(dialogInterface, i));


        builder.setOnDismissListener(dialog -> onTemplateDismissed(view, dialog));
        builder.setCancelable(false);
        // The positive button only closes the dialog; the negative button clears the selection
        // through onTemplateCleared.
        builder.setPositiveButton(R.string.cancel, null);
        builder.setNegativeButton(R.string.clear, (dialogInterface, i) -> onTemplateCleared(dialogInterface, i));
        builder.create().show();
    }

    private void onTemplateSelected(DialogInterface dialogInterface, int i) {
        // Tapping the template already selected does nothing and leaves the dialog open.
        if (presenter.mSelectedTemplateIndex != i) {
            presenter.mSelectedTemplateIndex = i;
            templateText.setText(presenter.mTemplates.get(i).value);
            dialogInterface.dismiss();
            // A template change reloads exam categories, not students; students follow once
            // showExamCategories receives the new categories.
            loadExamCategories();
        }
    }

    private void onTemplateDismissed(View view, DialogInterface dialogInterface) {
        view.setClickable(true);
    }

    private void onTemplateCleared(DialogInterface dialogInterface, int i) {
        // The old index is kept so that clearing when nothing was selected (-1) makes no network
        // request.
        int selectIndex = presenter.mSelectedTemplateIndex;
        presenter.mSelectedTemplateIndex = -1;
        templateText.setText("");
        if (selectIndex != -1) {
            loadExamCategories();
        }
    }

    public void setAdapter() {
        adapter = new StudentsMarkAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
        // Starting a drag hides the soft keyboard, so a keyboard opened for a mark field doesn't
        // cover the scrolling list.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * Must run after the category check in onCreate, because it reads
     * examCategories.get(examIndex) for the exam label.
     */
    public void setGUI() {
        recyclerView = findViewById(R.id.recyclerview);
        progressBar = findViewById(R.id.mLProgressBar);

        CardView examCard = findViewById(R.id.examLay);
        examCard.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_A6EEEEEE));
        examCard.setCardElevation(0);

        CardView templateCard = findViewById(R.id.templateFilter);
        findViewById(R.id.tDiv).setVisibility(View.VISIBLE);
        templateCard.setVisibility(View.VISIBLE);
        templateCard.setCardElevation(0);
        templateCard.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_A6EEEEEE));

        int padding = getResources().getDimensionPixelSize(R.dimen.size_8);
        examCard.setContentPadding(padding, padding, padding, padding);
        examCard.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;

        templateText = findViewById(R.id.tvTemplate);
        examText = findViewById(R.id.tvExam);
        examText.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        Drawable drawable = AppCompactUtils.getTintedDrawable(mContext, R.drawable.icon_pencil, R.color.orange);
        examText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        examText.setText(examCategories.get(examIndex).getName());

        submitButton = findViewById(R.id.submit);
        dividerView = findViewById(R.id.ivDivider);

        // Submission goes through onSubmitClicked, which confirms with the user first.
        submitButton.setOnClickListener(view -> onSubmitClicked(view));

        examCard.setOnClickListener(view -> selectExam(view));
        templateCard.setOnClickListener(view -> selectTemplate(view));
        findViewById(R.id.divider).setVisibility(View.VISIBLE);
    }

    private void onSubmitClicked(View view) {
        // Without any entered mark, remark or grade, only a toast is shown and no dialog appears.
        if (hasMarks()) {
            SuspendKeyPad.hideKeyPad(mContext);
            AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                    .setTitle("Mark Submission?")
                    .setMessage("Do you want to submit marks.")
                    .setNegativeButton("No", null)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Connectivity is checked when the user confirms, not when the button
                            // is pressed.
                            if (Connectivity.isConnected(mContext)) {
                                // Sends the exam at examIndex and the paper at position, the same
                                // pair the current list was loaded for.
                                presenter.submitMarks(examCategories.get(examIndex),
                                        specification, specification.getPaperList().get(position));
                            } else {
                                AppToast.showToastStringResOnUiThread(mContext, R.string.internet);
                            }
                        }
                    }).create();
            alertDialog.show();
        } else {
            AppToast.showToastTextOnUiThread(mContext, "Please enter marks.");
        }
    }

    @Override
    public boolean isInputValid() {
        // True only when setMarksDisabled last received 1.
        return viewMode == 1;
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void setLayoutVisibility(int visibility) {
        // The divider and submit button are always shown or hidden together.
        dividerView.setVisibility(visibility);
        submitButton.setVisibility(visibility);
    }

    @Override
    public void refreshList() {
        // The total is appended only when rows exist, for example 30 rows give "<class>, <paper>,
        // <total label>: 30"; with none, the header keeps the short form from updateHeaderText.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (adapter.getItemCount() > 0) {
                headerText.setText(specification.getClass_name() + ", " + specification.getPaperList().get(position).getName() + ", " + getString(R.string.total) + ": " + adapter.getItemCount());
            }
        }
    }

    /**
     * Despite its name, this is the common student reload: onCreate, paper and exam changes, and
     * category reloads call it, and as a view callback the presenter can reach it too.
     */
    @Override
    public void onMarksSubmitted() {
        updateHeaderText();
        if (Connectivity.isConnected(mContext)) {
            // The request is keyed by the class section id, the id of the paper at position and
            // the id of the exam at examIndex.
            presenter.getStudentsList(specification.getClass_section_id(),
                    specification.getPaperList().get(position).getId(),
                    examCategories.get(examIndex).getId());
        } else {
            AppToast.showToastStringResOnUiThread(mContext, R.string.internet);
        }
    }

    /**
     * The list is refilled in place, the first exam is selected and its students are loaded; this
     * expects the new list to have at least one entry.
     */
    @Override
    public void showExamCategories(ArrayList examCategories) {
        this.examCategories.clear();
        this.examCategories.addAll(examCategories);
        examIndex = 0;
        examText.setText(this.examCategories.get(0).getName());
        onMarksSubmitted();
    }

    /**
     * A student counts as entered when the mark is above -1 (so -1 means no mark and 0 is a real
     * mark), or when the attendance remark or obtained grade is non-empty. The loop stops at the
     * first match, and an empty list returns false. Both text fields must be non-null for isEmpty
     * to run.
     */
    public boolean hasMarks() {
        for (ClassStudent student : (ArrayList<ClassStudent>) students) {
            if (student.getMark() > -1 || !student.attendanceRemark.isEmpty() || !student.obtain_grade.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ArrayList getStudents() {
        return students;
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }

    @Override
    public void setGradeDisabled(int value) {
        editMode = value;
    }

    @Override
    public void setMarksDisabled(int value) {
        // A value of 1 makes isInputValid return true afterwards.
        this.viewMode = value;
        isInputValid();
    }


    @Override
    public boolean hasPendingChanges() {
        return editMode == 1;
    }

    /**
     * Opens a result bottom sheet for the given student.
     */
    @Override
    public void updateStudent(ClassStudent classStudent) {
        ShowResultBottomSheetDialog sheetDialog = new ShowResultBottomSheetDialog();
        sheetDialog.setStudent(classStudent);
        sheetDialog.show(getSupportFragmentManager(), ShowResultBottomSheetDialog.class.getName());
    }


    /**
     * While the skills request runs, events are disabled and the row's progress bar is shown. The
     * reply restores the row and events before any parsing, so a failed or malformed reply still
     * leaves the screen usable.
     */
    @Override
    public void bindStudentView(final ClassStudent student, final EduTextView examTextView,
                                final ProgressBar progress) {
        disableEvents();
        progress.setVisibility(View.VISIBLE);
        ApiRequest.getExamSkills(mContext, student, userInfo, presenter,
                new ApiRequest.ApiRequestListener() {
                    @Override
                    public void result(boolean result, Object obj) {
                        progress.setVisibility(View.GONE);
                        examTextView.setClickable(true);
                        examTextView.setAlpha(1f);
                        enableEvents();
                        // The body is parsed as JSON only when the request succeeded. A "success"
                        // of false shows the server's "message", and a failed request shows the
                        // internet error.
                        if (result) {
                            try {
                                JSONObject jsonObject = new JSONObject((String) obj);
                                if (jsonObject.getBoolean("success")) {
                                    ArrayList<ExamSkill> examSkills = new ArrayList<>();
                                    JSONObject childObj;
                                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                                    // Each element of "result" must contain id, name,
                                    // obtained_grade, skillsCategory and type; a missing key
                                    // throws, and the catch below only logs it, so no dialog
                                    // opens.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        childObj = jsonArray.getJSONObject(i);
                                        examSkills.add(new ExamSkill(childObj.getInt("id"),
                                                childObj.getString("name"),
                                                childObj.getString("obtained_grade"),
                                                childObj.getString("skillsCategory"),
                                                childObj.getString("type")));
                                    }

                                    // The dialog receives the student and the parsed skills
                                    // through its arguments Bundle.
                                    UpdateExamSkillsDialog fieldsDialog = new UpdateExamSkillsDialog();
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable(ClassStudent.class.getName(), student);
                                    bundle.putParcelableArrayList("Fields", examSkills);
                                    fieldsDialog.setArguments(bundle);
                                    fieldsDialog.show(getActivity().getSupportFragmentManager(),
                                            UpdateDetailDialog.class.getName());
                                } else {
                                    String message = jsonObject.getString("message");
                                    AppToast.showToastTextOnUiThread(mContext, message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            AppToast.showToastStringResOnUiThread(mContext, R.string.internet_error);
                        }
                    }
                });
    }

    @Override
    public void removeStudent(ClassStudent classStudent) {
        // Any remark alert already shown under this tag is removed first, so only one exists at a
        // time.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(AddViewMarkRemarkAlert.class.getName());
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }

        final AddViewMarkRemarkAlert addViewMarkRemarkAlert = new AddViewMarkRemarkAlert();
        // The suggestions are whatever remarks have loaded so far.
        addViewMarkRemarkAlert.setSuggestions(remarksList);
        addViewMarkRemarkAlert.setListener(new AddViewMarkRemarkAlert.AddLitserner() {
            @Override
            public void submitMarks(String marksheetRemarks, String promotedRemarks, String totalAttendance, String totalWorkingDays) {
                // The four entered values are stored on the classStudent object passed to this
                // method when the alert reports them.
                classStudent.marksheet_remarks = marksheetRemarks;
                classStudent.promoted_remarks = promotedRemarks;
                classStudent.total_attendance = totalAttendance;
                classStudent.total_working_days = totalWorkingDays;

            }
        });
        Bundle bundle = new Bundle();
        // The same student also goes into the alert's arguments so the alert can read its current
        // values.
        bundle.putParcelable(ClassStudent.class.getName(), classStudent);
        addViewMarkRemarkAlert.setArguments(bundle);
        addViewMarkRemarkAlert.show(fragmentManager, AddViewMarkRemarkAlert.class.getName());
    }
}
