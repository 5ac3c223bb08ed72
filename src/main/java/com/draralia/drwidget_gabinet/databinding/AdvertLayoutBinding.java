/*
 * Binds the advert_layout tree: a toolbar with logo, text and shadow, a log-off button, a
 * reservation button, a document filter toggle with its label, and three container layouts.
 * inflate creates the tree and passes it to bind, which checks each required child ID in turn and
 * throws on the first absent one. The root LinearLayout is stored twice, once privately for
 * getRoot and once in the public rootView field, so both always refer to the same view.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class AdvertLayoutBinding implements ViewBinding {
  /**
   * Backs getRoot; the trailing underscore keeps it apart from the public rootView field, which
   * holds the same object.
   */
  @NonNull
  private final LinearLayout rootView_;

  @NonNull
  public final LinearLayout adMobAdvert;

  @NonNull
  public final ToggleButton filterDocumentsButton;

  @NonNull
  public final TextView filterDocumentsText;

  @NonNull
  public final FrameLayout flAdvertContent;

  @NonNull
  public final LinearLayout llAdvert;

  @NonNull
  public final Button logoffButton;

  @NonNull
  public final Toolbar myAwesomeToolbar;

  @NonNull
  public final ImageButton reservationButton;

  /**
   * Not looked up by ID: bind fills it with the root itself, so it equals getRoot().
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView toolbarLogo;

  @NonNull
  public final View toolbarShadow;

  @NonNull
  public final TextView toolbarText;

  /**
   * Both rootView_ and rootView receive the same LinearLayout from bind.
   */
  private AdvertLayoutBinding(@NonNull LinearLayout rootView_, @NonNull LinearLayout adMobAdvert,
      @NonNull ToggleButton filterDocumentsButton, @NonNull TextView filterDocumentsText,
      @NonNull FrameLayout flAdvertContent, @NonNull LinearLayout llAdvert,
      @NonNull Button logoffButton, @NonNull Toolbar myAwesomeToolbar,
      @NonNull ImageButton reservationButton, @NonNull LinearLayout rootView,
      @NonNull ImageView toolbarLogo, @NonNull View toolbarShadow, @NonNull TextView toolbarText) {
    this.rootView_ = rootView_;
    this.adMobAdvert = adMobAdvert;
    this.filterDocumentsButton = filterDocumentsButton;
    this.filterDocumentsText = filterDocumentsText;
    this.flAdvertContent = flAdvertContent;
    this.llAdvert = llAdvert;
    this.logoffButton = logoffButton;
    this.myAwesomeToolbar = myAwesomeToolbar;
    this.reservationButton = reservationButton;
    this.rootView = rootView;
    this.toolbarLogo = toolbarLogo;
    this.toolbarShadow = toolbarShadow;
    this.toolbarText = toolbarText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static AdvertLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdvertLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here, and the explicit addView does the attaching
    // when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.advert_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdvertLayoutBinding bind(@NonNull View rootView) {
    // Lookups follow the field order, so when several views are absent the message names only the
    // first one checked.
    int id;
    missingId: {
      id = R.id.adMobAdvert;
      LinearLayout adMobAdvert = ViewBindings.findChildViewById(rootView, id);
      if (adMobAdvert == null) {
        break missingId;
      }

      id = R.id.filterDocumentsButton;
      ToggleButton filterDocumentsButton = ViewBindings.findChildViewById(rootView, id);
      if (filterDocumentsButton == null) {
        break missingId;
      }

      id = R.id.filterDocumentsText;
      TextView filterDocumentsText = ViewBindings.findChildViewById(rootView, id);
      if (filterDocumentsText == null) {
        break missingId;
      }

      id = R.id.flAdvertContent;
      FrameLayout flAdvertContent = ViewBindings.findChildViewById(rootView, id);
      if (flAdvertContent == null) {
        break missingId;
      }

      id = R.id.llAdvert;
      LinearLayout llAdvert = ViewBindings.findChildViewById(rootView, id);
      if (llAdvert == null) {
        break missingId;
      }

      id = R.id.logoffButton;
      Button logoffButton = ViewBindings.findChildViewById(rootView, id);
      if (logoffButton == null) {
        break missingId;
      }

      id = R.id.my_awesome_toolbar;
      Toolbar myAwesomeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (myAwesomeToolbar == null) {
        break missingId;
      }

      id = R.id.reservationButton;
      ImageButton reservationButton = ViewBindings.findChildViewById(rootView, id);
      if (reservationButton == null) {
        break missingId;
      }

      // The root cast happens here, between lookups, so a root that is not a LinearLayout fails
      // with ClassCastException before toolbar_logo, toolbar_shadow and toolbarText are checked.
      LinearLayout rootView_ = (LinearLayout) rootView;

      id = R.id.toolbar_logo;
      ImageView toolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLogo == null) {
        break missingId;
      }

      id = R.id.toolbar_shadow;
      View toolbarShadow = ViewBindings.findChildViewById(rootView, id);
      if (toolbarShadow == null) {
        break missingId;
      }

      id = R.id.toolbarText;
      TextView toolbarText = ViewBindings.findChildViewById(rootView, id);
      if (toolbarText == null) {
        break missingId;
      }

      // rootView_ is passed twice, filling both the private root and the public rootView field.
      return new AdvertLayoutBinding(rootView_, adMobAdvert, filterDocumentsButton,
          filterDocumentsText, flAdvertContent, llAdvert, logoffButton, myAwesomeToolbar,
          reservationButton, rootView_, toolbarLogo, toolbarShadow, toolbarText);
    }
    // id still holds the last ID tried, which is the missing one, and the message uses its
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
