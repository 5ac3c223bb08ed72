/*
 * Wraps the doc_types_list layout, a LinearLayout root with a ListView and a SwipeRefreshLayout,
 * both required. inflate builds the tree and hands its root to bind. bind looks up the two
 * children in order, listViewTypes first, and constructs the holder only if both exist. The first
 * missing one ends the lookup with a NullPointerException naming its ID, and the root must be a
 * LinearLayout for the final cast to succeed.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class DocTypesListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ListView listViewTypes;

    @NonNull
    public final SwipeRefreshLayout swipeContainerTypes;

    private DocTypesListBinding(@NonNull LinearLayout rootView, @NonNull ListView listViewTypes,
            @NonNull SwipeRefreshLayout swipeContainerTypes) {
        this.rootView = rootView;
        this.listViewTypes = listViewTypes;
        this.swipeContainerTypes = swipeContainerTypes;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DocTypesListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DocTypesListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching returns the layout root itself, not the parent, so bind
        // receives the LinearLayout it expects.
        View root = inflater.inflate(R.layout.doc_types_list, parent, false);
        if (attachToParent) {
            // parent is nullable in the signature, but this branch needs it non-null; otherwise
            // addView throws a NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DocTypesListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The lookup order decides which ID is reported when several are missing: if both are
            // absent, only listViewTypes is named and swipeContainerTypes is never looked up.
            id = R.id.listViewTypes;
            ListView listViewTypes = ViewBindings.findChildViewById(rootView, id);
            if (listViewTypes == null) {
                break missingId;
            }
            id = R.id.swipeContainerTypes;
            SwipeRefreshLayout swipeContainerTypes = ViewBindings.findChildViewById(rootView, id);
            if (swipeContainerTypes == null) {
                break missingId;
            }
            // A non-LinearLayout root throws a ClassCastException here, after both children were
            // found.
            return new DocTypesListBinding((LinearLayout) rootView, listViewTypes, swipeContainerTypes);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
