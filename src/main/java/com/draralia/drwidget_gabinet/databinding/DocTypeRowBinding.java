/*
 * Wraps the single-view doc_type_row layout, whose root is itself the TextView exposed as
 * docTypeName, so rootView and docTypeName are the same object. Both inflate methods end in bind,
 * which looks up no children and only casts the view it is given.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.draralia.drwidget_gabinet.R;

public final class DocTypeRowBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView docTypeName;

    private DocTypeRowBinding(@NonNull TextView rootView, @NonNull TextView docTypeName) {
        this.rootView = rootView;
        this.docTypeName = docTypeName;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static DocTypeRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DocTypeRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With false, the returned view is the row itself; passing attachToParent true requires a
        // non-null parent.
        View root = inflater.inflate(R.layout.doc_type_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DocTypeRowBinding bind(@NonNull View rootView) {
        // With no child lookups, this null check is the only explicit validation. A root that is
        // not a TextView fails instead with a ClassCastException at the cast below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        TextView docTypeName = (TextView) rootView;

        return new DocTypeRowBinding((TextView) rootView, docTypeName);
    }
}
