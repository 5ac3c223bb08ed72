/*
 * Holds typed references to the twelve named child views of the e_recipe_for_list_for_visit
 * layout, whose root is a RelativeLayout. Both inflate methods inflate that layout and pass its
 * root to bind, and bind can also be called directly on a root that was inflated elsewhere. bind
 * looks each child up by id in a fixed order and builds the instance only when all twelve are
 * found, so every public field is non-null for the life of the object. If a child is missing, bind
 * throws a NullPointerException that names the missing id.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class ERecipeForListForVisitBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout background;

  @NonNull
  public final Button editOrShowRecipe;

  @NonNull
  public final View firstSep;

  @NonNull
  public final TextView infoFromPatient;

  @NonNull
  public final TextView infoFromPatientTitle;

  @NonNull
  public final LinearLayout recipeChangeLayout;

  @NonNull
  public final TextView recipeDetails;

  @NonNull
  public final Button removeRecipe;

  @NonNull
  public final View secSep;

  @NonNull
  public final TextView titleDateCreate;

  @NonNull
  public final TextView titleTextType;

  @NonNull
  public final ImageView typeImage;

  private ERecipeForListForVisitBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout background, @NonNull Button editOrShowRecipe, @NonNull View firstSep,
      @NonNull TextView infoFromPatient, @NonNull TextView infoFromPatientTitle,
      @NonNull LinearLayout recipeChangeLayout, @NonNull TextView recipeDetails,
      @NonNull Button removeRecipe, @NonNull View secSep, @NonNull TextView titleDateCreate,
      @NonNull TextView titleTextType, @NonNull ImageView typeImage) {
    this.rootView = rootView;
    this.background = background;
    this.editOrShowRecipe = editOrShowRecipe;
    this.firstSep = firstSep;
    this.infoFromPatient = infoFromPatient;
    this.infoFromPatientTitle = infoFromPatientTitle;
    this.recipeChangeLayout = recipeChangeLayout;
    this.recipeDetails = recipeDetails;
    this.removeRecipe = removeRecipe;
    this.secSep = secSep;
    this.titleDateCreate = titleDateCreate;
    this.titleTextType = titleTextType;
    this.typeImage = typeImage;
  }

  /**
   * Narrowed to RelativeLayout, the type bind casts the root to, so callers need no cast of their
   * own.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes have nothing to be resolved against, and the
   * view stays detached until the caller adds it to a hierarchy.
   */
  @NonNull
  public static ERecipeForListForVisitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ERecipeForListForVisitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false because LayoutInflater would otherwise return the parent
    // instead of the inflated layout, and bind needs the layout's own root; the parent is still
    // passed so it can supply matching layout params.
    View root = inflater.inflate(R.layout.e_recipe_for_list_for_visit, parent, false);
    // parent is marked nullable, yet this branch calls addView on it, so attachToParent true
    // requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Only the root's descendants are searched, never the root itself, and the root must be a
   * RelativeLayout for the cast at construction to succeed.
   */
  @NonNull
  public static ERecipeForListForVisitBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing child can be reported.
    int id;
    // A null lookup breaks out of this block, which skips the constructor and falls through to the
    // throw with id still set to that lookup. Lookups run in the order written, so if both
    // firstSep and typeImage were absent, the message would name firstSep.
    missingId: {
      id = R.id.background;
      RelativeLayout background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.editOrShowRecipe;
      Button editOrShowRecipe = ViewBindings.findChildViewById(rootView, id);
      if (editOrShowRecipe == null) {
        break missingId;
      }

      id = R.id.firstSep;
      View firstSep = ViewBindings.findChildViewById(rootView, id);
      if (firstSep == null) {
        break missingId;
      }

      id = R.id.infoFromPatient;
      TextView infoFromPatient = ViewBindings.findChildViewById(rootView, id);
      if (infoFromPatient == null) {
        break missingId;
      }

      id = R.id.infoFromPatientTitle;
      TextView infoFromPatientTitle = ViewBindings.findChildViewById(rootView, id);
      if (infoFromPatientTitle == null) {
        break missingId;
      }

      id = R.id.recipeChangeLayout;
      LinearLayout recipeChangeLayout = ViewBindings.findChildViewById(rootView, id);
      if (recipeChangeLayout == null) {
        break missingId;
      }

      id = R.id.recipeDetails;
      TextView recipeDetails = ViewBindings.findChildViewById(rootView, id);
      if (recipeDetails == null) {
        break missingId;
      }

      id = R.id.removeRecipe;
      Button removeRecipe = ViewBindings.findChildViewById(rootView, id);
      if (removeRecipe == null) {
        break missingId;
      }

      id = R.id.secSep;
      View secSep = ViewBindings.findChildViewById(rootView, id);
      if (secSep == null) {
        break missingId;
      }

      id = R.id.titleDateCreate;
      TextView titleDateCreate = ViewBindings.findChildViewById(rootView, id);
      if (titleDateCreate == null) {
        break missingId;
      }

      id = R.id.titleTextType;
      TextView titleTextType = ViewBindings.findChildViewById(rootView, id);
      if (titleTextType == null) {
        break missingId;
      }

      id = R.id.typeImage;
      ImageView typeImage = ViewBindings.findChildViewById(rootView, id);
      if (typeImage == null) {
        break missingId;
      }

      return new ERecipeForListForVisitBinding((RelativeLayout) rootView, background,
          editOrShowRecipe, firstSep, infoFromPatient, infoFromPatientTitle, recipeChangeLayout,
          recipeDetails, removeRecipe, secSep, titleDateCreate, titleTextType, typeImage);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message;
    // an id that these resources do not know would make it throw NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
