/*
 * Stand-in for material-calendarview 2.x (com.prolificinteractive.materialcalendarview), written
 * for this project: a plain month view (header with previous/next month, weekday row, a grid of
 * day cells) with single, multiple and range selection and minimum/maximum dates, carrying the
 * members the app calls under their real names.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.TextStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class MaterialCalendarView extends LinearLayout {

    public static final int SELECTION_MODE_NONE = 0;
    public static final int SELECTION_MODE_SINGLE = 1;
    public static final int SELECTION_MODE_MULTIPLE = 2;
    public static final int SELECTION_MODE_RANGE = 3;

    private static final int SELECTED_COLOR = Color.rgb(0x33, 0x99, 0xCC);

    private final TextView titleView;
    private final GridLayout grid;
    private final TreeSet<LocalDate> selected = new TreeSet<>();
    private int selectionMode = SELECTION_MODE_SINGLE;
    private LocalDate shownMonth = LocalDate.now().withDayOfMonth(1);
    private LocalDate rangeStart;
    private LocalDate lastSelected;
    private State state = new State(new StateBuilder());

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button previous = new Button(context);
        previous.setText("<");
        previous.setOnClickListener(v -> showMonth(shownMonth.minusMonths(1)));
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(v -> showMonth(shownMonth.plusMonths(1)));
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(previous);
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        addView(header);

        grid = new GridLayout(context);
        grid.setColumnCount(7);
        addView(grid);
        showMonth(shownMonth);
    }

    public void setSelectionMode(int mode) {
        selectionMode = mode;
        clearSelection();
    }

    public int getSelectionMode() {
        return selectionMode;
    }

    /** The selected days in date order. */
    public List<CalendarDay> getSelectedDates() {
        List<CalendarDay> days = new ArrayList<>();
        for (LocalDate date : selected) {
            days.add(CalendarDay.from(date));
        }
        return Collections.unmodifiableList(days);
    }

    /** The day selected last, or null. */
    public CalendarDay getSelectedDate() {
        return selected.isEmpty() ? null : CalendarDay.from(lastSelected != null ? lastSelected : selected.last());
    }

    public void setSelectedDate(CalendarDay day) {
        clearSelection();
        if (day != null) {
            selected.add(day.getDate());
            lastSelected = day.getDate();
        }
        renderDays();
    }

    public void setCurrentDate(CalendarDay day) {
        if (day != null) {
            showMonth(day.getDate());
        }
    }

    public State state() {
        return state;
    }

    private void clearSelection() {
        selected.clear();
        rangeStart = null;
        lastSelected = null;
        renderDays();
    }

    private void showMonth(LocalDate anyDayOfMonth) {
        shownMonth = anyDayOfMonth.withDayOfMonth(1);
        titleView.setText(shownMonth.getMonth().getDisplayName(TextStyle.FULL, Locale.getDefault()) + " " + shownMonth.getYear());
        renderDays();
    }

    private boolean isEnabled(LocalDate date) {
        return (state.minimumDate == null || !date.isBefore(state.minimumDate.getDate()))
                && (state.maximumDate == null || !date.isAfter(state.maximumDate.getDate()));
    }

    private void onDayClicked(LocalDate date) {
        switch (selectionMode) {
            case SELECTION_MODE_SINGLE:
                selected.clear();
                selected.add(date);
                break;
            case SELECTION_MODE_MULTIPLE:
                if (!selected.remove(date)) {
                    selected.add(date);
                }
                break;
            case SELECTION_MODE_RANGE:
                if (rangeStart == null) {
                    selected.clear();
                    selected.add(date);
                    rangeStart = date;
                } else {
                    LocalDate from = date.isBefore(rangeStart) ? date : rangeStart;
                    LocalDate to = date.isBefore(rangeStart) ? rangeStart : date;
                    selected.clear();
                    for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
                        selected.add(d);
                    }
                    rangeStart = null;
                }
                break;
            default:
                return;
        }
        lastSelected = date;
        renderDays();
    }

    private void renderDays() {
        if (grid == null) {
            return;
        }
        grid.removeAllViews();
        Context context = getContext();
        int cellWidth = (int) (40 * context.getResources().getDisplayMetrics().density);
        // Weeks always start on Sunday here, while the real view takes its first day from the
        // locale or its firstDayOfWeek setting.
        DayOfWeek day = DayOfWeek.SUNDAY;
        for (int i = 0; i < 7; i++, day = day.plus(1)) {
            grid.addView(cell(context, day.getDisplayName(TextStyle.SHORT, Locale.getDefault()), cellWidth));
        }
        int leadingBlanks = shownMonth.getDayOfWeek().getValue() % 7;
        for (int i = 0; i < leadingBlanks; i++) {
            grid.addView(cell(context, "", cellWidth));
        }
        for (int i = 1; i <= shownMonth.lengthOfMonth(); i++) {
            LocalDate date = shownMonth.withDayOfMonth(i);
            TextView cell = cell(context, String.valueOf(i), cellWidth);
            if (isEnabled(date)) {
                cell.setOnClickListener(v -> onDayClicked(date));
            } else {
                cell.setTextColor(Color.LTGRAY);
            }
            if (selected.contains(date)) {
                cell.setBackgroundColor(SELECTED_COLOR);
                cell.setTextColor(Color.WHITE);
            }
            grid.addView(cell);
        }
    }

    private static TextView cell(Context context, String text, int width) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setWidth(width);
        view.setHeight(width);
        return view;
    }

    /** The calendar's settings; edit() starts a change that commit() applies. */
    public class State {
        private final CalendarDay minimumDate;
        private final CalendarDay maximumDate;

        private State(StateBuilder builder) {
            minimumDate = builder.minimumDate;
            maximumDate = builder.maximumDate;
        }

        public StateBuilder edit() {
            StateBuilder builder = new StateBuilder();
            builder.minimumDate = minimumDate;
            builder.maximumDate = maximumDate;
            return builder;
        }
    }

    public class StateBuilder {
        private CalendarDay minimumDate;
        private CalendarDay maximumDate;

        public StateBuilder setMinimumDate(CalendarDay day) {
            minimumDate = day;
            return this;
        }

        public StateBuilder setMaximumDate(CalendarDay day) {
            maximumDate = day;
            return this;
        }

        public StateBuilder setMaximumDate(LocalDate date) {
            return setMaximumDate(CalendarDay.from(date));
        }

        /** Applies the settings; selected days outside the new bounds are dropped. */
        public void commit() {
            state = new State(this);
            for (Iterator<LocalDate> it = selected.iterator(); it.hasNext(); ) {
                if (!isEnabled(it.next())) {
                    it.remove();
                }
            }
            renderDays();
        }
    }
}
