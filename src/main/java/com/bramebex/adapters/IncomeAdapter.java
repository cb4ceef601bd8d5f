/*
 * Shows income entries from IncomeView as string maps, reusing the yearly attendance row layout.
 * The income head goes in the month slot, the amount in the present slot and the month in the
 * leave slot, while the absent and hleave columns are hidden. Each row's indicator is tinted with
 * an integer parsed from the entry's "color" value.
 */
package com.bramebex.adapters;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.ceologin.income.IncomeView;
import com.bramebex.customViews.EduTextView;

import java.util.HashMap;

public class IncomeAdapter extends RecyclerView.Adapter<IncomeAdapter.ViewHolder> {
    private IncomeView incomeView;

    public IncomeAdapter(IncomeView incomeView) {
        this.incomeView = incomeView;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int positionInt) {
        if (incomeView == null) return;
        // Unchecked cast: this method reads the keys income_head, amount, month and color.
        final HashMap<String, String> topic = (HashMap<String, String>) incomeView.getItems().get(positionInt);
        holder.monthView.setText(topic.get("income_head"));
        holder.presentView.setText(topic.get("amount"));
        holder.leaveView.setText(topic.get("month"));
        // parseInt needs a decimal integer such as "-16776961". A hex form like "#FF0000", a
        // missing key or any other non-numeric text throws NumberFormatException.
        setIndicatorColor(holder, Integer.parseInt(topic.get("color")));
    }

    private void setIndicatorColor(ViewHolder holder, int color) {
        // A single-entry ColorStateList whose one state spec is state_enabled, mapped to the given
        // color.
        holder.indicatorView.setSupportBackgroundTintList(new ColorStateList(new int[][]{new int[]{android.R.attr.state_enabled}}, new int[]{
                color,
        }));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.yearly_attendance_items_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return incomeView == null ? 0 : incomeView.getItems().size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        protected View rootView;
        protected EduTextView monthView;
        protected EduTextView presentView;
        protected EduTextView leaveView;
        protected EduTextView indicatorView;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            monthView = rootView.findViewById(R.id.month);
            presentView = rootView.findViewById(R.id.present);
            // These columns are hidden because income rows fill only three of the layout's text
            // slots.
            rootView.findViewById(R.id.absent).setVisibility(View.GONE);
            rootView.findViewById(R.id.hleave).setVisibility(View.GONE);
            leaveView = rootView.findViewById(R.id.leave);
            indicatorView = rootView.findViewById(R.id.indicator);

        }
    }
}
