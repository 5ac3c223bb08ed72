/*
 * Binds five named child views of the e_recipe_list layout, a button, an info LinearLayout, a
 * ListView, a SwipeRefreshLayout and a plain View, under a RelativeLayout root. Inflating through
 * either inflate method always ends in bind, which searches the root's descendants for each id and
 * constructs the binding only when all five exist. A missing child ends in a NullPointerException
 * carrying the resource name of that id.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class ERecipeListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button howItWorks;

  @NonNull
  public final LinearLayout infoRecipes;

  @NonNull
  public final ListView recipeList;

  @NonNull
  public final SwipeRefreshLayout swipeContainerRecipes;

  @NonNull
  public final View topPasek;

  private ERecipeListBinding(@NonNull RelativeLayout rootView, @NonNull Button howItWorks,
      @NonNull LinearLayout infoRecipes, @NonNull ListView recipeList,
      @NonNull SwipeRefreshLayout swipeContainerRecipes, @NonNull View topPasek) {
    this.rootView = rootView;
    this.howItWorks = howItWorks;
    this.infoRecipes = infoRecipes;
    this.recipeList = recipeList;
    this.swipeContainerRecipes = swipeContainerRecipes;
    this.topPasek = topPasek;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ERecipeListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so nothing is attached and the root's layout_ attributes have no parent
    // to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ERecipeListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater returning the layout root instead of the parent; the
    // optional attach follows on the next lines.
    View root = inflater.inflate(R.layout.e_recipe_list, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ERecipeListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing child can be reported.
    int id;
    // The first null lookup breaks out with id still holding its value; for example, a layout
    // without recipeList and topPasek reports recipeList, because it is checked first.
    missingId: {
      id = R.id.howItWorks;
      Button howItWorks = ViewBindings.findChildViewById(rootView, id);
      if (howItWorks == null) {
        break missingId;
      }

      id = R.id.infoRecipes;
      LinearLayout infoRecipes = ViewBindings.findChildViewById(rootView, id);
      if (infoRecipes == null) {
        break missingId;
      }

      id = R.id.recipeList;
      ListView recipeList = ViewBindings.findChildViewById(rootView, id);
      if (recipeList == null) {
        break missingId;
      }

      id = R.id.swipeContainerRecipes;
      // Typed as the androidx SwipeRefreshLayout, so the layout must declare that class at this id
      // or the assignment throws ClassCastException.
      SwipeRefreshLayout swipeContainerRecipes = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainerRecipes == null) {
        break missingId;
      }

      id = R.id.topPasek;
      View topPasek = ViewBindings.findChildViewById(rootView, id);
      if (topPasek == null) {
        break missingId;
      }

      // Only reachable after all five lookups succeeded; the cast makes a RelativeLayout root a
      // precondition of bind.
      return new ERecipeListBinding((RelativeLayout) rootView, howItWorks, infoRecipes, recipeList,
          swipeContainerRecipes, topPasek);
    }
    // Builds the message from the resource name of the id that failed, not from the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
