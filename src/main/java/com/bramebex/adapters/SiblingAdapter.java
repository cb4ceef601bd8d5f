/*
 * Lists the students on the current account as cards, used to switch between them. The count and
 * each student come from the StudentInfo instance obtained from the activity's userInfo. The
 * selected student's card is shown with a check mark and a lighter background. Tapping a different
 * student stores that index as the selection and starts HomeScreen in a new, cleared task, so the
 * home screen is built again for that student.
 */
package com.bramebex.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.activities.homescreen.impl.HomeView;
import com.bramebex.common.StudentInfo;
import com.bramebex.models.Student;
import com.bramebex.utils.ImageUtils;

public class SiblingAdapter extends RecyclerView.Adapter<SiblingAdapter.SiblingHolder> {

    private final HomeView homeView;
    private final StudentInfo studentInfo;

    public SiblingAdapter(HomeView homeView) {
        this.homeView = homeView;
        // The StudentInfo is fetched once, at construction, and both getItemCount and bind read
        // from it.
        studentInfo = StudentInfo.getInstance(homeView.getActivity().userInfo);
    }

    @Override
    public void onBindViewHolder(@NonNull SiblingHolder holder, int position) {
        holder.bind(studentInfo.getStudent(position));
    }

    @Override
    public @NonNull
    SiblingHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        return new SiblingAdapter.SiblingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sibling_item_row, parent, false));
    }

    @Override
    public int getItemCount() {
        return studentInfo.getStudentCount();
    }

    protected class SiblingHolder extends RecyclerView.ViewHolder {

        private final CardView cardView;
        private final TextView nameView, classView;
        private final ImageView avatarView, checkView;

        public SiblingHolder(View view) {
            super(view);
            cardView = (CardView) view;
            nameView = view.findViewById(R.id.tvName);
            classView = view.findViewById(R.id.tvClass);
            avatarView = view.findViewById(R.id.ivAvatar);
            checkView = view.findViewById(R.id.ivCheck);
        }

        private void onItemClick(Student student, View view) {
            // The progress indicator is hidden on every tap, even when the tapped student is
            // already selected.
            homeView.hideProgress();
            // Students are compared by id, so tapping the already selected card changes nothing
            // further.
            if (student.getId() != studentInfo.getSelectedStudent().getId()) {
                // The stored index is the adapter position. This matches StudentInfo's own order
                // only because onBindViewHolder reads getStudent(position).
                studentInfo.setSelectedIndex(getAbsoluteAdapterPosition());
                // NEW_TASK together with CLEAR_TASK discards the current task's activities, so
                // Back cannot return to screens built for the previous student.
                homeView.getActivity().startActivity(new Intent(view.getContext(), HomeScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        }

        public void bind(Student student) {

            nameView.setText(student.getName());
            classView.setText(student.getClass_name());
            ImageUtils.loadProfileImage(avatarView, student.getAvatar());

            // The selected student gets the light blue #e8f2fc card and a visible check. Every
            // other student gets #eeeeee with the check hidden.
            if (student.getId() == studentInfo.getSelectedStudent().getId()) {
                checkView.setVisibility(View.VISIBLE);
                cardView.setCardBackgroundColor(Color.parseColor("#e8f2fc"));
            } else {
                checkView.setVisibility(View.GONE);
                cardView.setCardBackgroundColor(Color.parseColor("#eeeeee"));
            }

            cardView.setOnClickListener(view -> onItemClick(student, view));
        }
    }
}
