/*
 * Builds a dialog from one layout resource, with a title, an optional message and up to two
 * buttons. Builder only stores text, listeners and flags; create() reads them at that moment,
 * inflates the layout, wires the views and returns a new GameDialog on every call. Setters called
 * after create() therefore change only dialogs created later.
 */
package com.velvorix.support.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velvorix.support.R;

/**
 * Adds no behaviour to Dialog; Builder always uses the themed constructor.
 */
public class GameDialog extends Dialog {

    public GameDialog(Context context) {
        super(context);
    }

    public GameDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        /**
         * Used both to resolve resource ids in the int overloads and to get the inflater and theme
         * in create(), so the same Context drives text and views.
         */
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        /**
         * These three views are assigned during create() and overwritten by each later call, so
         * they refer only to the most recently created dialog.
         */
        private TextView tvMessage = null;
        /**
         * Applied to the message view only, and only when a message is set.
         */
        private int tvMessageGravity = Gravity.TOP | Gravity.LEFT;
        private Button btnNegative = null;
        private Button btnPositive = null;

        /**
         * Both flags default to false, so unless set the dialog is created with
         * setCancelable(false) and setCanceledOnTouchOutside(false).
         */
        private boolean isCancelable;
        private boolean isCanceledOnTouchOutside;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            // The resource is resolved at once; because both overloads write the same field,
            // whichever setMessage call comes last wins.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Store a custom content view for the Dialog; it is not added to the layout.
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            // Text and listener are stored together, but visibility in create() depends only on
            // the listener, so passing null here hides the button even when text is given.
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * set isCancelable
         */

        public void setCancelable(boolean flag) {
            // Unlike the other setters, this and setCanceledOnTouchOutside return void, so they
            // cannot be chained and must be separate statements.
            this.isCancelable = flag;
        }

        /**
         * set isCanceledOnTouchOutside
         */

        public void setCanceledOnTouchOutside(boolean flag) {
            this.isCanceledOnTouchOutside = flag;
        }

        /**
         * set gravity
         */
        public Builder setMessageLayoutGravity(int gravity) {
            this.tvMessageGravity = gravity;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public GameDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // instantiate the dialog with the custom Theme
            final GameDialog dialog = new GameDialog(context,
                    R.style.EglsTheme_Dialog);
            // Inflated with no parent, then attached with full width and wrapped height; the same
            // view is installed again by setContentView before the method returns.
            View layout = inflater.inflate(
                    R.layout.velvorix_support_dialog_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the title text
            TextView tvTitle = (TextView) layout.findViewById(R.id.title);
            // Set even when no title was given; a null title leaves the TextView empty.
            tvTitle.setText(title);
            // set the positive button
            btnPositive = (Button) layout.findViewById(R.id.positiveButton);
            // Without text the button keeps whatever label the layout gives it.
            if (null != positiveButtonText) {
                btnPositive.setText(positiveButtonText);
            }
            // A listener without text still shows the button with the layout's label. The wrapper
            // only forwards the dialog and BUTTON_POSITIVE and never dismisses, so a listener that
            // should close the dialog must call dismiss itself.
            if (null != positiveButtonClickListener) {
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        positiveButtonClickListener.onClick(dialog,
                                DialogInterface.BUTTON_POSITIVE);
                    }
                });
            } else {
                // if no confirm button just set the visibility to GONE
                btnPositive.setVisibility(View.GONE);
            }
            // set the negative button
            btnNegative = (Button) layout.findViewById(R.id.negativeButton);
            if (null != negativeButtonText) {
                btnNegative.setText(negativeButtonText);
            }
            // Same rules as the positive button, reporting BUTTON_NEGATIVE.
            if (null != negativeButtonClickListener) {
                btnNegative.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        negativeButtonClickListener.onClick(dialog,
                                DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            } else {
                // if no cancel button just set the visibility to GONE
                btnNegative.setVisibility(View.GONE);
            }

            // set the content message
            if (null != message) {
                // Looked up only when a message is set; otherwise the layout's default text stays
                // and tvMessage keeps its earlier value. ScrollingMovementMethod lets long text
                // scroll inside the view.
                tvMessage = (TextView) layout.findViewById(R.id.message);
                tvMessage.setMovementMethod(ScrollingMovementMethod
                        .getInstance());
                tvMessage.setGravity(tvMessageGravity);
                tvMessage.setText(message);
            }
            if (null != contentView) {
            }

            // The flags are copied at this point, so builder changes made after create() do not
            // reach the returned dialog.
            dialog.setCancelable(isCancelable);
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            dialog.setContentView(layout);
            // Not shown yet; the caller must call show().
            return dialog;
        }

    }

}
