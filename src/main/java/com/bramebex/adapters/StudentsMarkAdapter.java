/*
 * Renders one row per student for mark entry and writes typed values straight back into the
 * ClassStudent objects from markView.getStudents(). The adapter reads that list on every bind and
 * count rather than keeping a copy. A mark of -1 means none was entered, while an obtained mark
 * above -1 is one saved earlier; binding shows whichever applies. Watchers attached once per
 * holder handle edits: the mark watcher checks input against the maximum and sets the selected
 * flag, and the remark and grade watchers store their text and then rewrite the mark field, which
 * runs the mark watcher again. Button taps are handed to markView.
 */
package com.bramebex.adapters;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.activities.addmark.StudentMarkView;
import com.bramebex.customViews.EduEditText;
import com.bramebex.customViews.EduTextView;
import com.bramebex.models.ClassStudent;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppTextUtils;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.ImageUtils;
import com.bramebex.utils.StringUtils;
import com.bramebex.utils.UiUtils;

public class StudentsMarkAdapter extends RecyclerView.Adapter<StudentsMarkAdapter.ViewHolder> {

    /**
     * Supplies the student list and the page-wide locking flags; when null the adapter reports
     * zero rows and binds nothing.
     */
    private final StudentMarkView markView;

    public StudentsMarkAdapter(StudentMarkView view) {
        this.markView = view;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mstudent_mark_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Matches getItemCount, which already reports zero rows for a null view.
        if (markView == null) return;
        ClassStudent student = (ClassStudent) markView.getStudents().get(position);
        // The displayed name is the student's name, the gender-based parent title, then the
        // father's name, joined by single spaces.
        holder.nameView.setText(student.getName() + " " + StringUtils.getParentTitle(student.gender) + " " + student.getFatherName());
        // An empty value or the literal text "null" leaves only the label, so a row shows "Roll
        // No. " rather than "Roll No. null"; the registration number below follows the same rule.
        if (!TextUtils.isEmpty(student.getRoll_no()) && !student.getRoll_no().equalsIgnoreCase("null"))
            holder.rollView.setText("Roll No. " + student.getRoll_no());
        else
            holder.rollView.setText("Roll No. ");
        if (!TextUtils.isEmpty(student.reg_no) && !student.reg_no.equalsIgnoreCase("null"))
            holder.regView.setText("Reg No. " + student.reg_no);
        else
            holder.regView.setText("Reg No. ");
        ImageUtils.loadCircleImage(holder.userPicView, student.getAvatar(), 200);
        // Each button is shown only when its flag is exactly 1; any other value hides it.
        holder.addRemarkView.setVisibility(student.isUpdateRemarks == 1 ? View.VISIBLE : View.GONE);
        holder.examSkillView.setVisibility(student.isUpdateSkills == 1 ? View.VISIBLE : View.GONE);
        holder.markInput.setHint(R.string.marks);
        // A value of 0 locks the whole row: all three fields get the inactive look, none can take
        // focus by touch, and only a previously saved mark, if any, is displayed.
        if (student.getEditable() == 0) {
            setInactiveBackground(holder);
            holder.markInput.setFocusableInTouchMode(false);
            holder.gradeInput.setFocusableInTouchMode(false);
            holder.remarkInput.setFocusableInTouchMode(false);
            if (student.getObtained_mark_info() > -1) {
                holder.markInput.setText(AppTextUtils.formatFloat(student.getObtained_mark_info()));
            } else {
                holder.markInput.setText("");
            }
        } else {
            setActiveBackground(holder);
            // Page-wide flags from markView can still lock the mark or grade field in an editable
            // row; the grey colour set here replaces the active drawable applied just above, so
            // setActiveBackground must run first.
            if (markView.isInputValid()) {
                holder.markInput.setFocusableInTouchMode(false);
                holder.markInput.setBackgroundColor(Color.parseColor("#eeeeee"));
            } else {
                holder.markInput.setFocusableInTouchMode(true);
            }
            holder.remarkInput.setFocusableInTouchMode(true);
            if (markView.hasPendingChanges()) {
                holder.gradeInput.setFocusableInTouchMode(false);
                holder.gradeInput.setBackgroundColor(Color.parseColor("#eeeeee"));
            } else {
                holder.gradeInput.setFocusableInTouchMode(true);
            }
            // A previously saved mark is shown until a new one is entered
            if (student.getObtained_mark_info() > -1 && student.getMark() == -1) {
                holder.markInput.setText(AppTextUtils.formatFloat(student.getObtained_mark_info()));
                // Putting the cursor after the last digit lets the user delete or extend the value
                // directly.
                holder.markInput.setSelection(holder.markInput.length());
            } else if (student.getMark() > -1) {
                holder.markInput.setText(AppTextUtils.formatFloat(student.getMark()));
                holder.markInput.setSelection(holder.markInput.length());
            } else {
                holder.markInput.setText("");
            }
        }
        // These setText calls, like those on markInput above, fire the holder's watchers, which
        // write the shown values back into the student at the holder's position; rows with
        // getEditable() of 0 are skipped by each watcher's first check.
        holder.remarkInput.setText(student.attendanceRemark);
        holder.gradeInput.setText(student.obtain_grade);
        holder.markInput.setTag(position);
        // Listeners are reassigned on every bind so that each captures the student now in this
        // row, because holders are reused for other positions.
        holder.addRemarkView.setOnClickListener(v -> onAddRemarkClick(student, v));
        holder.examSkillView.setOnClickListener(v -> onExamSkillClick(student, holder, v));
        holder.resultView.setOnClickListener(v -> onResultClick(student, v));
    }

