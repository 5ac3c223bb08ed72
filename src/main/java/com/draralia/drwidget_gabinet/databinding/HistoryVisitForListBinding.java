/*
 * Wraps one row of the history_visit_for_list layout with typed references to its nine public view
 * fields, built either by the inflate methods or by bind on an existing tree. bind looks each view
 * up by id in a fixed order and throws a NullPointerException naming the first id it cannot find.
 * On success the private constructor stores every reference, and getRoot hands back the outer
 * RelativeLayout.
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

public final class HistoryVisitForListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found by a child lookup, which never matches rootView itself, so this is a different view from
   * the root even though both are RelativeLayouts.
   */
  @NonNull
  public final RelativeLayout background;

  @NonNull
  public final RelativeLayout dataL;

  @NonNull
  public final TextView doctorName;

  @NonNull
  public final TextView officeField;

  /**
   * The layout element with this id must be an ImageView or subclass, or the typed assignment in
   * bind throws ClassCastException.
   */
  @NonNull
  public final ImageView recipeVisitIcon;

  @NonNull
  public final TextView visitDate;

  /**
   * Same object as rootView: bind assigns the root to it without a lookup, so it can never be
   * reported missing.
   */
  @NonNull
  public final RelativeLayout visitDetailsRow;

  @NonNull
  public final View visitStatePasek;

  @NonNull
  public final TextView visitTimeFrom;

  private HistoryVisitForListBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout background, @NonNull RelativeLayout dataL,
      @NonNull TextView doctorName, @NonNull TextView officeField,
      @NonNull ImageView recipeVisitIcon, @NonNull TextView visitDate,
      @NonNull RelativeLayout visitDetailsRow, @NonNull View visitStatePasek,
      @NonNull TextView visitTimeFrom) {
    this.rootView = rootView;
    this.background = background;
    this.dataL = dataL;
    this.doctorName = doctorName;
    this.officeField = officeField;
    this.recipeVisitIcon = recipeVisitIcon;
    this.visitDate = visitDate;
    this.visitDetailsRow = visitDetailsRow;
    this.visitStatePasek = visitStatePasek;
    this.visitTimeFrom = visitTimeFrom;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryVisitForListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is given parent only for layout parameters. The root is added afterwards when
   * attachToParent is true, which then requires a non-null parent.
   */
  @NonNull
  public static HistoryVisitForListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.history_visit_for_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryVisitForListBinding bind(@NonNull View rootView) {
    int id;
    // A break from this labeled block skips the return and leaves id holding the id whose lookup
    // came back null; checks stop at the first miss.
    missingId: {
      id = R.id.background;
      RelativeLayout background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.dataL;
      RelativeLayout dataL = ViewBindings.findChildViewById(rootView, id);
      if (dataL == null) {
        break missingId;
      }

      id = R.id.doctorName;
      TextView doctorName = ViewBindings.findChildViewById(rootView, id);
      if (doctorName == null) {
        break missingId;
      }

      id = R.id.officeField;
      TextView officeField = ViewBindings.findChildViewById(rootView, id);
      if (officeField == null) {
        break missingId;
      }

      id = R.id.recipeVisitIcon;
      ImageView recipeVisitIcon = ViewBindings.findChildViewById(rootView, id);
      if (recipeVisitIcon == null) {
        break missingId;
      }

      id = R.id.visitDate;
      TextView visitDate = ViewBindings.findChildViewById(rootView, id);
      if (visitDate == null) {
        break missingId;
      }

      // The root cast comes after six lookups, so a missing child among those is reported before a
      // root of the wrong type.
      RelativeLayout visitDetailsRow = (RelativeLayout) rootView;

      id = R.id.visitStatePasek;
      View visitStatePasek = ViewBindings.findChildViewById(rootView, id);
      if (visitStatePasek == null) {
        break missingId;
      }

      id = R.id.visitTimeFrom;
      TextView visitTimeFrom = ViewBindings.findChildViewById(rootView, id);
      if (visitTimeFrom == null) {
        break missingId;
      }

      return new HistoryVisitForListBinding((RelativeLayout) rootView, background, dataL, doctorName,
          officeField, recipeVisitIcon, visitDate, visitDetailsRow, visitStatePasek, visitTimeFrom);
    }
    // For example, if visitStatePasek is missing, id still equals R.id.visitStatePasek, and the
    // exception message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
