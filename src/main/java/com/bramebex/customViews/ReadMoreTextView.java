/*
 * Keeps the caller's text in fullText and renders either a 120-character cut or the whole text,
 * each followed by a coloured toggle label. setText stores the input and resets to collapsed.
 * toggle flips the state and re-renders through super.setText, so fullText survives. onTouchEvent
 * maps a touch to a character offset and toggles when the finger lifts on the label.
 */
package com.bramebex.customViews;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.bramebex.R;

/**
 * A TextView that cuts
 * text longer than TRIM_LENGTH characters and appends a "Read more" label; tapping the label
 * shows the whole text followed by "Read less", which collapses it again. Touches outside the
 * label are left to the parent, so row clicks keep working.
 */
public class ReadMoreTextView extends AppCompatTextView {

    private static final int TRIM_LENGTH = 120;

    // No field initializers: TextView's constructor already calls setText, and initializers
    // would run after it and undo that call's state.
    private CharSequence fullText;
    /**
     * Kept so that toggle re-renders with the same buffer type the caller gave.
     */
    private BufferType bufferType;
    private boolean expanded;
    /**
     * Start of the toggle label in the shown text, or 0 when the text is short enough to show
     * whole.
     */
    private int labelStart;

    public ReadMoreTextView(Context context) {
        super(context);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * New text always starts collapsed.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        fullText = text;
        bufferType = type;
        expanded = false;
        // getShownText also recomputes labelStart, which onTouchEvent needs.
        super.setText(getShownText(), type);
    }

    private CharSequence getShownText() {
        labelStart = 0;
        // Null or short text is shown as is, and labelStart stays 0 so touches pass through. Text
        // of exactly 120 characters is not cut.
        if (fullText == null || fullText.length() <= TRIM_LENGTH)
            return fullText;

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Collapsed, the text is the first 120 characters plus "... ", so labelStart becomes 124.
        if (!expanded)
            builder.append(fullText.subSequence(0, TRIM_LENGTH)).append("... ");
        else
            builder.append(fullText).append(' ');
        labelStart = builder.length();
        builder.append(getContext().getString(expanded ? R.string.read_less : R.string.read_more));
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorPrimary)),
                labelStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private void toggle() {
        expanded = !expanded;
        // Calls super.setText because this class's override would reset expanded and replace
        // fullText with the decorated text.
        super.setText(getShownText(), bufferType);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Layout layout = getLayout();
        if (labelStart > 0 && layout != null) {
            // Turns view coordinates into layout coordinates by removing padding and adding
            // scroll.
            int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
            int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            // Touches on the label, ACTION_DOWN included, are consumed, so the view also receives
            // the ACTION_UP that toggles.
            if (offset >= labelStart && offset <= getText().length()) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                    toggle();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
