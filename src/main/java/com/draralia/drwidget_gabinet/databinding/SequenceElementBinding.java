/*
 * Gives the sequence_element layout, whose root is a single TextView, typed access to that view.
 * inflate creates it and bind wraps it without any id lookup. As a result, getRoot and seqElement
 * return the same TextView.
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

public final class SequenceElementBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * The same object as rootView, cast from the root rather than found by id.
   */
  @NonNull
  public final TextView seqElement;

  private SequenceElementBinding(@NonNull TextView rootView, @NonNull TextView seqElement) {
    this.rootView = rootView;
    this.seqElement = seqElement;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SequenceElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SequenceElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sequence_element, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SequenceElementBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not checked at run time, so this explicit check turns a null
    // argument into a NullPointerException named rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView fails here with a ClassCastException; no missing-view message
    // exists in this binding because nothing is looked up.
    TextView seqElement = (TextView) rootView;

    return new SequenceElementBinding((TextView) rootView, seqElement);
  }
}
