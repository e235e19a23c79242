// Stand-in for the material-dialogs library (com.afollestad.materialdialogs), whose served line with
// this Builder API is built on the pre-androidx support library: only the members that
// AddPlaylistDialog and CreatePlaylistDialog call, with views built in code (no layout resources).
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A dialog with an optional title, an optional list of items, an optional text field and
 * optional positive and negative buttons, from top to bottom.
 *
 * A tapped item calls ListCallback.onSelection and leaves the dialog open (the callback dismisses
 * it). The positive button calls InputCallback.onInput with the field's text and then dismisses;
 * when empty input is not allowed it is disabled while the field is empty. The negative button
 * dismisses.
 */
public class MaterialDialog extends Dialog {

    private static final int BACKGROUND = Color.parseColor("#212121");
    private static final int ACCENT = Color.parseColor("#FF4081");

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    private EditText inputEditText;

    protected MaterialDialog(final Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = builder.context;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The dialog has a fixed dark background and white text in this stub, unlike the library,
        // which takes the dialog's colours from its theme.
        root.setBackgroundColor(BACKGROUND);
        int padding = dp(context, 24);
        root.setPadding(padding, padding, padding, dp(context, 8));

        if (builder.title != null) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextColor(Color.WHITE);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            title.setPadding(0, 0, 0, dp(context, 16));
            root.addView(title);
        }

        if (builder.items != null && builder.items.length > 0) {
            // Rows sit in a plain LinearLayout, so every row exists as soon as the dialog is
            // built; the scroll view keeps long lists inside the screen.
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < builder.items.length; i++) {
                final int position = i;
                final CharSequence text = builder.items[i];
                TextView row = new TextView(context);
                row.setText(text);
                row.setTextColor(Color.WHITE);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setMinHeight(dp(context, 48));
                row.setClickable(true);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tapped item only calls the callback here and leaves the dialog open,
                        // unlike the library, whose default auto-dismiss closes the dialog when an
                        // item is chosen.
                        if (builder.listCallback != null) {
                            builder.listCallback.onSelection(MaterialDialog.this, v, position, text);
                        }
                    }
                });
                list.addView(row, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(list);
            root.addView(scrollView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        if (builder.inputCallback != null) {
            inputEditText = new EditText(context);
            inputEditText.setHint(builder.inputHint);
            inputEditText.setText(builder.inputPrefill);
            inputEditText.setTextColor(Color.WHITE);
            inputEditText.setHintTextColor(Color.GRAY);
            inputEditText.setSingleLine(true);
            root.addView(inputEditText, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (builder.positiveText != null || builder.negativeText != null) {
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setGravity(Gravity.END);

            if (builder.negativeText != null) {
                Button negative = actionButton(context, builder.negativeText);
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                buttons.addView(negative);
            }

            if (builder.positiveText != null) {
                final Button positive = actionButton(context, builder.positiveText);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (builder.inputCallback != null && inputEditText != null) {
                            builder.inputCallback.onInput(MaterialDialog.this, inputEditText.getText());
                        }
                        dismiss();
                    }
                });
                if (inputEditText != null && !builder.allowEmptyInput) {
                    positive.setEnabled(inputEditText.length() > 0);
                    inputEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            positive.setEnabled(s.length() > 0);
                        }
                    });
                }
                buttons.addView(positive);
            }

            root.addView(buttons, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        setContentView(root);
    }

    private static Button actionButton(Context context, CharSequence text) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(ACCENT);
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

    private static int dp(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static class Builder {
        protected final Context context;
        protected CharSequence title;
        protected CharSequence[] items;
        protected ListCallback listCallback;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected CharSequence inputHint;
        protected CharSequence inputPrefill;
        protected boolean allowEmptyInput = true;
        protected InputCallback inputCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            this.title = context.getText(titleRes);
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.listCallback = callback;
            return this;
        }

        public Builder positiveText(int positiveRes) {
            this.positiveText = context.getText(positiveRes);
            return this;
        }

        public Builder negativeText(int negativeRes) {
            this.negativeText = context.getText(negativeRes);
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, boolean allowEmptyInput, InputCallback callback) {
            this.inputHint = hint;
            this.inputPrefill = prefill;
            this.allowEmptyInput = allowEmptyInput;
            this.inputCallback = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
