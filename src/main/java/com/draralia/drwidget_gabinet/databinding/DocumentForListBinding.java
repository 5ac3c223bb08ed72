/*
 * Wraps the document_for_list row layout: a RelativeLayout root with two ImageViews and two
 * TextViews found by ID, plus documentBackground, which is the root itself. bind checks the
 * children in a fixed order and builds the holder only when all four are present. The first one
 * absent yields a NullPointerException naming its ID. inflate builds the tree from the layout and
 * always ends in bind.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class DocumentForListBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * The field name follows its layout ID exactly, including the leading capital letter.
     */
    @NonNull
    public final ImageView DocumentsDetailsButton;

    @NonNull
    public final ImageView docImage;

    @NonNull
    public final RelativeLayout documentBackground;

    @NonNull
    public final TextView documentNote;

    @NonNull
    public final TextView documentTitle;

    private DocumentForListBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView DocumentsDetailsButton, @NonNull ImageView docImage,
            @NonNull RelativeLayout documentBackground, @NonNull TextView documentNote,
            @NonNull TextView documentTitle) {
        this.rootView = rootView;
        this.DocumentsDetailsButton = DocumentsDetailsButton;
        this.docImage = docImage;
        this.documentBackground = documentBackground;
        this.documentNote = documentNote;
        this.documentTitle = documentTitle;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DocumentForListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DocumentForListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With false, the inflated RelativeLayout root is returned rather than the parent, which
        // is what bind casts later.
        View root = inflater.inflate(R.layout.document_for_list, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must not be null, or this call throws a
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DocumentForListBinding bind(@NonNull View rootView) {
        int id;
        // The order of lookups is DocumentsDetailsButton, docImage, documentNote, documentTitle.
        // For example, with both ImageViews present but documentNote absent, the break leaves id
        // equal to R.id.documentNote.
        missingId: {
            id = R.id.DocumentsDetailsButton;
            ImageView DocumentsDetailsButton = ViewBindings.findChildViewById(rootView, id);
            if (DocumentsDetailsButton == null) {
                break missingId;
            }
            id = R.id.docImage;
            ImageView docImage = ViewBindings.findChildViewById(rootView, id);
            if (docImage == null) {
                break missingId;
            }
            // No lookup happens here: the root is cast and reused, so documentBackground and
            // getRoot return the same object and id is not changed. A non-RelativeLayout root
            // throws a ClassCastException at this point, before the two TextView lookups run.
            RelativeLayout documentBackground = (RelativeLayout) rootView;
            id = R.id.documentNote;
            TextView documentNote = ViewBindings.findChildViewById(rootView, id);
            if (documentNote == null) {
                break missingId;
            }
            id = R.id.documentTitle;
            TextView documentTitle = ViewBindings.findChildViewById(rootView, id);
            if (documentTitle == null) {
                break missingId;
            }
            // rootView is cast again for the root field; this cast cannot fail after the cast to
            // documentBackground succeeded.
            return new DocumentForListBinding((RelativeLayout) rootView, DocumentsDetailsButton,
                    docImage, documentBackground, documentNote, documentTitle);
        }
        // The message carries the resource name of the first missing ID rather than its number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
