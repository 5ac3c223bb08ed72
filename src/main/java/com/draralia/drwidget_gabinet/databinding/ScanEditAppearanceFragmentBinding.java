/*
 * Gives the scan_edit_appearance_fragment layout typed access to its image editing controls under
 * a ConstraintLayout root. These are a rotate button, a PhotoView image, a nested tools layout,
 * two spinners, a loading progress bar, a save button and two text views. inflate creates the view
 * tree and bind resolves all nine children by id before the private constructor stores them. A
 * fragment can hold the binding and reach every control through its fields. bind throws if any one
 * of the ids is missing.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.draralia.drwidget_gabinet.R;

public final class ScanEditAppearanceFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton buttonRotate;

  @NonNull
  public final ConstraintLayout editTools;

  @NonNull
  public final FloatingActionButton okSaveButton;

  /**
   * A PhotoView from the chrisbanes photoview library, so zoom and pan methods are available
   * directly on this field.
   */
  @NonNull
  public final PhotoView photoView;

  @NonNull
  public final ProgressBar progressBarLoading;

  @NonNull
  public final Spinner spinnerEffects;

  @NonNull
  public final Spinner spinnerProportions;

  /**
   * These two text views keep layout-style names, so the layout file is the place to see which
   * label each one is.
   */
  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  private ScanEditAppearanceFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton buttonRotate, @NonNull ConstraintLayout editTools,
      @NonNull FloatingActionButton okSaveButton, @NonNull PhotoView photoView,
      @NonNull ProgressBar progressBarLoading, @NonNull Spinner spinnerEffects,
      @NonNull Spinner spinnerProportions, @NonNull TextView textView3,
      @NonNull TextView textView4) {
    this.rootView = rootView;
    this.buttonRotate = buttonRotate;
    this.editTools = editTools;
    this.okSaveButton = okSaveButton;
    this.photoView = photoView;
    this.progressBarLoading = progressBarLoading;
    this.spinnerEffects = spinnerEffects;
    this.spinnerProportions = spinnerProportions;
    this.textView3 = textView3;
    this.textView4 = textView4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScanEditAppearanceFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScanEditAppearanceFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is done by addView, so a caller passing
    // true must also supply a parent.
    View root = inflater.inflate(R.layout.scan_edit_appearance_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScanEditAppearanceFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.buttonRotate;
      ImageButton buttonRotate = ViewBindings.findChildViewById(rootView, id);
      if (buttonRotate == null) {
        break missingId;
      }

      // Several layout ids use snake_case while the fields use camelCase: edit_tools becomes
      // editTools, photo_view photoView, spinner_effects spinnerEffects and spinner_proportions
      // spinnerProportions. Searching the layout for a field name will not find these.
      id = R.id.edit_tools;
      ConstraintLayout editTools = ViewBindings.findChildViewById(rootView, id);
      if (editTools == null) {
        break missingId;
      }

      id = R.id.okSaveButton;
      // FloatingActionButton is a Material Components class, so the layout has to use that type
      // for this id.
      FloatingActionButton okSaveButton = ViewBindings.findChildViewById(rootView, id);
      if (okSaveButton == null) {
        break missingId;
      }

      id = R.id.photo_view;
      PhotoView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      id = R.id.progressBarLoading;
      ProgressBar progressBarLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLoading == null) {
        break missingId;
      }

      id = R.id.spinner_effects;
      // The two spinners are found the same way, effects first, then proportions; if both are
      // absent, only spinner_effects is reported.
      Spinner spinnerEffects = ViewBindings.findChildViewById(rootView, id);
      if (spinnerEffects == null) {
        break missingId;
      }

      id = R.id.spinner_proportions;
      Spinner spinnerProportions = ViewBindings.findChildViewById(rootView, id);
      if (spinnerProportions == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; editTools, also a ConstraintLayout, is a
      // separate child found by id.
      return new ScanEditAppearanceFragmentBinding((ConstraintLayout) rootView, buttonRotate,
          editTools, okSaveButton, photoView, progressBarLoading, spinnerEffects,
          spinnerProportions, textView3, textView4);
    }
    // id holds whichever of the nine lookups failed, and getResourceName turns it into a readable
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
