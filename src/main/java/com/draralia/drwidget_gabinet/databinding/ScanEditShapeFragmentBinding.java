/*
 * Gives the scan_edit_shape_fragment layout typed access to three floating action buttons, a frame
 * image view and a PhotoView under a ConstraintLayout root. bind checks the five children that are
 * found by id. It fills the container field from the root itself, so a missing child is the only
 * way for bind to throw its missing-view error. inflate creates the layout and delegates to bind.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.draralia.drwidget_gabinet.R;

public final class ScanEditShapeFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton buttonBack;

  /**
   * The frame image view is the only child bound as a plain ImageView.
   */
  @NonNull
  public final ImageView canvasFrame;

  /**
   * The same object as rootView, exposed publicly because rootView is private; the root's id does
   * not need to be found by a lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final FloatingActionButton okShapeButton;

  @NonNull
  public final PhotoView photoView;

  @NonNull
  public final FloatingActionButton rearangeCornersButton;

  private ScanEditShapeFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton buttonBack, @NonNull ImageView canvasFrame,
      @NonNull ConstraintLayout container, @NonNull FloatingActionButton okShapeButton,
      @NonNull PhotoView photoView, @NonNull FloatingActionButton rearangeCornersButton) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.canvasFrame = canvasFrame;
    this.container = container;
    this.okShapeButton = okShapeButton;
    this.photoView = photoView;
    this.rearangeCornersButton = rearangeCornersButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScanEditShapeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScanEditShapeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.scan_edit_shape_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScanEditShapeFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.buttonBack;
      FloatingActionButton buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      // If canvasFrame is missing, the block is left before container is assigned, so the message
      // names canvasFrame.
      id = R.id.canvasFrame;
      ImageView canvasFrame = ViewBindings.findChildViewById(rootView, id);
      if (canvasFrame == null) {
        break missingId;
      }

      // findChildViewById only searches below the root, so the container cannot be found by id; it
      // comes from a cast of the root, which also means no missing-id case exists for it.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.okShapeButton;
      FloatingActionButton okShapeButton = ViewBindings.findChildViewById(rootView, id);
      if (okShapeButton == null) {
        break missingId;
      }

      id = R.id.photo_view;
      PhotoView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      id = R.id.rearangeCornersButton;
      // The id and field spell rearange with one r, so a search under the usual spelling will miss
      // both.
      FloatingActionButton rearangeCornersButton = ViewBindings.findChildViewById(rootView, id);
      if (rearangeCornersButton == null) {
        break missingId;
      }

      // rootView is cast twice, for rootView and for container, so both fields refer to the same
      // ConstraintLayout.
      return new ScanEditShapeFragmentBinding((ConstraintLayout) rootView, buttonBack, canvasFrame,
          container, okShapeButton, photoView, rearangeCornersButton);
    }
    // Only the five looked-up ids can reach this line; for example, a missing photo_view yields a
    // message naming photo_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
