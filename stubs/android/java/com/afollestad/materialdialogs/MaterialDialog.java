/*
 * Stand-in for material-dialogs 0.9 (com.afollestad.materialdialogs), written for this project:
 * MaterialDialog.Builder with the members the app calls, under their real names, building a
 * plain android AlertDialog (title, content, items list, text input, positive and negative
 * buttons).
 */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Builds a plain android AlertDialog from the Builder's settings, unlike the library, whose
 * MaterialDialog draws its own layout. Only positive and negative buttons are made, so
 * DialogAction.NEUTRAL is never sent, and when items are set the text input is dropped. Where the
 * library shows a length counter and disables the positive button for input outside inputRange,
 * here the hard limit on typing is the only check.
 */
public class MaterialDialog extends AlertDialog {

    private final Builder builder;
    private EditText inputEditText;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        if (builder.title != null) {
            setTitle(builder.title);
        }
        if (builder.content != null) {
            setMessage(builder.content);
        }
        setCancelable(builder.cancelable);
        if (builder.backgroundColor != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(builder.backgroundColor));
        }
        if (builder.dismissListener != null) {
            setOnDismissListener(builder.dismissListener);
        }
        if (builder.items != null) {
            setView(itemsView());
        } else if (builder.inputCallback != null) {
            setView(inputView());
        }
        if (builder.positiveText != null) {
            setButton(BUTTON_POSITIVE, builder.positiveText, (dialog, which) -> onPositiveClicked());
        }
        if (builder.negativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.negativeText, (dialog, which) -> {
            });
        }
    }

    private View itemsView() {
        ListView listView = new ListView(builder.context);
        listView.setAdapter(new ArrayAdapter<CharSequence>(builder.context, android.R.layout.simple_list_item_1, builder.items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                if (builder.itemsColor != null) {
                    view.setTextColor(builder.itemsColor);
                }
                return view;
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            if (builder.listCallback != null) {
                builder.listCallback.onSelection(this, view, position, builder.items[position]);
            }
        });
        return listView;
    }

    private View inputView() {
        inputEditText = new EditText(builder.context);
        inputEditText.setHint(builder.inputHint);
        inputEditText.setText(builder.inputPrefill);
        if (builder.inputType != null) {
            inputEditText.setInputType(builder.inputType);
        }
        if (builder.inputMaxLength > 0) {
            inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(builder.inputMaxLength)});
        }
        return inputEditText;
    }

    private void onPositiveClicked() {
        if (builder.onPositiveCallback != null) {
            builder.onPositiveCallback.onClick(this, DialogAction.POSITIVE);
        }
        if (builder.inputCallback != null && inputEditText != null) {
            builder.inputCallback.onInput(this, inputEditText.getText());
        }
    }

    @Override
    public void show() {
        super.show();
        if (builder.positiveColor != null && getButton(BUTTON_POSITIVE) != null) {
            getButton(BUTTON_POSITIVE).setTextColor(builder.positiveColor);
        }
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder {
        protected final Context context;
        protected CharSequence title;
        protected CharSequence content;
        protected boolean cancelable = true;
        protected Integer backgroundColor;
        protected CharSequence[] items;
        protected Integer itemsColor;
        protected ListCallback listCallback;
        protected DialogInterface.OnDismissListener dismissListener;
        protected CharSequence positiveText;
        protected Integer positiveColor;
        protected CharSequence negativeText;
        protected SingleButtonCallback onPositiveCallback;
        protected CharSequence inputHint;
        protected CharSequence inputPrefill;
        protected InputCallback inputCallback;
        protected Integer inputType;
        protected int inputMaxLength = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        public Builder content(int contentRes) {
            content = context.getText(contentRes);
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder itemsColor(int color) {
            itemsColor = color;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            listCallback = callback;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public Builder positiveText(int positiveRes) {
            return positiveText(context.getText(positiveRes));
        }

        public Builder positiveText(CharSequence message) {
            positiveText = message;
            return this;
        }

        public Builder positiveColor(int color) {
            positiveColor = color;
            return this;
        }

        public Builder negativeText(int negativeRes) {
            return negativeText(context.getText(negativeRes));
        }

        public Builder negativeText(CharSequence message) {
            negativeText = message;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositiveCallback = callback;
            return this;
        }

        /** Empty input is always accepted here, as the app asks for. */
        public Builder input(CharSequence hint, CharSequence prefill, boolean allowEmptyInput, InputCallback callback) {
            inputHint = hint;
            inputPrefill = prefill;
            inputCallback = callback;
            return this;
        }

        public Builder inputType(int type) {
            inputType = type;
            return this;
        }

        /** Only the upper bound is kept: the field takes at most maxLength characters. */
        public Builder inputRange(int minLength, int maxLength) {
            inputMaxLength = maxLength;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
