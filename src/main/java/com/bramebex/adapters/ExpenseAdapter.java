/*
 * Shows expense rows with income head, amount, month and a colored indicator, read on each bind
 * from the maps that ExpenseView.getItems returns. It reuses the yearly-attendance row layout,
 * hiding the absent and hleave views and putting the expense values into the month, present and
 * leave views. A null ExpenseView gives zero rows, and bind returns early in that case.
 */
package com.bramebex.adapters;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.ceologin.expense.ExpenseView;
import com.bramebex.customViews.EduTextView;

import java.util.HashMap;

public class ExpenseAdapter extends RecyclerView.Adapter<ExpenseAdapter.ViewHolder> {

    private ExpenseView expenseView;

    public ExpenseAdapter(ExpenseView expenseView) {
        this.expenseView = expenseView;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (expenseView == null) {
            return;
        }
        final HashMap item = (HashMap) expenseView.getItems().get(position);
        holder.monthView.setText((CharSequence) item.get("income_head"));
        holder.presentView.setText((CharSequence) item.get("amount"));
        holder.leaveView.setText((CharSequence) item.get("month"));
        // The "color" value must be a decimal integer string holding a color int, such as
        // "-16776961"; a non-numeric or missing value throws during parsing.
        setIndicatorColor(holder, Integer.parseInt((String) item.get("color")));
    }

    /**
     * Builds a single-state ColorStateList keyed on state_enabled and sets it as the indicator's
     * background tint, so the color shows while the indicator is enabled.
     */
    private void setIndicatorColor(ViewHolder holder, int color) {
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled}
                },
                new int[]{color}
        );
        holder.indicatorView.setSupportBackgroundTintList(colorStateList);
    }

    @Override
    public ExpenseAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's absent and hleave columns are hidden in the ViewHolder constructor, leaving
        // three text columns plus the indicator.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yearly_attendance_items_row, parent, false);
        return new ExpenseAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return (expenseView == null) ? 0 : expenseView.getItems().size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        protected View rootView;
        protected EduTextView monthView;
        protected EduTextView presentView;
        protected EduTextView leaveView;
        protected EduTextView indicatorView;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            monthView = (EduTextView) itemView.findViewById(R.id.month);
            presentView = (EduTextView) itemView.findViewById(R.id.present);
            itemView.findViewById(R.id.absent).setVisibility(View.GONE);
            leaveView = (EduTextView) itemView.findViewById(R.id.leave);
            itemView.findViewById(R.id.hleave).setVisibility(View.GONE);
            indicatorView = (EduTextView) itemView.findViewById(R.id.indicator);
        }

    }
}
