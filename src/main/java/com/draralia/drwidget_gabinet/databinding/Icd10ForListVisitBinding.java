/*
 * Binds one row of the icd10_for_list_visit layout: a LinearLayout root with a TextView, a Spinner
 * and an ImageButton. The inflate methods create the tree and call bind. bind finds the three
 * children by id and throws a NullPointerException naming the first one missing; otherwise it
 * stores them through the private constructor, and getRoot returns the root.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class Icd10ForListVisitBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView icd10CodeAndDescr;

  /**
   * A Spinner, so the layout element with this id must be a Spinner or subclass, or bind throws
   * ClassCastException.
   */
  @NonNull
  public final Spinner icd10state;

  /**
   * An ImageButton under this exact id, kosz, which bind searches for as written.
   */
  @NonNull
  public final ImageButton kosz;

  private Icd10ForListVisitBinding(@NonNull LinearLayout rootView,
      @NonNull TextView icd10CodeAndDescr, @NonNull Spinner icd10state, @NonNull ImageButton kosz) {
    this.rootView = rootView;
    this.icd10CodeAndDescr = icd10CodeAndDescr;
    this.icd10state = icd10state;
    this.kosz = kosz;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Icd10ForListVisitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Icd10ForListVisitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to the inflater keeps the returned view as the layout root, which bind needs.
    // When attachToParent is true, the root is added to parent afterwards, so parent must not be
    // null.
    View root = inflater.inflate(R.layout.icd10_for_list_visit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Icd10ForListVisitBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in order icd10CodeAndDescr, icd10state, kosz, and the first null result breaks
    // out with id set to that view's id.
    missingId: {
      id = R.id.icd10CodeAndDescr;
      TextView icd10CodeAndDescr = ViewBindings.findChildViewById(rootView, id);
      if (icd10CodeAndDescr == null) {
        break missingId;
      }

      id = R.id.icd10state;
      Spinner icd10state = ViewBindings.findChildViewById(rootView, id);
      if (icd10state == null) {
        break missingId;
      }

      id = R.id.kosz;
      ImageButton kosz = ViewBindings.findChildViewById(rootView, id);
      if (kosz == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed. The root must be a LinearLayout for this cast
      // to pass.
      return new Icd10ForListVisitBinding((LinearLayout) rootView, icd10CodeAndDescr, icd10state,
          kosz);
    }
    // For example, if icd10state is absent, the first lookup passes, the second breaks, and the
    // message ends with the full name of R.id.icd10state.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
