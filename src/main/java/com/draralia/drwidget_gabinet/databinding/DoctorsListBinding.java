/*
 * Wraps the doctors_list layout, a LinearLayout root with a ListView and a SwipeRefreshLayout,
 * both required. inflate creates the tree and passes its root to bind. bind looks up
 * listViewDoctors and then swipeContainerDoctors, and builds the holder only if both are found.
 * The first missing child stops the lookup and throws a NullPointerException naming that ID.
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

public final class DoctorsListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ListView listViewDoctors;

    @NonNull
    public final SwipeRefreshLayout swipeContainerDoctors;

    private DoctorsListBinding(@NonNull LinearLayout rootView, @NonNull ListView listViewDoctors,
            @NonNull SwipeRefreshLayout swipeContainerDoctors) {
        this.rootView = rootView;
        this.listViewDoctors = listViewDoctors;
        this.swipeContainerDoctors = swipeContainerDoctors;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DoctorsListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DoctorsListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Not attaching here means inflate returns the layout root, not the parent, so bind sees
        // the LinearLayout. parent still provides layout parameters when it is given.
        View root = inflater.inflate(R.layout.doctors_list, parent, false);
        if (attachToParent) {
            // This reaches addView only when attachToParent is true; a null parent at that point
            // throws a NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DoctorsListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // id is updated before each lookup. If listViewDoctors is found but
            // swipeContainerDoctors is not, id equals R.id.swipeContainerDoctors at the break and
            // the message names it.
            id = R.id.listViewDoctors;
            ListView listViewDoctors = ViewBindings.findChildViewById(rootView, id);
            if (listViewDoctors == null) {
                break missingId;
            }
            id = R.id.swipeContainerDoctors;
            SwipeRefreshLayout swipeContainerDoctors = ViewBindings.findChildViewById(rootView, id);
            if (swipeContainerDoctors == null) {
                break missingId;
            }
            // The root is cast to LinearLayout only after both lookups succeed; another root type
            // throws a ClassCastException.
            return new DoctorsListBinding((LinearLayout) rootView, listViewDoctors,
                    swipeContainerDoctors);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
