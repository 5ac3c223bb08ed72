/*
 * Wraps the image_preview layout, whose RelativeLayout root holds fourteen required views. These
 * include the accept, cancel and fillDataBut buttons, the text views age, patientName, pesel and
 * peselTitle, the ImageView photoBigger, two LinearLayouts, a RelativeLayout, and three views
 * typed only as View. Callers obtain the binding from either inflate overload or from bind on an
 * existing root. bind checks every view in turn, so a returned binding never holds a null field.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class ImagePreviewBinding implements ViewBinding {
  /**
   * The root is kept as RelativeLayout, so getRoot returns that type and callers can use
   * RelativeLayout-specific calls without casting.
   */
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
   * docsep, docsep2 and topPasek are typed as plain View, so only View methods are available on
   * them without a cast.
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
  public final ImageView photoBigger;

  @NonNull
  public final View topPasek;

  /**
   * The constructor is private, so the fourteen views reach it only through bind, after each has
   * been checked for null.
   */
  private ImagePreviewBinding(@NonNull RelativeLayout rootView, @NonNull Button acceptButton,
      @NonNull TextView age, @NonNull LinearLayout buttonPanel, @NonNull Button cancelButton,
      @NonNull View docsep, @NonNull View docsep2, @NonNull Button fillDataBut,
      @NonNull LinearLayout noPreview, @NonNull TextView patientName,
      @NonNull RelativeLayout patientTitleLayout, @NonNull TextView pesel,
      @NonNull TextView peselTitle, @NonNull ImageView photoBigger, @NonNull View topPasek) {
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
    this.photoBigger = photoBigger;
    this.topPasek = topPasek;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImagePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, since addView is called on it. When
   * attachToParent is false, a non-null parent still supplies layout parameters to the inflated
   * root.
   */
  @NonNull
  public static ImagePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.image_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImagePreviewBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, so a missing one can be named in the exception.
    int id;
    // The fourteen lookups run in the same order as the constructor's parameters. The first absent
    // view ends the block with id still holding its id.
    missingId: {
      // The resource id is accept_button while the field is acceptButton, so a missing-view
      // message shows the name of the form package:id/accept_button, not the field name.
      id = R.id.accept_button;
      Button acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.age;
      TextView age = ViewBindings.findChildViewById(rootView, id);
      if (age == null) {
        break missingId;
      }

      id = R.id.buttonPanel;
      LinearLayout buttonPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonPanel == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.docsep;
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
      Button fillDataBut = ViewBindings.findChildViewById(rootView, id);
      if (fillDataBut == null) {
        break missingId;
      }

      id = R.id.noPreview;
      LinearLayout noPreview = ViewBindings.findChildViewById(rootView, id);
      if (noPreview == null) {
        break missingId;
      }

      id = R.id.patientName;
      TextView patientName = ViewBindings.findChildViewById(rootView, id);
      if (patientName == null) {
        break missingId;
      }

      id = R.id.patientTitleLayout;
      RelativeLayout patientTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (patientTitleLayout == null) {
        break missingId;
      }

      id = R.id.pesel;
      TextView pesel = ViewBindings.findChildViewById(rootView, id);
      if (pesel == null) {
        break missingId;
      }

      id = R.id.peselTitle;
      TextView peselTitle = ViewBindings.findChildViewById(rootView, id);
      if (peselTitle == null) {
        break missingId;
      }

      id = R.id.photoBigger;
      ImageView photoBigger = ViewBindings.findChildViewById(rootView, id);
      if (photoBigger == null) {
        break missingId;
      }

      id = R.id.topPasek;
      View topPasek = ViewBindings.findChildViewById(rootView, id);
      if (topPasek == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException after all
      // fourteen lookups have already succeeded.
      return new ImagePreviewBinding((RelativeLayout) rootView, acceptButton, age, buttonPanel,
          cancelButton, docsep, docsep2, fillDataBut, noPreview, patientName, patientTitleLayout,
          pesel, peselTitle, photoBigger, topPasek);
    }
    // getResourceName turns the integer id back into its full resource name, so the message is
    // readable. For example, a missing photoBigger gives "Missing required view with ID: "
    // followed by a name of the form package:id/photoBigger.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
