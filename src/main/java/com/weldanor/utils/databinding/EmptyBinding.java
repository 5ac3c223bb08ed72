/*
 * Wraps the root FrameLayout of layout empty so that callers can treat it like any other
 * ViewBinding. The constructor is private, so inflate is the only way to get one.
 */
package com.weldanor.utils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.weldanor.utils.R;

/**
 * The view binding of layout empty: a frame with nothing in it.
 */
public final class EmptyBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    private EmptyBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EmptyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false still lets the parent supply the root's layout params;
        // adding the view afterwards means that attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.empty, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // This cast holds only while the root of the layout is a FrameLayout.
        return new EmptyBinding((FrameLayout) root);
    }
}
