/*
 * Exposes the views of camera_fragment with the RelativeLayout root: a CameraX PreviewView, a
 * SurfaceView, a capture button, a torch button, a zoom SeekBar and a loading label. inflate
 * creates the view tree, and bind looks up six descendants by ID in field order. It fails with a
 * NullPointerException naming the first missing ID. The constructor is private, so callers obtain
 * an instance only through bind, either directly or via inflate.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.draralia.drwidget_gabinet.R;

public final class CameraFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton buttonCapture;

  /**
   * Held separately from cameraPreview; both must be present in the layout for bind to succeed.
   */
  @NonNull
  public final SurfaceView cameraDrawingPane;

  @NonNull
  public final PreviewView cameraPreview;

  @NonNull
  public final TextView loadingText;

  /**
   * Same object as rootView; bind casts the root into it instead of searching for it.
   */
  @NonNull
  public final RelativeLayout relative;

  @NonNull
  public final ImageButton torchButton;

  @NonNull
  public final SeekBar zoomBar;

  private CameraFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton buttonCapture, @NonNull SurfaceView cameraDrawingPane,
      @NonNull PreviewView cameraPreview, @NonNull TextView loadingText,
      @NonNull RelativeLayout relative, @NonNull ImageButton torchButton,
      @NonNull SeekBar zoomBar) {
    this.rootView = rootView;
    this.buttonCapture = buttonCapture;
    this.cameraDrawingPane = cameraDrawingPane;
    this.cameraPreview = cameraPreview;
    this.loadingText = loadingText;
    this.relative = relative;
    this.torchButton = torchButton;
    this.zoomBar = zoomBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent stays false during inflation; parent only provides layout parameters, and the
    // root is attached afterwards if requested.
    View root = inflater.inflate(R.layout.camera_fragment, parent, false);
    // With attachToParent true and a null parent, addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: any null lookup breaks out with id still naming that view, and only a full
    // pass reaches the return.
    missingId: {
      id = R.id.buttonCapture;
      FloatingActionButton buttonCapture = ViewBindings.findChildViewById(rootView, id);
      if (buttonCapture == null) {
        break missingId;
      }

      id = R.id.cameraDrawingPane;
      SurfaceView cameraDrawingPane = ViewBindings.findChildViewById(rootView, id);
      if (cameraDrawingPane == null) {
        break missingId;
      }

      id = R.id.cameraPreview;
      PreviewView cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.loadingText;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      // Sits among the lookups in field order but does no search. The root is cast, so this step
      // cannot break to the error path; it can only throw ClassCastException if the root is not a
      // RelativeLayout.
      RelativeLayout relative = (RelativeLayout) rootView;

      id = R.id.torchButton;
      ImageButton torchButton = ViewBindings.findChildViewById(rootView, id);
      if (torchButton == null) {
        break missingId;
      }

      id = R.id.zoomBar;
      // The generic lookup casts on assignment, so a view of another class with this ID throws
      // ClassCastException.
      SeekBar zoomBar = ViewBindings.findChildViewById(rootView, id);
      if (zoomBar == null) {
        break missingId;
      }

      // relative and the first argument are the same root object.
      return new CameraFragmentBinding((RelativeLayout) rootView, buttonCapture, cameraDrawingPane,
          cameraPreview, loadingText, relative, torchButton, zoomBar);
    }
    // Builds the error message from the resource name of the ID that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
