/*
 * Binds the e_recipe_change_dialog layout. The inflate methods build the tree and pass its root to
 * bind, which looks up the two buttons by id and wraps them with the LinearLayout root. If either
 * button is missing, bind throws a NullPointerException naming the missing id instead of returning
 * a partial binding.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class ERecipeChangeDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button changeErecipeDrug;

  @NonNull
  public final Button removeErecipeDrug;

  private ERecipeChangeDialogBinding(@NonNull LinearLayout rootView,
      @NonNull Button changeErecipeDrug, @NonNull Button removeErecipeDrug) {
    this.rootView = rootView;
    this.changeErecipeDrug = changeErecipeDrug;
    this.removeErecipeDrug = removeErecipeDrug;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ERecipeChangeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ERecipeChangeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attachment happens below, and attachToParent
    // true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.e_recipe_change_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ERecipeChangeDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is set before each lookup, so a break leaves it naming the missing button;
      // changeErecipeDrug is checked first, so it is reported when both buttons are absent.
      id = R.id.changeErecipeDrug;
      Button changeErecipeDrug = ViewBindings.findChildViewById(rootView, id);
      if (changeErecipeDrug == null) {
        break missingId;
      }

      id = R.id.removeErecipeDrug;
      Button removeErecipeDrug = ViewBindings.findChildViewById(rootView, id);
      if (removeErecipeDrug == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type throws ClassCastException here even
      // though both buttons were found.
      return new ERecipeChangeDialogBinding((LinearLayout) rootView, changeErecipeDrug,
          removeErecipeDrug);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
