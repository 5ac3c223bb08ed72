/*
 * Builds and shows AlertDialogs for an activity. The titled variants inflate a layout the caller
 * supplies and fill it through createDialog. Buttons are wired either inline or through setButton,
 * which dismisses the dialog before calling the listener. Each dialog is then passed to show(), so
 * it comes back visible on a transparent window. Two further helpers give a stock notice dialog
 * and wrap a builder in a DialogFragment that closes itself when recreated without one.
 */
package com.weldanor.utils.user_interface.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.weldanor.utils.R;

/**
 * Dialogs on the caller's own layout: a title (hidden when empty), a text and one or two buttons,
 * found by the ids the caller gives. A button dismisses the dialog, then calls its listener if
 * any. The dialogs are returned already shown, on a transparent window so that only the layout's
 * own background shows.
 */
public class FragmentDialogUtil {

    /**
     * The button only dismisses the dialog.
     */
    public static AlertDialog showOneAnswerInfoDialogWithTitleAndBackground(Activity activity, String title, int titleViewId,
                                                                           String text, int textViewId, String buttonText, int buttonId,
                                                                           boolean cancelable, boolean dismissOnClick, int layoutId,
                                                                           boolean canceledOnTouchOutside) {
        // The layout is inflated with a null parent, so its root has no container to size against
        // and becomes the dialog's whole content.
        View view = activity.getLayoutInflater().inflate(layoutId, null);
        AlertDialog dialog = createDialog(activity, view, title, titleViewId, text, textViewId, cancelable);
        Button button = view.findViewById(buttonId);
        button.setText(buttonText);
        // Unlike setButton, this listener dismisses only when dismissOnClick is true; with false,
        // a tap leaves the dialog open and does nothing else.
        button.setOnClickListener(v -> {
            if (dismissOnClick) {
                dialog.dismiss();
            }
        });
        // This is set after createDialog's setCancelable, so a cancelable dialog can still ignore
        // outside taps: cancelable true with canceledOnTouchOutside false closes on the back key
        // only.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return show(dialog);
    }

    public static AlertDialog showOneAnswerInfoDialogWithTitleAndBackground(Activity activity, String title, int titleViewId,
                                                                           String text, int textViewId, String buttonText, int buttonId,
                                                                           View.OnClickListener onClick, boolean cancelable, int layoutId) {
        View view = activity.getLayoutInflater().inflate(layoutId, null);
        AlertDialog dialog = createDialog(activity, view, title, titleViewId, text, textViewId, cancelable);
        // There is one button, wired by setButton: a tap dismisses the dialog, then calls onClick
        // if it is not null.
        setButton(dialog, view, buttonId, buttonText, onClick);
        return show(dialog);
    }

    /**
     * noListener may be null: the no button then only dismisses.
     */
    public static AlertDialog showTwoAnswerInfoDialogWithTitleAndBackground(Activity activity, String title, int titleViewId,
                                                                           String text, int textViewId,
                                                                           String yesText, int yesButtonId, View.OnClickListener yesListener,
                                                                           String noText, int noButtonId, View.OnClickListener noListener,
                                                                           boolean cancelable, int layoutId, boolean canceledOnTouchOutside) {
        View view = activity.getLayoutInflater().inflate(layoutId, null);
        AlertDialog dialog = createDialog(activity, view, title, titleViewId, text, textViewId, cancelable);
        // Both buttons go through setButton, so each tap dismisses before its listener runs, and a
        // null yesListener, like a null noListener, just dismisses.
        setButton(dialog, view, yesButtonId, yesText, yesListener);
        setButton(dialog, view, noButtonId, noText, noListener);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return show(dialog);
    }

    /**
     * A plain dialog telling why a permission or service is needed; positive may be null.
     */
    public static AlertDialog showPermissionsInfoDialog(Activity activity, String message, DialogInterface.OnClickListener positive) {
        // Builder.show() creates and shows the dialog in one call; with a null positive listener
        // the OK button still closes the dialog.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.lookOut)
                .setMessage(message)
                .setPositiveButton(R.string.ok, positive)
                .show();
    }

    /**
     * The builder's dialog as a DialogFragment, so the fragment manager keeps it over the
     * activity's life.
     */
    public static DialogFragment convertAlertDialog(AlertDialog.Builder builder) {
        // The builder lives only in this field, not in the fragment's arguments, so a copy of the
        // fragment rebuilt from saved state has none.
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.builder = builder;
        return fragment;
    }

    public static class AlertDialogFragment extends DialogFragment {
        private AlertDialog.Builder builder;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Recreated by the system, it has no builder left: it closes.
            if (builder == null) {
                dismissAllowingStateLoss();
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Without a builder this falls back to DialogFragment's plain dialog, which onCreate
            // has already asked to dismiss.
            return builder != null ? builder.create() : super.onCreateDialog(savedInstanceState);
        }
    }

    private static AlertDialog createDialog(Activity activity, View view, String title, int titleViewId,
                                            String text, int textViewId, boolean cancelable) {
        // A layout missing titleViewId or textViewId makes findViewById return null, and the
        // following setText throws a NullPointerException.
        TextView titleView = view.findViewById(titleViewId);
        titleView.setText(title);
        // The text is set even for an empty title; only then is the view set to GONE, so it takes
        // no space in the layout.
        if (title == null || title.isEmpty()) {
            titleView.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(textViewId)).setText(text);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        // This flag covers the back key only; outside taps are set by the callers after this
        // returns.
        dialog.setCancelable(cancelable);
        return dialog;
    }

    private static void setButton(AlertDialog dialog, View view, int buttonId, String text, View.OnClickListener listener) {
        Button button = view.findViewById(buttonId);
        button.setText(text);
        // dismiss() runs before the listener, so any dialog or screen the listener opens appears
        // with this dialog already closed.
        button.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    private static AlertDialog show(AlertDialog dialog) {
        // The dialog is shown first and its background is cleared after; when getWindow() returns
        // null, the default background stays.
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }
}
