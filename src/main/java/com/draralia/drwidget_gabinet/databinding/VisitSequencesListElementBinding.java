/*
 * Wraps the visit_sequences_list_element layout, a LinearLayout root with one required TextView
 * seqTV, using the same inflate-then-bind path as the larger bindings but with a single inline
 * check in place of a labelled block.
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

public final class VisitSequencesListElementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView seqTV;

  private VisitSequencesListElementBinding(@NonNull LinearLayout rootView,
      @NonNull TextView seqTV) {
    this.rootView = rootView;
    this.seqTV = seqTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VisitSequencesListElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VisitSequencesListElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.visit_sequences_list_element, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VisitSequencesListElementBinding bind(@NonNull View rootView) {
    // Returns null when no descendant of rootView has this id, which leads to the exception
    // carrying the id's full resource name.
    TextView seqTV = ViewBindings.findChildViewById(rootView, R.id.seqTV);
    if (seqTV == null) {
      String missingId = rootView.getResources().getResourceName(R.id.seqTV);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast to LinearLayout throws ClassCastException for any other root class; it runs after
    // the seqTV check, so a missing seqTV is reported first.
    return new VisitSequencesListElementBinding((LinearLayout) rootView, seqTV);
  }
}
