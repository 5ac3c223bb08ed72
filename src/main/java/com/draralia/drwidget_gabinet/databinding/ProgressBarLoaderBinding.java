/*
 * Binds the progress_bar_loader layout, with a LinearLayout root, to ten typed child views,
 * including a ProgressBar and the TextViews around it. inflate produces the tree and forwards its
 * root to bind. bind resolves each id in turn, then creates the instance through the private
 * constructor. Several resource ids use underscores, such as doktorek_pob or progress_max, while
 * their fields use camel case (doktorekPob, progressMax). Searching the layout for a field name
 * can therefore miss the id. Once built, the binding holds only views that were found.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

/**
 * Built solely by bind via the private constructor, so none of the ten public fields can be null
 * for a caller.
 */
public final class ProgressBarLoaderBinding implements ViewBinding {
  /**
   * Top view of the tree, returned by getRoot as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ImageView doktorekPob;

  /**
   * The field is named from, matching the resource id R.id.from.
   */
  @NonNull
  public final TextView from;

  @NonNull
  public final TextView gettingPatientsData;

  @NonNull
  public final TextView loaded;

  @NonNull
  public final TextView pleaseWait;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final TextView progressMax;

  @NonNull
  public final TextView progressStart;

  /**
   * Assigns the found views with no checks of its own; it relies on bind having confirmed each
   * one.
   */
  private ProgressBarLoaderBinding(@NonNull LinearLayout rootView, @NonNull Button cancelButton,
      @NonNull ImageView doktorekPob, @NonNull TextView from, @NonNull TextView gettingPatientsData,
      @NonNull TextView loaded, @NonNull TextView pleaseWait, @NonNull ProgressBar progress,
      @NonNull LinearLayout progressLayout, @NonNull TextView progressMax,
      @NonNull TextView progressStart) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.doktorekPob = doktorekPob;
    this.from = from;
    this.gettingPatientsData = gettingPatientsData;
    this.loaded = loaded;
    this.pleaseWait = pleaseWait;
    this.progress = progress;
    this.progressLayout = progressLayout;
    this.progressMax = progressMax;
    this.progressStart = progressStart;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the inflated root gets no layout parameters from a container and stays
   * detached.
   */
  @NonNull
  public static ProgressBarLoaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is always passed as false so the inflater returns the layout's own root for bind.
   * The parent, when given, only shapes the root's layout parameters. When attachToParent is true,
   * addView is called on parent, so parent cannot be null then.
   */
  @NonNull
  public static ProgressBarLoaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.progress_bar_loader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressBarLoaderBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Ten lookups run in a fixed order. The first one that comes back null breaks out of the
    // block, leaving id at that view's resource id for the error below.
    missingId: {
      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.doktorek_pob;
      ImageView doktorekPob = ViewBindings.findChildViewById(rootView, id);
      if (doktorekPob == null) {
        break missingId;
      }

      id = R.id.from;
      TextView from = ViewBindings.findChildViewById(rootView, id);
      if (from == null) {
        break missingId;
      }

      id = R.id.getting_patients_data;
      TextView gettingPatientsData = ViewBindings.findChildViewById(rootView, id);
      if (gettingPatientsData == null) {
        break missingId;
      }

      id = R.id.loaded;
      TextView loaded = ViewBindings.findChildViewById(rootView, id);
      if (loaded == null) {
        break missingId;
      }

      id = R.id.please_wait;
      TextView pleaseWait = ViewBindings.findChildViewById(rootView, id);
      if (pleaseWait == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      LinearLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.progress_max;
      TextView progressMax = ViewBindings.findChildViewById(rootView, id);
      if (progressMax == null) {
        break missingId;
      }

      id = R.id.progress_start;
      TextView progressStart = ViewBindings.findChildViewById(rootView, id);
      if (progressStart == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only once all children exist. A different root type
      // throws ClassCastException here instead of the missing-view error.
      return new ProgressBarLoaderBinding((LinearLayout) rootView, cancelButton, doktorekPob, from,
          gettingPatientsData, loaded, pleaseWait, progress, progressLayout, progressMax,
          progressStart);
    }
    // For example, a missing progress_max yields "Missing required view with ID:
    // com.draralia.drwidget_gabinet:id/progress_max".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
