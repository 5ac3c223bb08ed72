/*
 * Binds the worker_for_list layout, a RelativeLayout root with an image view and two text views
 * below it, and exposes them as final fields. inflate builds the tree, and bind checks that each
 * id is present before the private constructor stores the views.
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

public final class WorkerForListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView workerImage;

  @NonNull
  public final RelativeLayout workerLayout;

  @NonNull
  public final TextView workerName;

  @NonNull
  public final TextView workerTitle;

  private WorkerForListBinding(@NonNull RelativeLayout rootView, @NonNull ImageView workerImage,
      @NonNull RelativeLayout workerLayout, @NonNull TextView workerName,
      @NonNull TextView workerTitle) {
    this.rootView = rootView;
    this.workerImage = workerImage;
    this.workerLayout = workerLayout;
    this.workerName = workerName;
    this.workerTitle = workerTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkerForListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WorkerForListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so the root takes its layout parameters from parent while
    // the root, not parent, is returned.
    View root = inflater.inflate(R.layout.worker_for_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkerForListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.workerImage;
      ImageView workerImage = ViewBindings.findChildViewById(rootView, id);
      if (workerImage == null) {
        break missingId;
      }

      // findChildViewById does not examine the root itself, so workerLayout is the cast root
      // rather than a lookup result; it and rootView are the same object, and no null check is
      // needed because rootView is non-null.
      RelativeLayout workerLayout = (RelativeLayout) rootView;

      id = R.id.workerName;
      TextView workerName = ViewBindings.findChildViewById(rootView, id);
      if (workerName == null) {
        break missingId;
      }

      id = R.id.workerTitle;
      TextView workerTitle = ViewBindings.findChildViewById(rootView, id);
      if (workerTitle == null) {
        break missingId;
      }

      return new WorkerForListBinding((RelativeLayout) rootView, workerImage, workerLayout,
          workerName, workerTitle);
    }
    // Only the image, name or title lookups can break here, so id holds one of those three ids,
    // and the message carries its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
