/*
 * Holds typed references to the 12 child views of the visit_for_list layout, whose root is a
 * LinearLayout. inflate builds the tree from the layout resource and passes it to bind, which
 * looks up each child by id in field order. bind either returns a binding with every field set or
 * throws a NullPointerException naming the first id it could not find. Instances keep no state
 * beyond these final references.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

/**
 * Final, with a private constructor, so bind is the only source of instances; getRoot exposes the
 * LinearLayout root.
 */
public final class VisitForListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView doctor;

  /**
   * fake and visitStatusPasek are plain View fields, so any view class under those ids is accepted
   * and only View methods are reachable without a cast.
   */
  @NonNull
  public final View fake;

  @NonNull
  public final ImageView recipeVisit;

  @NonNull
  public final LinearLayout typesLayout;

  @NonNull
  public final RelativeLayout visitDetailsRow;

  @NonNull
  public final TextView visitOffice;

  @NonNull
  public final TextView visitPatientPesel;

  @NonNull
  public final TextView visitPatientSurnameAndName;

  @NonNull
  public final View visitStatusPasek;

  @NonNull
  public final TextView visitTimeFrom;

  @NonNull
  public final TextView visitTimeMyslnik;

  @NonNull
  public final TextView visitTimeTo;

  /**
   * Called only from bind, with all 12 children already checked; arguments must follow this order,
   * since many parameters are TextViews and a swap would still compile.
   */
  private VisitForListBinding(@NonNull LinearLayout rootView, @NonNull TextView doctor,
      @NonNull View fake, @NonNull ImageView recipeVisit, @NonNull LinearLayout typesLayout,
      @NonNull RelativeLayout visitDetailsRow, @NonNull TextView visitOffice,
      @NonNull TextView visitPatientPesel, @NonNull TextView visitPatientSurnameAndName,
      @NonNull View visitStatusPasek, @NonNull TextView visitTimeFrom,
      @NonNull TextView visitTimeMyslnik, @NonNull TextView visitTimeTo) {
    this.rootView = rootView;
    this.doctor = doctor;
    this.fake = fake;
    this.recipeVisit = recipeVisit;
    this.typesLayout = typesLayout;
    this.visitDetailsRow = visitDetailsRow;
    this.visitOffice = visitOffice;
    this.visitPatientPesel = visitPatientPesel;
    this.visitPatientSurnameAndName = visitPatientSurnameAndName;
    this.visitStatusPasek = visitStatusPasek;
    this.visitTimeFrom = visitTimeFrom;
    this.visitTimeMyslnik = visitTimeMyslnik;
    this.visitTimeTo = visitTimeTo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VisitForListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VisitForListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays off during inflation so that root is the LinearLayout and not parent. When
    // attachToParent is true, parent must be non-null for the addView below, and the root stays
    // added even if bind throws.
    View root = inflater.inflate(R.layout.visit_for_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout, which only the cast after all lookups checks. Lookups run in
   * field order, so with both doctor and visitTimeTo missing, the exception names doctor.
   */
  @NonNull
  public static VisitForListBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that was not found.
    int id;
    missingId: {
      // id must be assigned before each lookup, not after; otherwise a break would report the
      // previous view's id.
      id = R.id.doctor;
      TextView doctor = ViewBindings.findChildViewById(rootView, id);
      if (doctor == null) {
        break missingId;
      }

      id = R.id.fake;
      View fake = ViewBindings.findChildViewById(rootView, id);
      if (fake == null) {
        break missingId;
      }

      id = R.id.recipeVisit;
      ImageView recipeVisit = ViewBindings.findChildViewById(rootView, id);
      if (recipeVisit == null) {
        break missingId;
      }

      id = R.id.typesLayout;
      LinearLayout typesLayout = ViewBindings.findChildViewById(rootView, id);
      if (typesLayout == null) {
        break missingId;
      }

      id = R.id.visitDetailsRow;
      RelativeLayout visitDetailsRow = ViewBindings.findChildViewById(rootView, id);
      if (visitDetailsRow == null) {
        break missingId;
      }

      id = R.id.visitOffice;
      TextView visitOffice = ViewBindings.findChildViewById(rootView, id);
      if (visitOffice == null) {
        break missingId;
      }

      id = R.id.visitPatientPesel;
      TextView visitPatientPesel = ViewBindings.findChildViewById(rootView, id);
      if (visitPatientPesel == null) {
        break missingId;
      }

      id = R.id.visitPatientSurnameAndName;
      TextView visitPatientSurnameAndName = ViewBindings.findChildViewById(rootView, id);
      if (visitPatientSurnameAndName == null) {
        break missingId;
      }

      id = R.id.visitStatusPasek;
      View visitStatusPasek = ViewBindings.findChildViewById(rootView, id);
      if (visitStatusPasek == null) {
        break missingId;
      }

      id = R.id.visitTimeFrom;
      TextView visitTimeFrom = ViewBindings.findChildViewById(rootView, id);
      if (visitTimeFrom == null) {
        break missingId;
      }

      id = R.id.visitTimeMyslnik;
      TextView visitTimeMyslnik = ViewBindings.findChildViewById(rootView, id);
      if (visitTimeMyslnik == null) {
        break missingId;
      }

      id = R.id.visitTimeTo;
      TextView visitTimeTo = ViewBindings.findChildViewById(rootView, id);
      if (visitTimeTo == null) {
        break missingId;
      }

      // Reached only when all 12 lookups found a view; a root of another class fails here with
      // ClassCastException.
      return new VisitForListBinding((LinearLayout) rootView, doctor, fake, recipeVisit,
          typesLayout, visitDetailsRow, visitOffice, visitPatientPesel, visitPatientSurnameAndName,
          visitStatusPasek, visitTimeFrom, visitTimeMyslnik, visitTimeTo);
    }
    // Uses the root's resources to turn the failing id into its full resource name, such as
    // com.draralia.drwidget_gabinet:id/doctor, and throws without building a binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
