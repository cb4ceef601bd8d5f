/*
 * Full-screen dialog fragment that shows one student's exam skills as a list of grade fields and
 * sends the edited list to the server. The student and the skill list come from the fragment
 * arguments. Each row's text watcher writes typed grades straight into the matching ExamSkill
 * object, so the save button sends exactly the list the rows edited. While a save runs, the button
 * and the host activity's events stay disabled until the request callback returns, and the dialog
 * closes only when the response JSON reports success. Tapping the avatar opens a second dialog
 * that shows the picture with a circular reveal animation.
 */
package com.bramebex.activities.addmark;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;
import com.bramebex.models.ClassStudent;
import com.bramebex.models.ExamSkill;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.ImageUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateExamSkillsDialog extends DialogFragment {

    /**
     * Raw list read from the "Fields" argument; rows cast each element to ExamSkill and change its
     * obtained_grade in place.
     */
    private ArrayList skills;
    private ProgressBar progressBar;
    ClassStudent student;
    private ImageView avatarView;
    /**
     * The enlarged-avatar dialog is kept so a repeat tap can dismiss the old one and the hide
     * animation can dismiss it when it ends.
     */
    private Dialog profileDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_update_exam_skill, container, false);
        // The arguments bundle must hold the student under the ClassStudent class name and the
        // list under "Fields"; a missing bundle or entry fails here or at first use below.
        student = getArguments().getParcelable(ClassStudent.class.getName());
        skills = getArguments().getParcelableArrayList("Fields");
        avatarView = view.findViewById(R.id.ivImage);
        ((EduTextView) view.findViewById(R.id.tvName)).setText(student.getName());
        ImageUtils.loadProfileImage(avatarView, student.getAvatar());
        avatarView.setOnClickListener(this::onAvatarClick);

        progressBar = view.findViewById(R.id.progressBar);

        view.findViewById(R.id.ivBack).setOnClickListener(this::onBackClick);
        EduTextView tvSave = view.findViewById(R.id.tvUpdate);
        // An editable value of 0 means view only: the save button is hidden, and the rows get no
        // text watcher and no touch focus.
        if (student.getEditable() == 0) {
            tvSave.setVisibility(View.GONE);
        }
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vi) {
                // With an empty list there is nothing to send, so the click is ignored before any
                // UI change.
                if (skills.size() == 0)
                    return;
                // The dimmed, unclickable button and the disabled activity events block double
                // submits; the callback restores them before it checks the result.
                vi.setAlpha(0.5f);
                vi.setClickable(false);
                progressBar.setVisibility(View.VISIBLE);
                // The host activity is assumed to be an AddStudentMark.
                final AddStudentMark activity = (AddStudentMark) getActivity();
                activity.disableEvents();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's state; here it closes the keyboard a grade
                // field has opened.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.RESULT_UNCHANGED_SHOWN);

                ApiRequest.updateExamSkills(activity, skills, student, (success, response) -> {
                    activity.enableEvents();
                    progressBar.setVisibility(View.GONE);
                    vi.setAlpha(1f);
                    vi.setClickable(true);
                    // A false success flag means the request itself failed and shows the internet
                    // error. A reply with "success": false shows the server's "message" and keeps
                    // the dialog open for another try.
                    if (success) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            if (jsonObject.getBoolean("success")) {
                                dismissAllowingStateLoss();
                            } else AppToast.showToastTextOnUiThread(activity, jsonObject.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else AppToast.showToastStringResOnUiThread(activity, R.string.internet_error);
                });
            }


        });
        RecyclerView rvFields = view.findViewById(R.id.mRecyclerView);
        rvFields.setLayoutManager(new LinearLayoutManager(getContext()));
        rvFields.setAdapter(new ExamSkillAdapter());
        return view;
    }

    private void onAvatarClick(View v) {
        showProfileImage(student.getAvatar());
    }


    private void onBackClick(View v) {
        // Disabling the view first stops a second tap from dismissing twice.
        v.setClickable(false);
        dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart, so its size is set here; MATCH_PARENT on both
        // sides, with the full-screen style from onCreate, fills the screen.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    public void showProfileImage(String image) {
        // Only values starting with "http" (which includes https) are shown; empty values and
        // local paths do nothing.
        if (image == null || TextUtils.isEmpty(image) || !image.startsWith("http"))
            return;
        // An open avatar dialog is closed before a new one is built, so they never stack.
        if (profileDialog != null && profileDialog.isShowing()) {
            profileDialog.dismiss();

        }
        View view = View.inflate(getContext(), R.layout.dialog_change_profile_image, null);
        // The minimum width is 75% of the screen width; a 1080 px screen gives 810 px.
        int size = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
        view.setMinimumWidth(size);
        profileDialog = new Dialog(requireContext());
        profileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        profileDialog.setContentView(view);
        profileDialog.setCanceledOnTouchOutside(false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) profileDialog.findViewById(R.id.flProfile).getLayoutParams();
        // Copying the top margin to the bottom gives equal space above and below the picture.
        params.bottomMargin = params.topMargin;
        // The frame is a square of the size_240 dimension, and that same width is the target size
        // for the circular image load.
        params.width = params.height = getResources().getDimensionPixelSize(R.dimen.size_240);
        ImageView ivProfile = profileDialog.findViewById(R.id.profilePic);
        ImageUtils.loadCircleImage(ivProfile, image, params.width);

        // The name and edit icon are hidden because this view only displays the picture.
        profileDialog.findViewById(R.id.tvUserName).setVisibility(View.GONE);
        profileDialog.findViewById(R.id.ivEditImage).setVisibility(View.GONE);
        // The reveal starts on show, once the view is laid out; earlier, its width and height
        // would be 0 and the radius zero.
        profileDialog.setOnShowListener(dialog -> onProfileDialogShown(view, dialog));
        profileDialog.setOnKeyListener((dialog, keyCode, event) -> onProfileDialogKey(view, dialog, keyCode, event));
        profileDialog.findViewById(R.id.ivClose).setOnClickListener(v -> onCloseClick(view, v));
        profileDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        profileDialog.show();

    }

    private void onProfileDialogShown(View parent, DialogInterface dialog) {
        animateReveal(parent, true);
    }

    /**
     * The back key is consumed so the dialog closes through the hide animation; other keys pass
     * through.
     */
    private boolean onProfileDialogKey(View parent, DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            animateReveal(parent, false);
            return true;
        }
        return false;
    }

    private void onCloseClick(View parent, View v) {
        // The close icon is dimmed and disabled so it cannot be tapped again during the 700 ms
        // animation.
        v.setAlpha(0.5f);
        v.setClickable(false);
        animateReveal(parent, false);
    }

    // Circular reveal centred below the avatar; hiding dismisses the profile dialog when it ends.
    private void animateReveal(View parent, boolean showing) {
        // The view's diagonal is used as the radius, so the circle covers the whole view from any
        // centre inside it; a 600 by 800 view gives 1000.
        int width = parent.getWidth();
        int height = parent.getHeight();
        int maxRadius = (int) Math.hypot(width, height);
        // The centre is the avatar's horizontal middle and 100 px below its bottom edge, using the
        // avatar's position in this fragment and applying it to the dialog's view.
        int centerX = (int) (avatarView.getX() + avatarView.getWidth() / 2);
        int centerY = (int) avatarView.getY() + avatarView.getHeight() + 100;
        if (showing) {
            Animator a = android.view.ViewAnimationUtils.createCircularReveal(parent, centerX, centerY, 0f, maxRadius);
            // The view is made visible after the animator is built and before it starts, so it
            // appears growing from radius 0.
            parent.setVisibility(View.VISIBLE);
            a.setDuration(700);
            a.start();
        } else {
            Animator a = android.view.ViewAnimationUtils.createCircularReveal(parent, centerX, centerY, maxRadius, 0f);
            a.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    // Hiding the view at the end keeps it from flashing back at full size before
                    // the dialog closes.
                    parent.setVisibility(View.INVISIBLE);
                    if (profileDialog != null && profileDialog.isShowing())
                        profileDialog.dismiss();
                }
            });
            a.setDuration(700);
            a.start();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, and onCreate comes before that.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppFullScreenDialog);
    }

    private class ExamSkillAdapter extends RecyclerView.Adapter<ExamSkillAdapter.ExamSkillHolder> {

        @NonNull
        @Override
        public ExamSkillHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ExamSkillHolder(LayoutInflater.from(getContext()).inflate(R.layout.mexam_skills_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ExamSkillHolder holder, int position) {
            ExamSkill examSkill = (ExamSkill) skills.get(position);
            // When a type is present, the category and type appear on two lines, e.g.
            // "Reading\nOral".
            if (TextUtils.isEmpty(examSkill.type))
                holder.categoryText.setText(examSkill.skillsCategory);
            else
                holder.categoryText.setText(examSkill.skillsCategory + "\n" + examSkill.type);
            holder.nameText.setText(examSkill.name);
            // On a bound row, setText also fires that row's text watcher.
            holder.inputBox.setText(examSkill.obtained_grade);
            // The cursor is moved to the end of the loaded grade so typing appends to it.
            if (holder.inputBox.length() > 0)
                holder.inputBox.setSelection(holder.inputBox.length());
            // View-only rows cannot take touch focus, so their grade cannot be typed into.
            if (student.getEditable() == 0)
                holder.inputBox.setFocusableInTouchMode(false);
        }

        @Override
        public int getItemCount() {
            return skills.size();
        }

        protected class ExamSkillHolder extends RecyclerView.ViewHolder {
            protected EditText inputBox;
            protected EduTextView categoryText, nameText;

            public ExamSkillHolder(@NonNull View itemView) {
                super(itemView);
                inputBox = itemView.findViewById(R.id.inputBox);
                categoryText = itemView.findViewById(R.id.tvSkillsCategory);
                nameText = itemView.findViewById(R.id.tvName);
                // The watcher is added once per holder, not once per bind, so recycled rows never
                // collect duplicate watchers.
                if (student.getEditable() != 0)
                    inputBox.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // The position is looked up on every change, so a recycled holder
                            // writes to the skill it currently shows.
                            ExamSkill skill = (ExamSkill) skills.get(getAbsoluteAdapterPosition());
                            // Input that is empty or only whitespace is stored as an empty string;
                            // other input is stored trimmed, so " A+ " becomes "A+".
                            if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s.toString().trim())) {
                                skill.obtained_grade = s.toString().trim();
                            } else
                                skill.obtained_grade = "";
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
            }
        }
    }
}
