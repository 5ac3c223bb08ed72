/*
 * Binds the add button, the ExpandableListView, the SwipeRefreshLayout and the separator View of
 * the e_recipe_list_for_visit layout under a RelativeLayout root. The inflate methods inflate that
 * layout and hand its root to bind, which looks the four ids up among the root's descendants in a
 * fixed order. The binding is constructed only when every lookup succeeds; otherwise bind throws a
 * NullPointerException naming the first missing id.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class ERecipeListForVisitBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button addRecipeButton;

  /**
   * The same recipeList id is a ListView in ERecipeListBinding; here this layout must place an
   * ExpandableListView at it, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ExpandableListView recipeList;

  @NonNull
  public final SwipeRefreshLayout swipeContainerRecipes;

  @NonNull
  public final View upperSeparator;

  private ERecipeListForVisitBinding(@NonNull RelativeLayout rootView,
      @NonNull Button addRecipeButton, @NonNull ExpandableListView recipeList,
      @NonNull SwipeRefreshLayout swipeContainerRecipes, @NonNull View upperSeparator) {
    this.rootView = rootView;
    this.addRecipeButton = addRecipeButton;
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
  public static ERecipeListForVisitBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the view is returned detached and its root layout_ attributes are
    // not resolved against a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ERecipeListForVisitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflater returns the inflated root, which is the view bind
    // must receive.
    View root = inflater.inflate(R.layout.e_recipe_list_for_visit, parent, false);
    // A true value with a null parent fails at addView with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ERecipeListForVisitBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing child can be reported.
    int id;
    // A null lookup breaks out with id left at that lookup; if both swipeContainerRecipes and
    // upperSeparator were absent, the message would name swipeContainerRecipes.
    missingId: {
      id = R.id.addRecipeButton;
      Button addRecipeButton = ViewBindings.findChildViewById(rootView, id);
      if (addRecipeButton == null) {
        break missingId;
      }

      id = R.id.recipeList;
      ExpandableListView recipeList = ViewBindings.findChildViewById(rootView, id);
      if (recipeList == null) {
        break missingId;
      }

      id = R.id.swipeContainerRecipes;
      SwipeRefreshLayout swipeContainerRecipes = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainerRecipes == null) {
        break missingId;
      }

      id = R.id.upperSeparator;
      View upperSeparator = ViewBindings.findChildViewById(rootView, id);
      if (upperSeparator == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed; the cast requires the root to be a
      // RelativeLayout.
      return new ERecipeListForVisitBinding((RelativeLayout) rootView, addRecipeButton, recipeList,
          swipeContainerRecipes, upperSeparator);
    }
    // The numeric id is converted to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
