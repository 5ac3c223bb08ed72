/*
 * Wraps the doctor_for_list layout, a LinearLayout root with two required TextViews, doctorName
 * and doctorTitle. bind looks up only those two by ID. officeBackground is not looked up; it is
 * set to the root view itself, so it and getRoot return the same LinearLayout. inflate creates the
 * tree and passes its root to bind, and a missing TextView raises a NullPointerException naming
 * its ID.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class DoctorForListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView doctorName;

    @NonNull
    public final TextView doctorTitle;

    /**
     * This is the same object as rootView, so any change made through it applies to the whole row.
     */
    @NonNull
    public final LinearLayout officeBackground;

    private DoctorForListBinding(@NonNull LinearLayout rootView, @NonNull TextView doctorName,
            @NonNull TextView doctorTitle, @NonNull LinearLayout officeBackground) {
        this.rootView = rootView;
        this.doctorName = doctorName;
        this.doctorTitle = doctorTitle;
        this.officeBackground = officeBackground;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DoctorForListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DoctorForListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false returns the inflated LinearLayout root rather than the parent. A true attach flag
        // needs a non-null parent for addView.
        View root = inflater.inflate(R.layout.doctor_for_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DoctorForListBinding bind(@NonNull View rootView) {
        int id;
        // Only doctorName and doctorTitle can trigger the break, so the error message can name
        // only one of these two IDs.
        missingId: {
            id = R.id.doctorName;
            TextView doctorName = ViewBindings.findChildViewById(rootView, id);
            if (doctorName == null) {
                break missingId;
            }
            id = R.id.doctorTitle;
            TextView doctorTitle = ViewBindings.findChildViewById(rootView, id);
            if (doctorTitle == null) {
                break missingId;
            }
            // The root is passed twice, once as rootView and once as officeBackground. A root that
            // is not a LinearLayout throws a ClassCastException here.
            return new DoctorForListBinding((LinearLayout) rootView, doctorName, doctorTitle,
                    (LinearLayout) rootView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
