/*
 * Exposes the visit_types_for_list layout as a binding: its RelativeLayout root, reused as
 * noteBackground, and the typeNameBox CheckBox found inside it. Both inflate overloads build the
 * layout and hand the root to bind, which can also be called on a view the caller already has.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class VisitTypesForListBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout noteBackground;

    @NonNull
    public final CheckBox typeNameBox;

    private VisitTypesForListBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout noteBackground, @NonNull CheckBox typeNameBox) {
        this.rootView = rootView;
        this.noteBackground = noteBackground;
        this.typeNameBox = typeNameBox;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VisitTypesForListBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the inflated root gets no layout params from any container and is
        // not attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VisitTypesForListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches the root by itself. Attaching is done by hand below, so calling
        // with attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.visit_types_for_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VisitTypesForListBinding bind(@NonNull View rootView) {
        // The root view itself serves as the note background.
        RelativeLayout noteBackground = (RelativeLayout) rootView;

        // findChildViewById searches the root's children and their subtrees, never the root
        // itself. If the id belongs to a view that is not a CheckBox, this assignment throws
        // ClassCastException before the null check is reached.
        CheckBox typeNameBox = ViewBindings.findChildViewById(rootView, R.id.typeNameBox);
        if (typeNameBox == null) {
            String missingId = rootView.getResources().getResourceName(R.id.typeNameBox);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new VisitTypesForListBinding((RelativeLayout) rootView, noteBackground, typeNameBox);
    }
}
