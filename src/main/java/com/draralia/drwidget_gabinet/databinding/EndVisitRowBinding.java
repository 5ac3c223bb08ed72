/*
 * Binds the end_visit_row layout, which holds one ImageView and one TextView under a
 * RelativeLayout root. Both inflate overloads route the root through bind, which requires both
 * children and throws a NullPointerException naming the first one it can't find.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class EndVisitRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView warningIco;

  @NonNull
  public final TextView warningText;

  private EndVisitRowBinding(@NonNull RelativeLayout rootView, @NonNull ImageView warningIco,
      @NonNull TextView warningText) {
    this.rootView = rootView;
    this.warningIco = warningIco;
    this.warningText = warningText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EndVisitRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EndVisitRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it only lends layout params here; it is attached separately below so
    // that the value passed to bind is the row root, not the parent.
    View root = inflater.inflate(R.layout.end_visit_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EndVisitRowBinding bind(@NonNull View rootView) {
    int id;
    // warningIco is checked before warningText, so if both are missing the message names
    // warningIco.
    missingId: {
      id = R.id.warningIco;
      ImageView warningIco = ViewBindings.findChildViewById(rootView, id);
      if (warningIco == null) {
        break missingId;
      }

      id = R.id.warningText;
      TextView warningText = ViewBindings.findChildViewById(rootView, id);
      if (warningText == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so the row layout's top element must be of that type
      // or this line throws a ClassCastException.
      return new EndVisitRowBinding((RelativeLayout) rootView, warningIco, warningText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
