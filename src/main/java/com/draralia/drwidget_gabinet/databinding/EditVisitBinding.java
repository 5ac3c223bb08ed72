package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class EditVisitBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout buttonLayoyut;

  @NonNull
  public final Button cancelEditVisitButton;

  /**
   * docsep, docsep2 and titleSep are typed as plain View, so any view class with these ids
   * satisfies bind.
   */
  @NonNull
  public final View docsep;

  @NonNull
  public final View docsep2;

  @NonNull
  public final Button editVisitButton;

  @NonNull
  public final LinearLayout registerLayout;

  @NonNull
  public final View titleSep;

  /**
   * visitEndFieldHour, visitStartField and visitStartFieldHour are Buttons, so only a Button or
   * subclass with these ids passes bind; any other class fails the assignment with
   * ClassCastException.
   */
  @NonNull
  public final Button visitEndFieldHour;

  @NonNull
  public final Button visitStartField;

  @NonNull
  public final Button visitStartFieldHour;

  /**
   * Private, so instances come only from bind, which has already null-checked all ten views.
   */
  private EditVisitBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout buttonLayoyut, @NonNull Button cancelEditVisitButton,
      @NonNull View docsep, @NonNull View docsep2, @NonNull Button editVisitButton,
      @NonNull LinearLayout registerLayout, @NonNull View titleSep,
      @NonNull Button visitEndFieldHour, @NonNull Button visitStartField,
      @NonNull Button visitStartFieldHour) {
    this.rootView = rootView;
    this.buttonLayoyut = buttonLayoyut;
    this.cancelEditVisitButton = cancelEditVisitButton;
    this.docsep = docsep;
    this.docsep2 = docsep2;
    this.editVisitButton = editVisitButton;
    this.registerLayout = registerLayout;
    this.titleSep = titleSep;
    this.visitEndFieldHour = visitEndFieldHour;
    this.visitStartField = visitStartField;
    this.visitStartFieldHour = visitStartFieldHour;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditVisitBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, so the root stays detached and gets no parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditVisitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; addView below handles it, so attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.edit_visit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so on a missing view the exception is thrown with the root
    // already added to the parent.
    return bind(root);
  }

  @NonNull
  public static EditVisitBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups follow the constructor-argument order. With buttonLayoyut and visitStartFieldHour
      // both missing, for example, the message names buttonLayoyut.
      LinearLayout buttonLayoyut = ViewBindings.findChildViewById(rootView, R.id.buttonLayoyut);
      if (buttonLayoyut == null) {
        id = R.id.buttonLayoyut;
        break missingId;
      }

      Button cancelEditVisitButton = ViewBindings.findChildViewById(rootView, R.id.cancelEditVisitButton);
      if (cancelEditVisitButton == null) {
        id = R.id.cancelEditVisitButton;
        break missingId;
      }

      View docsep = ViewBindings.findChildViewById(rootView, R.id.docsep);
      if (docsep == null) {
        id = R.id.docsep;
        break missingId;
      }

      View docsep2 = ViewBindings.findChildViewById(rootView, R.id.docsep2);
      if (docsep2 == null) {
        id = R.id.docsep2;
        break missingId;
      }

      Button editVisitButton = ViewBindings.findChildViewById(rootView, R.id.editVisitButton);
      if (editVisitButton == null) {
        id = R.id.editVisitButton;
        break missingId;
      }

      LinearLayout registerLayout = ViewBindings.findChildViewById(rootView, R.id.registerLayout);
      if (registerLayout == null) {
        id = R.id.registerLayout;
        break missingId;
      }

      View titleSep = ViewBindings.findChildViewById(rootView, R.id.titleSep);
      if (titleSep == null) {
        id = R.id.titleSep;
        break missingId;
      }

      Button visitEndFieldHour = ViewBindings.findChildViewById(rootView, R.id.visitEndFieldHour);
      if (visitEndFieldHour == null) {
        id = R.id.visitEndFieldHour;
        break missingId;
      }

      Button visitStartField = ViewBindings.findChildViewById(rootView, R.id.visitStartField);
      if (visitStartField == null) {
        id = R.id.visitStartField;
        break missingId;
      }

      Button visitStartFieldHour = ViewBindings.findChildViewById(rootView, R.id.visitStartFieldHour);
      if (visitStartFieldHour == null) {
        id = R.id.visitStartFieldHour;
        break missingId;
      }

      // Reached only after all ten lookups succeed; the root must be a RelativeLayout or this cast
      // throws ClassCastException.
      return new EditVisitBinding((RelativeLayout) rootView, buttonLayoyut, cancelEditVisitButton,
          docsep, docsep2, editVisitButton, registerLayout, titleSep, visitEndFieldHour,
          visitStartField, visitStartFieldHour);
    }
    // id holds the resource id of the failed lookup, and getResourceName expands it to
    // package:type/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
