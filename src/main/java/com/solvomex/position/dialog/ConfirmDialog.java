/*
 * Wraps a single AlertDialog put together by the nested builder. The builder collects the texts,
 * the color and the listener; create() builds the AlertDialog once and caches it; show(boolean)
 * sets cancelability, shows the dialog and tints the confirm button. Setters that change the
 * buttons (cancel text, single button) drop the cache so the next create() rebuilds. The listener
 * is read at click time and the color at show time, so neither needs a rebuild. Presses go to
 * onConfirm or onCancel, and the dialog then closes through AlertDialog's default button handling.
 */
package com.solvomex.position.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * Title, message and one or two buttons on a plain AlertDialog. Built through ConfirmDialogBuilder.
 */
public class ConfirmDialog {

    /**
     * Built by the builder's create() and exposed as a plain Dialog through getDialog().
     */
    private final AlertDialog dialog;

    /**
     * Private, so instances come only from ConfirmDialogBuilder.create().
     */
    private ConfirmDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * onCancel is called only from the negative button, never when back or an outside touch closes
     * the dialog.
     */
    public interface ActionListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Does nothing on either button; subclasses override what they need.
     */
    public static class ConfirmListener implements ActionListener {
        @Override
        public void onConfirm() {
        }

        @Override
        public void onCancel() {
        }
    }

    public static class ConfirmDialogBuilder {
        private final Context context;
        private final String title;
        private final String message;
        private final String confirmText;
        /**
         * Default label of the negative button. It is ignored once setSingleButton() has been
         * called.
         */
        private String cancelText = "取消";
        private boolean singleButton;
        /**
         * Null keeps the platform's default color for the confirm button.
         */
        private Integer confirmColor;
        private ActionListener listener;
        /**
         * Cache of the last create(). It is reset by the setters that change the set of buttons or
         * their labels.
         */
        private ConfirmDialog confirmDialog;

        public ConfirmDialogBuilder(Context context, String title, String message, String confirmText) {
            this.context = context;
            this.title = title;
            this.message = message;
            this.confirmText = confirmText;
        }

        /**
         * Clearing the cache makes the next create() rebuild with the new label. A dialog created
         * earlier keeps its old label.
         */
        public ConfirmDialogBuilder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            confirmDialog = null;
            return this;
        }

        /**
         * The listener is read when a button is pressed, so it may be set after create().
         */
        public ConfirmDialogBuilder setListener(ActionListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Applied in show() after the dialog is displayed, so no rebuild is needed. create() alone
         * never applies the color.
         */
        public ConfirmDialogBuilder setConfirmColor(int color) {
            this.confirmColor = color;
            return this;
        }

        /**
         * Only the confirm button is shown, whatever cancel text was set.
         */
        public ConfirmDialogBuilder setSingleButton() {
            this.singleButton = true;
            confirmDialog = null;
            return this;
        }

        /**
         * Returns the cached dialog when there is one, so repeated calls and show() all share one
         * AlertDialog and its state.
         */
        public ConfirmDialog create() {
            if (confirmDialog != null) {
                return confirmDialog;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onConfirm();
                            }
                        }
                    });
            // Without a negative button, show(true) still lets back or an outside touch close the
            // dialog, and onCancel is not called then.
            if (!singleButton) {
                builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });
            }
            // Cached until a button-changing setter clears it.
            confirmDialog = new ConfirmDialog(builder.create());
            return confirmDialog;
        }

        /**
         * Shows the dialog; cancelable also lets back and a touch outside close it. Nothing is shown
         * on a finishing Activity.
         */
        public ConfirmDialog show(boolean cancelable) {
            ConfirmDialog result = create();
            AlertDialog dialog = result.dialog;
            // Set on every show, so the same cached dialog can be shown once as cancelable and
            // later as not cancelable.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            // A non-Activity context skips this check and is always shown. The finishing case
            // returns the built dialog without showing it.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return result;
            }
            // The buttons exist only after show(), so the color is applied here. The null check
            // guards a missing button.
            dialog.show();
            if (confirmColor != null) {
                Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (positive != null) {
                    positive.setTextColor(confirmColor);
                }
            }
            return result;
        }
    }
}
