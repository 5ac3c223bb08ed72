/*
 * Wraps the doc_types_for_list layout, a RelativeLayout root that holds one required TextView,
 * typeName. Both inflate methods build the view tree and pass its root to bind. bind finds
 * typeName by ID and builds the holder. If that view is absent, bind throws a NullPointerException
 * that names the missing ID.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class DocTypesForListBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView typeName;

    private DocTypesForListBinding(@NonNull RelativeLayout rootView, @NonNull TextView typeName) {
        this.rootView = rootView;
        this.typeName = typeName;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DocTypesForListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DocTypesForListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the layout's own root as the return value, while a non-null parent still
        // supplies layout parameters. A true flag with a null parent fails at addView.
        View root = inflater.inflate(R.layout.doc_types_for_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DocTypesForListBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets a failed lookup skip the constructor and fall through to the
        // shared error path, with id still set to the missing ID.
        missingId: {
            id = R.id.typeName;
            TextView typeName = ViewBindings.findChildViewById(rootView, id);
            if (typeName == null) {
                break missingId;
            }
            // The root must be a RelativeLayout, or this cast throws a ClassCastException even
            // when typeName was found.
            return new DocTypesForListBinding((RelativeLayout) rootView, typeName);
        }
        // The numeric ID is converted to its resource name, so the message reads as the ID text
        // rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
