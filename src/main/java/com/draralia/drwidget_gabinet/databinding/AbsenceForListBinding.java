/*
 * Binds the absence_for_list layout, a LinearLayout row with three TextViews and an inner
 * LinearLayout, to typed fields. inflate builds the view tree and hands it to bind, which looks up
 * each required child by id and either returns a binding holding them or throws naming the first
 * id not found.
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

public final class AbsenceForListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView absenceTimeFrom;

  @NonNull
  public final TextView absenceTimeTo;

  @NonNull
  public final TextView absenceTitle;

  @NonNull
  public final LinearLayout visitDetailsRow;

  private AbsenceForListBinding(@NonNull LinearLayout rootView, @NonNull TextView absenceTimeFrom,
      @NonNull TextView absenceTimeTo, @NonNull TextView absenceTitle,
      @NonNull LinearLayout visitDetailsRow) {
    this.rootView = rootView;
    this.absenceTimeFrom = absenceTimeFrom;
    this.absenceTimeTo = absenceTimeTo;
    this.absenceTitle = absenceTitle;
    this.visitDetailsRow = visitDetailsRow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root element's layout params are not resolved against a
   * container.
   */
  @NonNull
  public static AbsenceForListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AbsenceForListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view; the addView below does, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.absence_for_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AbsenceForListBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so after a break the id variable names the missing
    // view; lookups stop at the first miss.
    missingId: {
      id = R.id.absenceTimeFrom;
      TextView absenceTimeFrom = ViewBindings.findChildViewById(rootView, id);
      if (absenceTimeFrom == null) {
        break missingId;
      }

      id = R.id.absenceTimeTo;
      TextView absenceTimeTo = ViewBindings.findChildViewById(rootView, id);
      if (absenceTimeTo == null) {
        break missingId;
      }

      id = R.id.absenceTitle;
      TextView absenceTitle = ViewBindings.findChildViewById(rootView, id);
      if (absenceTitle == null) {
        break missingId;
      }

      id = R.id.visitDetailsRow;
      LinearLayout visitDetailsRow = ViewBindings.findChildViewById(rootView, id);
      if (visitDetailsRow == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, and a root of another type throws ClassCastException.
      return new AbsenceForListBinding((LinearLayout) rootView, absenceTimeFrom, absenceTimeTo,
          absenceTitle, visitDetailsRow);
    }
    // Reached only through a break; the numeric id is turned into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