    /**
     * Gives all three inputs the locked look used for rows that cannot be edited.
     */
    private void setInactiveBackground(ViewHolder holder) {
        holder.markInput.setBackgroundResource(R.drawable.edittext_bg_inactive);
        holder.gradeInput.setBackgroundResource(R.drawable.edittext_bg_inactive);
        holder.remarkInput.setBackgroundResource(R.drawable.edittext_bg_inactive);
    }

    /**
     * Editable-row counterpart; onBindViewHolder may afterwards replace single fields with a flat
     * grey colour.
     */
    private void setActiveBackground(ViewHolder holder) {
        holder.markInput.setBackgroundResource(R.drawable.edittext_bg_active);
        holder.gradeInput.setBackgroundResource(R.drawable.edittext_bg_active);
        holder.remarkInput.setBackgroundResource(R.drawable.edittext_bg_active);
    }


    /**
     * The tapped icon is dimmed and disabled through UiUtils before the student is passed on;
     * nothing in this adapter re-enables it.
     */
    private void onResultClick(ClassStudent student, View v) {
        UiUtils.dimAndDisable(v);
        markView.updateStudent(student);
    }

    /**
     * Greys the skill button to 0.3 alpha and makes it unclickable, then hands that same button
     * and the row's progress bar to markView.bindStudentView; this adapter does not restore it.
     */
    private void onExamSkillClick(ClassStudent student, ViewHolder holder, View v) {
        v.setClickable(false);
        v.setAlpha(0.3f);
        markView.bindStudentView(student, holder.examSkillView, holder.progressBar);
    }

    /**
     * Undoes the half-alpha, unclickable state that onAddRemarkClick sets.
     */
    private static void restoreView(View v) {
        v.setAlpha(1f);
        v.setClickable(true);
    }

    /**
     * Blocks the button at half alpha for 150 ms and restores it through the view's own delayed
     * post, so repeated taps inside that window are ignored before removeStudent runs.
     */
    private void onAddRemarkClick(ClassStudent student, View v) {
        v.setClickable(false);
        v.setAlpha(0.5f);
        v.postDelayed(() -> restoreView(v), 150);
        markView.removeStudent(student);
    }

    @Override
    public int getItemCount() {
        // The count follows markView's list directly, so any change to that list has to be
        // followed by the usual notify calls.
        return markView == null ? 0 : markView.getStudents().size();
    }

