/*
 * Binds recipes_instruction, a LinearLayout root with one required child, topPasek. Because only
 * one view is checked, bind does the lookup inline and throws straight away, without the labelled
 * break used for several ids. inflate creates the tree and passes its root to bind, and getRoot
 * returns that LinearLayout.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

/**
 * Created only through bind, so topPasek is always a found view.
 */
public final class RecipesInstructionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Held as a plain View, so a widget of any type with this id is accepted.
   */
  @NonNull
  public final View topPasek;

  private RecipesInstructionBinding(@NonNull LinearLayout rootView, @NonNull View topPasek) {
    this.rootView = rootView;
    this.topPasek = topPasek;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no container layout parameters and stays detached.
   */
  @NonNull
  public static RecipesInstructionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is asked not to attach, so bind receives this layout's own root. When
   * attachToParent is true, parent must be non-null because addView is called on it.
   */
  @NonNull
  public static RecipesInstructionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.recipes_instruction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecipesInstructionBinding bind(@NonNull View rootView) {
    View topPasek = ViewBindings.findChildViewById(rootView, R.id.topPasek);
    // The resource name is looked up only on this failure path, so the message reads as a name
    // rather than the bare number.
    if (topPasek == null) {
      int id = R.id.topPasek;
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast runs after the child check, so a root of another type fails here with
    // ClassCastException.
    return new RecipesInstructionBinding((LinearLayout) rootView, topPasek);
  }
}
