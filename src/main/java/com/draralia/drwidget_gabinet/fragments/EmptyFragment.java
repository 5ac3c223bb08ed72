/*
 * Inflates the shared library's empty layout and returns its root as the fragment's view, with no
 * state, listeners or data of its own.
 */
package com.draralia.drwidget_gabinet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.weldanor.utils.user_interface.fragments.BaseFragment;

public class EmptyFragment extends BaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        com.weldanor.utils.databinding.EmptyBinding binding;

        // With attachToRoot set to false, the fragment manager adds the view to the container
        // itself.
        binding = com.weldanor.utils.databinding.EmptyBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        return view;
    }
}
