/*
 * Binds the progress bar, ListView, SwipeRefreshLayout and separator View of the
 * e_recipe_list_for_history layout under a RelativeLayout root. Both inflate methods inflate the
 * layout and pass its root to bind, which looks up the four ids among the root's descendants and
 * builds the binding only if none is missing. Otherwise bind throws a NullPointerException that
 * names the first missing id.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class ERecipeListForHistoryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar progressBar1;

  @NonNull
  public final ListView recipeList;

  @NonNull
  public final SwipeRefreshLayout swipeContainerRecipes;

  @NonNull
  public final View upperSeparator;

  private ERecipeListForHistoryBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar progressBar1, @NonNull ListView recipeList,
      @NonNull SwipeRefreshLayout swipeContainerRecipes, @NonNull View upperSeparator) {
    this.rootView = rootView;
    this.progressBar1 = progressBar1;
    this.recipeList = recipeList;
    this.swipeContainerRecipes = swipeContainerRecipes;
    this.upperSeparator = upperSeparator;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ERecipeListForHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the view is returned detached and without parent-based layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ERecipeListForHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflater returns this layout's root; with true it would
    // return the parent, and bind would search the wrong view.
    View root = inflater.inflate(R.layout.e_recipe_list_for_history, parent, false);
    // Requires a non-null parent when true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ERecipeListForHistoryBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing child can be reported.
    int id;
    // Each null result breaks out here before the constructor runs; because progressBar1 is
    // checked first, a layout missing every child reports progressBar1.
    missingId: {
      id = R.id.progressBar1;
      ProgressBar progressBar1 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar1 == null) {
        break missingId;
      }

      id = R.id.recipeList;
      ListView recipeList = ViewBindings.findChildViewById(rootView, id);
      if (recipeList == null) {
        break missingId;
      }

      id = R.id.swipeContainerRecipes;
      // The generic lookup is cast at the assignment, so a view of another class at this id throws
      // ClassCastException rather than being reported as missing.
      SwipeRefreshLayout swipeContainerRecipes = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainerRecipes == null) {
        break missingId;
      }

      id = R.id.upperSeparator;
      View upperSeparator = ViewBindings.findChildViewById(rootView, id);
      if (upperSeparator == null) {
        break missingId;
      }

      // The root is cast, so bind needs a RelativeLayout root in addition to the four children.
      return new ERecipeListForHistoryBinding((RelativeLayout) rootView, progressBar1, recipeList,
          swipeContainerRecipes, upperSeparator);
    }
    // getResourceName throws NotFoundException for an id these resources do not contain, which
    // would replace the NullPointerException below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
