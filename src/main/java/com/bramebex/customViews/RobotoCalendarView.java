/*
 * Shows a month as a fixed grid of 42 day cells, six under each of seven Sunday-first weekday
 * columns, with arrow buttons to change month and a listener for taps and month changes. initViews
 * builds the cells once and tags each with a number from 1 to 42; every later step finds cells
 * only through those tags. refresh sets the title and weekday labels, blanks all cells, then fills
 * in the current month's days, and populateDays relies on that blanking to decide which last-row
 * cells to collapse.
 */
package com.bramebex.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bramebex.R;
import com.bramebex.utils.AppCompactUtils;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class RobotoCalendarView extends LinearLayout {

    /**
     * Read only in updateWeekdayLabels; nothing in this class sets it true, so weekday headers use
     * three-letter names.
     */
    private boolean singleLetterWeekdays = false;
    private View rootView;
    private Context context = null;
    private TextView monthText;
    private ViewGroup dateTitleContainer;
    private ImageView leftButton;
    private ImageView rightButton;
    /**
     * The Calendar passed to setCalendar, held by reference: the arrow buttons move it with add(),
     * so the caller's object changes too.
     */
    private Calendar currentMonth;
    private Calendar selectedDate;
    /**
     * May be null; tapping a day then does nothing, and the left arrow does not navigate.
     */
    private RobotoCalendarListener listener;
    private OnClickListener dayClickListener = new OnClickListener() {
        public void onClick(View view) {

            ViewGroup dateLayout = (ViewGroup) view;
            String tag = (String) dateLayout.getTag();
            // strip the "dayOfTheMonthLayout" prefix to get the cell number
            String tagId = tag.substring(19, tag.length());

            // The same suffix names the cell's text view, e.g. "dayOfTheMonthLayout12" leads to
            // "dayOfTheMonthText12".
            String textTag = "dayOfTheMonthText" + tagId;

            TextView dayOfMonthView = (TextView) view.findViewWithTag(textTag);

            // A fresh calendar keeps the current time of day; only year, month and day come from
            // the grid.
            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);

            calendar.setFirstDayOfWeek(Calendar.SUNDAY);

            calendar.set(Calendar.YEAR, currentMonth.get(Calendar.YEAR));

            calendar.set(Calendar.MONTH, currentMonth.get(Calendar.MONTH));

            // Only cells holding a day get this listener in populateDays, so the text parses, e.g.
            // "15" gives day 15.
            calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dayOfMonthView.getText().toString()));

            if (listener != null) {
                listener.onDateSelected(calendar);

            }
        }
    };

    public RobotoCalendarView(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public RobotoCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // In the layout editor nothing is inflated, so rootView stays null and no cells exist.
        if (this.isInEditMode())
            return;
        initialize();
    }

    private void initViews(View rootView) {

        this.dateTitleContainer = (ViewGroup) rootView.findViewById(R.id.robotoCalendarDateTitleContainer);
        this.leftButton = (ImageView) rootView.findViewById(R.id.leftButton);
        this.rightButton = (ImageView) rootView.findViewById(R.id.rightButton);
        this.monthText = (TextView) rootView.findViewById(R.id.monthText);

        LayoutInflater inflater = LayoutInflater.from(this.context);

        String weekdayContainerTag;
        String monthContainerTag;

        // 6 rows of 7 day cells, each added to its weekday column
        for (int i = 0; i < 42; i++) {

            // Cells are numbered row by row: cell i+1 goes in weekday column i % 7 + 1, e.g. i = 9
            // puts cell 10 in column 3.
            weekdayContainerTag = "dayOfTheWeekLayout" + (i % 7 + 1);

            ViewGroup weekDayLayout = (ViewGroup) rootView.findViewWithTag(weekdayContainerTag);

            // Passing the column as parent without attaching gives the cell its layout params;
            // addView below then stacks six cells per column.
            ViewGroup monthDayLayoutContainer = (ViewGroup) inflater.inflate(R.layout.calendar_day_of_month_row, weekDayLayout, false);

            TextView monthDayTextView = (TextView) monthDayLayoutContainer.findViewWithTag("dayOfTheMonthText");
            View monthDayBackgroundView = monthDayLayoutContainer.findViewWithTag("dayOfTheMonthBackground");
            ImageView monthDayCircleView1 = (ImageView) monthDayLayoutContainer.findViewWithTag("dayOfTheMonthCircleImage1");
            View monthDayCircleView2 = monthDayLayoutContainer.findViewWithTag("dayOfTheMonthCircleImage2");

            monthContainerTag = "dayOfTheMonthLayout" + (i + 1);
            // Numbered tags replace the row layout's generic ones, so each view of all 42 cells
            // can be found from the root by a unique tag.
            monthDayLayoutContainer.setTag(monthContainerTag);

            monthDayTextView.setTag("dayOfTheMonthText" + (i + 1));
            monthDayBackgroundView.setTag("dayOfTheMonthBackground" + (i + 1));
            monthDayCircleView1.setTag("dayOfTheMonthCircleImage1" + (i + 1));
            monthDayCircleView2.setTag("dayOfTheMonthCircleImage2" + (i + 1));

            weekDayLayout.addView(monthDayLayoutContainer);
        }
    }

    private String toWeekdayLabel(String weekDay, int pos) {
        if (pos == 4) {
            Locale spainLocale = new Locale("es", "ES");
            if (Locale.ENGLISH.getCountry().equals(spainLocale.getCountry())) {
                return "X";
            }
        }
        return weekDay.substring(0, 1).toUpperCase();
    }


    /**
     * Cell number is the month's first weekday (Sunday = 1) plus day − 1; e.g. a month starting
     * Wednesday (4) puts day 10 in cell 13, column 6, Friday.
     */
    private int getDayIndex(Calendar calendar) {
        int monthFirstDayOfWeek = getFirstWeekdayOfMonth(calendar);

        int index = monthFirstDayOfWeek + (calendar.get(Calendar.DAY_OF_MONTH) - 1);

        return index;
    }

    /**
     * Works on a copy so the argument is unchanged; DAY_OF_WEEK is 1 for Sunday through 7 for
     * Saturday whatever the first-day-of-week setting.
     */
    private int getFirstWeekdayOfMonth(Calendar date) {
        Calendar firstOfMonth = Calendar.getInstance();
        firstOfMonth.setTime(date.getTime());
        firstOfMonth.set(Calendar.DAY_OF_MONTH, 1);
        firstOfMonth.setFirstDayOfWeek(Calendar.SUNDAY);

        return firstOfMonth.get(Calendar.DAY_OF_WEEK);

    }

    /**
     * The index uses the passed date's own month, so the cell matches the shown date only when
     * that date lies in the displayed month.
     */
    private View findDayView(String tag, Calendar calendar) {
        int index = getDayIndex(calendar);

        return this.rootView.findViewWithTag(tag + index);
    }

    public ImageView getDayCircleImage(Calendar calendar) {
        return (ImageView) findDayView("dayOfTheMonthCircleImage1", calendar);
    }

    /**
     * Tints the circle with color and whitens the day text; the circle shows only if the cell
     * holds a day. resetDays hides circles and blackens text, so marks vanish on the next refresh
     * or month change and must be applied again.
     */
    public void markDay(Calendar calendar, int color) {
        ImageView markCircleImage = getDayCircleImage(calendar);
        markCircleImage.setImageDrawable(AppCompactUtils.getTintedDrawable(context, R.drawable.circle, color));
        TextView dayTextView = (TextView) ((View) markCircleImage.getParent()).findViewById(R.id.textView);
        if (dayTextView.getVisibility() == VISIBLE) {
            markCircleImage.setVisibility(VISIBLE);
        }
        dayTextView.setTextColor(Color.WHITE);
    }

    /**
     * Cells must exist before setToday's first refresh looks them up. With attachToRoot true,
     * inflate returns this view, so rootView is this.
     */
    private View initialize() {

        LayoutInflater inflater = LayoutInflater.from(this.context);
        this.rootView = inflater.inflate(R.layout.calendar_view_layout, this, true);

        initViews(rootView);
        setNavigationListeners();

        setToday();
        return this.rootView;
    }

    private void setToday() {
        Calendar c = Calendar.getInstance(Locale.ENGLISH);
        setCalendar(c);
    }

    private void populateDays() {
        int index;
        ViewGroup dayOfTheMonthLayout;
        TextView dayOfTheMonthText;

        // A copy moved to the 1st, so currentMonth itself is not changed.
        Calendar monthCal = Calendar.getInstance(Locale.ENGLISH);
        monthCal.setTime(this.currentMonth.getTime());
        monthCal.set(Calendar.DAY_OF_MONTH, 1);
        int firstDayOfWeek = monthCal.get(Calendar.DAY_OF_WEEK);

        Calendar dayCal = Calendar.getInstance(Locale.ENGLISH);

        int dayOnCal;

        // Loops to the month's real length, e.g. 28 for a non-leap February; a 31-day month
        // starting Saturday (7) reaches cell 37, in the sixth row.
        for (int day = 1; day <= monthCal.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
            index = firstDayOfWeek + (day - 1);

            dayOfTheMonthLayout = rootView.findViewWithTag("dayOfTheMonthLayout" + index);

            dayOfTheMonthText = rootView.findViewWithTag("dayOfTheMonthText" + index);

            if (dayOfTheMonthText == null) {
                break;
            }

            dayOfTheMonthLayout.setOnClickListener(this.dayClickListener);

            dayOfTheMonthText.setVisibility(View.VISIBLE);
            dayOfTheMonthText.setText(String.valueOf(day));

            // dayCal is set per day only to find that date's weekday for the text colour.
            dayCal.set(monthCal.get(Calendar.YEAR), monthCal.get(Calendar.MONTH), day);

            // Sundays use the "absent" colour, all other days black
            dayOnCal = dayCal.get(Calendar.DAY_OF_WEEK);
            switch (dayOnCal) {
                case Calendar.SUNDAY:
                    dayOfTheMonthText.setTextColor(ContextCompat.getColor(context, R.color.absent));
                    break;
                case Calendar.SATURDAY:
                    dayOfTheMonthText.setTextColor(Color.BLACK);
                    break;
                default:
                    dayOfTheMonthText.setTextColor(Color.BLACK);
            }
        }

        // hide the cells of the last row that hold no day
        for (int a = 36; a < 43; a++) {
            // Only cells 36–42 can collapse, and only when resetDays left their text INVISIBLE;
            // e.g. a 30-day month starting Sunday fills cells 1–30, so this whole row becomes GONE
            // while row five keeps its space.
            dayOfTheMonthText = (TextView) this.rootView.findViewWithTag("dayOfTheMonthText" + a);
            dayOfTheMonthLayout = (ViewGroup) rootView.findViewWithTag("dayOfTheMonthLayout" + a);
            if (dayOfTheMonthText.getVisibility() == View.INVISIBLE) {
                dayOfTheMonthLayout.setVisibility(GONE);
            } else {
                dayOfTheMonthLayout.setVisibility(VISIBLE);
            }
        }
    }

    private void resetDays() {
        ViewGroup dayOfTheMonthLayout;
        TextView dayOfTheMonthText;
        View dayOfTheMonthBackgroundImage;
        View dayOfTheMonthCircleImage1;
        View dayOfTheMonthCircleImage2;

        // Clears all 42 cells, hiding text and circles, making backgrounds transparent, restoring
        // normal black text and dropping click listeners, so nothing from the previous month or
        // markDay remains.
        for (int i = 1; i < 43; i++) {
            dayOfTheMonthLayout = (ViewGroup) rootView.findViewWithTag("dayOfTheMonthLayout" + i);
            dayOfTheMonthBackgroundImage = (ViewGroup) rootView.findViewWithTag("dayOfTheMonthBackground" + i);
            dayOfTheMonthText = (TextView) rootView.findViewWithTag("dayOfTheMonthText" + i);
            dayOfTheMonthCircleImage1 = rootView.findViewWithTag("dayOfTheMonthCircleImage1" + i);
            dayOfTheMonthCircleImage2 = rootView.findViewWithTag("dayOfTheMonthCircleImage2" + i);

            dayOfTheMonthText.setVisibility(View.INVISIBLE);
            dayOfTheMonthCircleImage1.setVisibility(View.GONE);
            dayOfTheMonthCircleImage2.setVisibility(View.GONE);
            dayOfTheMonthText.setBackgroundResource(android.R.color.transparent);
            dayOfTheMonthText.setTypeface(null, Typeface.NORMAL);
            dayOfTheMonthText.setTextColor(Color.BLACK);

            //Remove clickListener
            dayOfTheMonthLayout.setBackgroundResource(android.R.color.transparent);
            dayOfTheMonthLayout.setOnClickListener(null);

            dayOfTheMonthBackgroundImage.setBackgroundResource(android.R.color.transparent);
        }
    }

    private void setNavigationListeners() {

        this.leftButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {

                if (listener == null) {
                    return;
                }

                // Calendar.add rolls the year, e.g. January minus one month gives December of the
                // previous year.
                currentMonth.add(Calendar.MONTH, -1);
                selectedDate = null;
                refresh();
                listener.onLeftButtonClick(currentMonth);
            }
        });

        this.rightButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {

                // Unlike the left arrow, this moves and redraws even with no listener; only the
                // callback is skipped.
                currentMonth.add(Calendar.MONTH, 1);
                selectedDate = null;
                refresh();
                if (listener == null) {
                    return;
                }
                listener.onRightButtonClick(currentMonth);
            }
        });

    }

    private void updateMonthTitle() {
        // English month name with its first letter upper-cased; either branch then shows the name,
        // a comma and the year, e.g. MONTH 2 gives "March, " plus the year.
        String mathName = new DateFormatSymbols(Locale.ENGLISH).getMonths()[this.currentMonth.get(Calendar.MONTH)];
        mathName = mathName.substring(0, 1).toUpperCase() + mathName
                .subSequence(1, mathName.length());
        Calendar calendar = Calendar.getInstance();
        if (this.currentMonth.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            this.monthText.setText(mathName + ", " + this.currentMonth.get(Calendar.YEAR));
        } else {
            this.monthText.setText(String.format("%s, %s", mathName, this.currentMonth.get(Calendar.YEAR)));
        }
    }

    private void updateWeekdayLabels() {
        // getWeekdays leaves index 0 unused and runs Sunday (1) to Saturday (7), matching tags
        // dayOfTheWeekText1–7 and the Sunday-first cell columns.
        String[] weekday = new DateFormatSymbols(Locale.ENGLISH).getWeekdays();
        for (int i = 1; i < weekday.length; i++) {
            TextView textView = (TextView) this.rootView.findViewWithTag("dayOfTheWeekText" + i);
            String weekDay = weekday[i];
            if (this.singleLetterWeekdays) {
                weekDay = toWeekdayLabel(weekDay, i);
            } else {
                // Three-letter label, e.g. "Sunday" becomes "Sun".
                weekDay = weekDay.substring(0, 1).toUpperCase() + weekDay.substring(1, 3);
            }
            textView.setText(weekDay);
        }
    }

    /**
     * Call after changing the Calendar given to setCalendar, since it is held by reference and
     * nothing watches it for changes.
     */
    public void refresh() {
        updateMonthTitle();
        updateWeekdayLabels();
        resetDays();
        populateDays();
    }

    /**
     * Also sets Sunday as the first day of the week on the caller's own object.
     */
    public void setCalendar(Calendar calendar) {
        this.currentMonth = calendar;
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        refresh();
    }

    public void setRobotoCalendarListener(RobotoCalendarListener listener) {
        this.listener = listener;
    }

    /**
     * onDateSelected receives a new Calendar for each tap; the arrow callbacks receive
     * currentMonth itself, already moved and redrawn.
     */
    public interface RobotoCalendarListener {
        void onDateSelected(Calendar date);

        void onRightButtonClick(Calendar calendar);

        void onLeftButtonClick(Calendar calendar);
    }

}
