/*
 * Lists birthdays taken from BirthdayView's list of string maps, reading that list on every bind
 * and every count, so the rows follow the view's current list. Each row shows the name, the date
 * of birth and the class section.
 */
package com.bramebex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.bday.BirthdayView;

import java.util.HashMap;

public class BirthDayAdapter extends RecyclerView.Adapter<BirthDayAdapter.BirthDayHolder> {

    BirthdayView birthdayView;

    public BirthDayAdapter(BirthdayView birthdayView) {
        this.birthdayView = birthdayView;
    }

    @Override
    public void onBindViewHolder(@NonNull BirthDayHolder holder, int position) {

        HashMap<String, String> map = (HashMap<String, String>) birthdayView.getBirthdayList().get(position);
        holder.nameText.setText(map.get("name"));
        // The raw dob string is shown after a "DOB " prefix without any reformatting.
        holder.dobText.setText("DOB " + map.get("dob"));
        // A class_section equal to the text "null" is shown as an empty string.
        holder.classSectionText.setText(map.get("class_section").equalsIgnoreCase("null") ? "" : map.get("class_section"));

    }

    @NonNull
    @Override
    public BirthDayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.birthday_item_row, parent, false);
        return new BirthDayHolder(view);
    }

    @Override
    public int getItemCount() {
        return birthdayView.getBirthdayList().size();
    }

    protected class BirthDayHolder extends RecyclerView.ViewHolder {

        protected EduTextView nameText, classSectionText, dobText;

        public BirthDayHolder(View itemView) {
            super(itemView);

            nameText = (EduTextView) itemView.findViewById(R.id.tvName);
            classSectionText = (EduTextView) itemView.findViewById(R.id.tvClassSection);
            dobText = (EduTextView) itemView.findViewById(R.id.tvDob);

        }
    }

}
