/*
 * Stand-in for Android Simple Tooltip (io.github.douglasjunior.androidSimpleTooltip), written for
 * this project: SimpleTooltip and its Builder with the members the app calls, under their real
 * names. show() opens a PopupWindow with the text and an arrow beside the anchor view; a touch
 * on the tooltip or outside it dismisses it.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {

    private final Builder builder;
    private final PopupWindow popupWindow;
    private final LinearLayout contentLayout;
    private ObjectAnimator animator;

    private SimpleTooltip(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);

        TextView textView = new TextView(context);
        textView.setText(builder.text);
        textView.setTextColor(builder.textColor);
        textView.setPadding(padding, padding, padding, padding);
        textView.setBackgroundColor(builder.backgroundColor);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        View arrow = new ArrowView(context, builder.arrowColor, builder.gravity != Gravity.BOTTOM);
        int arrowSize = (int) (10 * density);
        if (builder.gravity == Gravity.BOTTOM) {
            contentLayout.addView(arrow, arrowSize * 2, arrowSize);
        }
        contentLayout.addView(textView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (builder.gravity == Gravity.TOP) {
            contentLayout.addView(arrow, arrowSize * 2, arrowSize);
        }
        contentLayout.setOnClickListener(v -> dismiss());
        textView.setOnClickListener(v -> dismiss());

        popupWindow = new PopupWindow(contentLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(() -> {
            if (animator != null) {
                animator.cancel();
            }
        });
    }

    /** Shows the tooltip on the side of the anchor view that gravity names. */
    public void show() {
        View anchor = builder.anchorView;
        anchor.post(() -> {
            if (anchor.getWindowToken() == null) {
                return;
            }
            contentLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int width = contentLayout.getMeasuredWidth();
            int height = contentLayout.getMeasuredHeight();
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int centerX = location[0] + anchor.getWidth() / 2;
            int centerY = location[1] + anchor.getHeight() / 2;
            int x = centerX - width / 2;
            int y = centerY - height / 2;
            switch (builder.gravity) {
                case Gravity.TOP:
                    y = location[1] - height;
                    break;
                case Gravity.BOTTOM:
                    y = location[1] + anchor.getHeight();
                    break;
                case Gravity.START:
                case Gravity.LEFT:
                    x = location[0] - width;
                    break;
                case Gravity.END:
                case Gravity.RIGHT:
                    x = location[0] + anchor.getWidth();
                    break;
                default:
                    break;
            }
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
            if (builder.animated) {
                float distance = 4 * anchor.getResources().getDisplayMetrics().density;
                boolean vertical = builder.gravity == Gravity.TOP || builder.gravity == Gravity.BOTTOM;
                animator = ObjectAnimator.ofFloat(contentLayout, vertical ? "translationY" : "translationX", 0, -distance);
                animator.setDuration(800);
                animator.setRepeatMode(ValueAnimator.REVERSE);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.start();
            }
        });
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    private static class ArrowView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final boolean pointsDown;

        ArrowView(Context context, int color, boolean pointsDown) {
            super(context);
            this.pointsDown = pointsDown;
            paint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path path = new Path();
            if (pointsDown) {
                path.moveTo(0, 0);
                path.lineTo(getWidth(), 0);
                path.lineTo(getWidth() / 2f, getHeight());
            } else {
                path.moveTo(0, getHeight());
                path.lineTo(getWidth(), getHeight());
                path.lineTo(getWidth() / 2f, 0);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private CharSequence text = "";
        private int textColor = Color.BLACK;
        private int backgroundColor = Color.LTGRAY;
        private int arrowColor = Color.LTGRAY;
        private int gravity = Gravity.BOTTOM;
        private boolean animated;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder arrowColor(int arrowColor) {
            this.arrowColor = arrowColor;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        /** This stand-in lays no overlay behind the tooltip, which is what a transparent one shows. */
        public Builder transparentOverlay(boolean transparentOverlay) {
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