    /**
     * Inner rather than static so the watchers can reach markView; each holder keeps its three
     * watchers for its whole life and looks up its student by position on every edit.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        protected View itemView;
        protected EduTextView nameView;
        protected EduTextView rollView;
        protected EduTextView regView;
        private final ImageView userPicView;
        private final ImageView resultView;
        protected EduEditText markInput;
        protected EduEditText remarkInput;
        protected EduEditText gradeInput;
        protected EduTextView addRemarkView;
        protected EduTextView examSkillView;
        protected ProgressBar progressBar;

        public ViewHolder(@NonNull View view) {
            super(view);
            itemView = view;
            nameView = itemView.findViewById(R.id.name);
            rollView = itemView.findViewById(R.id.roll);
            regView = itemView.findViewById(R.id.tvReg);
            userPicView = itemView.findViewById(R.id.userPic);
            resultView = itemView.findViewById(R.id.ivResult);
            markInput = itemView.findViewById(R.id.mark);
            remarkInput = itemView.findViewById(R.id.attendanceRemark);
            gradeInput = itemView.findViewById(R.id.grade);
            addRemarkView = itemView.findViewById(R.id.tvAddRemark);
            examSkillView = itemView.findViewById(R.id.tvExamSkill);
            progressBar = itemView.findViewById(R.id.pbBar);
            // One tinted rounded drawable is built per holder and set as the background of both
            // buttons.
            Drawable backDrawable = AppCompactUtils.getTintedDrawable(addRemarkView.getContext(), R.drawable.round_corner_rectangle, R.color.grey_666);
            AppCompactUtils.setViewBackground(addRemarkView, backDrawable);
            AppCompactUtils.setViewBackground(examSkillView, backDrawable);
            // Keeps the student's mark and selected flag in step with the field. Example with a
            // maximum of 50: "42" stores 42 and selects the row; "60" shows a toast, empties the
            // field and stores -1 unselected; text that does not parse as a float stores -1
            // unselected.
            markInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Uses the holder's current position, so an edit lands on whichever student
                    // this recycled row is now showing.
                    ClassStudent student = (ClassStudent) markView.getStudents().get(getAbsoluteAdapterPosition());
                    if (student.getEditable() == 0) {
                        return;
                    }
                    // Emptying the field drops both the new and the saved mark to -1; the row
                    // stays selected only when a remark is present.
                    if (TextUtils.isEmpty(s)) {
                        student.setMark(-1);
                        if (TextUtils.isEmpty(student.attendanceRemark))
                            student.setSelected(false);
                        else
                            student.setSelected(true);
                        if (student.getObtained_mark_info() > -1) {
                            student.setObtained_mark_info(-1);
                        }
                    } else {
                        try {
                            float givenMarks = Float.parseFloat(s.toString());
                            if (givenMarks > student.getMax_mark()) {
                                // Detach while clearing so the reset does not re-enter this watcher
                                markInput.removeTextChangedListener(this);
                                AppToast.showToastMessageOnUiThread(markInput.getContext(), markInput.getContext().getString(R.string.you_cant_give_more_than) + " " + student.getMax_mark() + " marks");
                                markInput.setText("");
                                student.setMark(-1);
                                student.setSelected(false);
                                markInput.addTextChangedListener(this);
                            } else {
                                student.setMark(givenMarks);
                                student.setSelected(true);
                            }
                        } catch (Exception e) {
                            student.setMark(-1);
                            student.setSelected(false);
                        }
                    }
                }
            });
            // Stores whitespace-only input as an empty remark and anything else as typed, then
            // rewrites the mark field, which reruns the mark watcher. Example: the remark "sick"
            // with a saved mark of 30 and mark -1 puts "30" in the field, so the mark watcher
            // stores 30 and selects the row; blanking the remark with no new mark empties the
            // field, which also clears the saved mark and deselects the row.
            remarkInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    ClassStudent student = (ClassStudent) markView.getStudents().get(getAdapterPosition());
                    if (student.getEditable() == 0) {
                        return;
                    }
                    if (TextUtils.isEmpty(s) || s.toString().trim().isEmpty()) {
                        student.attendanceRemark = "";
                        if (student.getMark() == -1) markInput.setText("");
                    } else {
                        student.attendanceRemark = s.toString();
                        if (student.getObtained_mark_info() > -1 && student.getMark() == -1) {
                            markInput.setText(AppTextUtils.formatFloat(student.getObtained_mark_info()));
                        } else if (student.getMark() > -1) markInput.setText(AppTextUtils.formatFloat(student.getMark()));
                        else markInput.setText("");
                    }
                }
            });
            // Same flow as the remark watcher but for obtain_grade, so entering a grade re-applies
            // the shown mark and, through the mark watcher, selects the row whenever a mark is
            // present.
            gradeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    ClassStudent student = (ClassStudent) markView.getStudents().get(getAdapterPosition());
                    if (student.getEditable() == 0) {
                        return;
                    }
                    if (TextUtils.isEmpty(s) || s.toString().trim().isEmpty()) {
                        student.obtain_grade = "";
                        if (student.getMark() == -1) markInput.setText("");
                    } else {
                        student.obtain_grade = s.toString();
                        if (student.getObtained_mark_info() > -1 && student.getMark() == -1) {
                            markInput.setText(AppTextUtils.formatFloat(student.getObtained_mark_info()));
                        } else if (student.getMark() > -1) markInput.setText(AppTextUtils.formatFloat(student.getMark()));
                        else markInput.setText("");
                    }
                }
            });

        }

    }


}
