/*
 * Binds the text_preview layout: a RelativeLayout root holding fourteen required child views.
 * These are three buttons, two LinearLayout panels, a nested RelativeLayout, five text views and
 * three views kept as plain View. inflate builds the tree from R.layout.text_preview and hands it
 * to bind, which looks up every child in a fixed order. It then returns one binding holding them
 * all, or throws if any is absent. Callers read the public fields afterwards, and the binding
 * keeps no state beyond these references.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class TextPreviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button acceptButton;

  @NonNull
  public final TextView age;

  @NonNull
  public final LinearLayout buttonPanel;

  @NonNull
  public final Button cancelButton;

  /**
   * Typed as plain View, like docsep2 and topPasek, so bind accepts any view class found under
   * this id.
   */
  @NonNull
  public final View docsep;

  @NonNull
  public final View docsep2;

  @NonNull
  public final Button fillDataBut;

  @NonNull
  public final LinearLayout noPreview;

  @NonNull
  public final TextView patientName;

  @NonNull
  public final RelativeLayout patientTitleLayout;

  @NonNull
  public final TextView pesel;

  @NonNull
  public final TextView peselTitle;

  @NonNull
  public final TextView textPlace;

  @NonNull
  public final View topPasek;

  private TextPreviewBinding(@NonNull RelativeLayout rootView, @NonNull Button acceptButton,
      @NonNull TextView age, @NonNull LinearLayout buttonPanel, @NonNull Button cancelButton,
      @NonNull View docsep, @NonNull View docsep2, @NonNull Button fillDataBut,
      @NonNull LinearLayout noPreview, @NonNull TextView patientName,
      @NonNull RelativeLayout patientTitleLayout, @NonNull TextView pesel,
      @NonNull TextView peselTitle, @NonNull TextView textPlace, @NonNull View topPasek) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.age = age;
    this.buttonPanel = buttonPanel;
    this.cancelButton = cancelButton;
    this.docsep = docsep;
    this.docsep2 = docsep2;
    this.fillDataBut = fillDataBut;
    this.noPreview = noPreview;
    this.patientName = patientName;
    this.patientTitleLayout = patientTitleLayout;
    this.pesel = pesel;
    this.peselTitle = peselTitle;
    this.textPlace = textPlace;
    this.topPasek = topPasek;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflation: the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the parent only lends layout params. The addView below does the
    // attaching and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.text_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextPreviewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Each step stores the id before the lookup so a break leaves the failing id in place.
      // Because steps follow field order, a layout lacking both age and topPasek reports age. This
      // field is looked up under R.id.accept_button, whereas the field of the same name in
      // TextDialogBinding uses R.id.acceptButton.
      id = R.id.accept_button;
      Button acceptButton = ViewBindings.findChildViewById(rootView, R.id.accept_button);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.age;
      TextView age = ViewBindings.findChildViewById(rootView, R.id.age);
      if (age == null) {
        break missingId;
      }

      id = R.id.buttonPanel;
      LinearLayout buttonPanel = ViewBindings.findChildViewById(rootView, R.id.buttonPanel);
      if (buttonPanel == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, R.id.cancelButton);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.docsep;
      // Passes the local id, which here equals R.id.docsep, so the id looked up and the id
      // reported on failure are always the same value.
      View docsep = ViewBindings.findChildViewById(rootView, id);
      if (docsep == null) {
        break missingId;
      }

      id = R.id.docsep2;
      View docsep2 = ViewBindings.findChildViewById(rootView, id);
      if (docsep2 == null) {
        break missingId;
      }

      id = R.id.fillDataBut;
      Button fillDataBut = ViewBindings.findChildViewById(rootView, R.id.fillDataBut);
      if (fillDataBut == null) {
        break missingId;
      }

      id = R.id.noPreview;
      LinearLayout noPreview = ViewBindings.findChildViewById(rootView, R.id.noPreview);
      if (noPreview == null) {
        break missingId;
      }

      id = R.id.patientName;
      TextView patientName = ViewBindings.findChildViewById(rootView, R.id.patientName);
      if (patientName == null) {
        break missingId;
      }

      id = R.id.patientTitleLayout;
      // The nested RelativeLayout is itself bound as a field. Views inside it, such as
      // patientName, are still looked up from rootView.
      RelativeLayout patientTitleLayout = ViewBindings.findChildViewById(rootView,
          R.id.patientTitleLayout);
      if (patientTitleLayout == null) {
        break missingId;
      }

      id = R.id.pesel;
      TextView pesel = ViewBindings.findChildViewById(rootView, R.id.pesel);
      if (pesel == null) {
        break missingId;
      }

      id = R.id.peselTitle;
      TextView peselTitle = ViewBindings.findChildViewById(rootView, R.id.peselTitle);
      if (peselTitle == null) {
        break missingId;
      }

      id = R.id.textPlace;
      TextView textPlace = ViewBindings.findChildViewById(rootView, R.id.textPlace);
      if (textPlace == null) {
        break missingId;
      }

      id = R.id.topPasek;
      View topPasek = ViewBindings.findChildViewById(rootView, id);
      if (topPasek == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeed; the constructor then just stores each
      // reference.
      return new TextPreviewBinding((RelativeLayout) rootView, acceptButton, age, buttonPanel,
          cancelButton, docsep, docsep2, fillDataBut, noPreview, patientName, patientTitleLayout,
          pesel, peselTitle, textPlace, topPasek);
    }
    // getResourceName converts the failing numeric id into its readable resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
