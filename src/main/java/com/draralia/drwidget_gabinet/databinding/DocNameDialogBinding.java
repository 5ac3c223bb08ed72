/*
 * Wraps the doc_name_dialog layout as a typed holder for its RelativeLayout root and six required
 * child views. Callers either inflate the layout with one of the two inflate methods or pass an
 * already inflated view to bind. Both paths end in bind, which looks up each child by ID and
 * builds the holder only if all six are present. If a child is missing, the lookup stops and a
 * NullPointerException names that ID, so this class and the layout must keep the same set of IDs.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class DocNameDialogBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button acceptButton;

    @NonNull
    public final LinearLayout buttonPanel;

    @NonNull
    public final EditText dialogText;

    @NonNull
    public final TextView dialogTitle;

    @NonNull
    public final TextView longText;

    @NonNull
    public final Button noButton;

    private DocNameDialogBinding(@NonNull RelativeLayout rootView, @NonNull Button acceptButton,
            @NonNull LinearLayout buttonPanel, @NonNull EditText dialogText,
            @NonNull TextView dialogTitle, @NonNull TextView longText, @NonNull Button noButton) {
        this.rootView = rootView;
        this.acceptButton = acceptButton;
        this.buttonPanel = buttonPanel;
        this.dialogText = dialogText;
        this.dialogTitle = dialogTitle;
        this.longText = longText;
        this.noButton = noButton;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DocNameDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DocNameDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false returns the layout's own root rather than the
        // parent, while parent still supplies the layout parameters. Attaching is done by hand
        // below.
        View root = inflater.inflate(R.layout.doc_name_dialog, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null, or addView throws a
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DocNameDialogBinding bind(@NonNull View rootView) {
        // id always holds the ID of the lookup in progress, so after a break it names the first
        // missing child in lookup order. For example, if acceptButton and buttonPanel are found
        // but dialogText is not, id equals R.id.dialogText and the message names it.
        int id;
        missingId: {
            id = R.id.acceptButton;
            Button acceptButton = ViewBindings.findChildViewById(rootView, id);
            if (acceptButton == null) {
                break missingId;
            }
            id = R.id.buttonPanel;
            LinearLayout buttonPanel = ViewBindings.findChildViewById(rootView, id);
            if (buttonPanel == null) {
                break missingId;
            }
            id = R.id.dialogText;
            EditText dialogText = ViewBindings.findChildViewById(rootView, id);
            if (dialogText == null) {
                break missingId;
            }
            // The lookup uses the layout ID dialog_title; the field name dialogTitle does not have
            // to match it.
            id = R.id.dialog_title;
            TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
            if (dialogTitle == null) {
                break missingId;
            }
            id = R.id.longText;
            TextView longText = ViewBindings.findChildViewById(rootView, id);
            if (longText == null) {
                break missingId;
            }
            id = R.id.noButton;
            Button noButton = ViewBindings.findChildViewById(rootView, id);
            if (noButton == null) {
                break missingId;
            }
            // The cast assumes the layout root is a RelativeLayout; any other root type throws a
            // ClassCastException here.
            return new DocNameDialogBinding((RelativeLayout) rootView, acceptButton, buttonPanel,
                    dialogText, dialogTitle, longText, noButton);
        }
        // getResourceName turns the numeric ID into its package:type/entry name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
