/*
 * Exposes eight child views of the visit_types_list layout as public final fields: two Buttons, a
 * LinearLayout, a ListView, a SwipeRefreshLayout and three plain Views. inflate builds the layout
 * and passes the root to bind. bind looks up each child by id inside a labelled block, then either
 * returns a fully populated binding or throws, naming the first id it could not find. The root
 * must be a RelativeLayout, because bind casts it.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class VisitTypesListBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button addType;

    @NonNull
    public final LinearLayout buttonLayoyut;

    @NonNull
    public final Button cancelAddTypes;

    /**
     * docsep, docsep2 and topSep are typed as plain View, so any view class in the layout
     * satisfies them. The other fields throw ClassCastException in bind if the layout uses an
     * unrelated class under their ids.
     */
    @NonNull
    public final View docsep;

    @NonNull
    public final View docsep2;

    @NonNull
    public final ListView listViewType;

    @NonNull
    public final SwipeRefreshLayout swipeContainerTypes;

    @NonNull
    public final View topSep;

    /**
     * Private so that bind is the only way to get an instance, which keeps every field non-null as
     * annotated.
     */
    private VisitTypesListBinding(@NonNull RelativeLayout rootView, @NonNull Button addType,
            @NonNull LinearLayout buttonLayoyut, @NonNull Button cancelAddTypes,
            @NonNull View docsep, @NonNull View docsep2, @NonNull ListView listViewType,
            @NonNull SwipeRefreshLayout swipeContainerTypes, @NonNull View topSep) {
        this.rootView = rootView;
        this.addType = addType;
        this.buttonLayoyut = buttonLayoyut;
        this.cancelAddTypes = cancelAddTypes;
        this.docsep = docsep;
        this.docsep2 = docsep2;
        this.listViewType = listViewType;
        this.swipeContainerTypes = swipeContainerTypes;
        this.topSep = topSep;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VisitTypesListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VisitTypesListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching and attaches by hand afterwards. A non-null parent only
        // supplies layout params unless attachToParent is true.
        View root = inflater.inflate(R.layout.visit_types_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VisitTypesListBinding bind(@NonNull View rootView) {
        // On the first missing child, id holds the resource id reported below.
        int id;
        // Each lookup sets id before searching, and a null result breaks out of the block,
        // skipping the constructor. The lookups run in ascending order of id name, so if both
        // listViewType and topSep were missing, the message would name listViewType.
        missingId: {
            id = R.id.addType;
            Button addType = ViewBindings.findChildViewById(rootView, id);
            if (addType == null) {
                break missingId;
            }

            id = R.id.buttonLayoyut;
            LinearLayout buttonLayoyut = ViewBindings.findChildViewById(rootView, id);
            if (buttonLayoyut == null) {
                break missingId;
            }

            id = R.id.cancelAddTypes;
            Button cancelAddTypes = ViewBindings.findChildViewById(rootView, id);
            if (cancelAddTypes == null) {
                break missingId;
            }

            id = R.id.docsep;
            View docsep = ViewBindings.findChildViewById(rootView, id);
            if (docsep == null) {
                break missingId;
            }

            id = R.id.docsep2;
            View docsep2 = ViewBindings.findChildViewById(rootView, id);
            if (docsep2 == null) {
                break missingId;
            }

            id = R.id.listViewType;
            ListView listViewType = ViewBindings.findChildViewById(rootView, id);
            if (listViewType == null) {
                break missingId;
            }

            id = R.id.swipeContainerTypes;
            SwipeRefreshLayout swipeContainerTypes = ViewBindings.findChildViewById(rootView, id);
            if (swipeContainerTypes == null) {
                break missingId;
            }

            id = R.id.topSep;
            View topSep = ViewBindings.findChildViewById(rootView, id);
            if (topSep == null) {
                break missingId;
            }

            // Reached only after all eight lookups succeed. The cast throws ClassCastException if
            // the root is not a RelativeLayout.
            return new VisitTypesListBinding((RelativeLayout) rootView, addType, buttonLayoyut,
                    cancelAddTypes, docsep, docsep2, listViewType, swipeContainerTypes, topSep);
        }
        // getResourceName turns the saved int id into a name of the form package:id/entry, so the
        // message names the missing view rather than a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
