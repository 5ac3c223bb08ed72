/*
 * Binds the forms_list layout: a ListView, a SwipeRefreshLayout, a SwitchMaterial, a LinearLayout
 * and a plain view under a RelativeLayout root. inflate hands the root to bind, which needs all
 * five children and throws a NullPointerException naming the first absent id. The binding sets no
 * adapters or listeners; callers attach them through the public fields.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.draralia.drwidget_gabinet.R;

public final class FormsListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView listViewForms;

  /**
   * A SwitchMaterial from the Material Components library; the layout must use that class for
   * safeSettings or the typed assignment fails.
   */
  @NonNull
  public final SwitchMaterial safeSettings;

  @NonNull
  public final LinearLayout secureLayout;

  /**
   * The androidx SwipeRefreshLayout, found by id like the other children rather than assumed to be
   * the root.
   */
  @NonNull
  public final SwipeRefreshLayout swipeContainerForms;

  @NonNull
  public final View topPasek;

  private FormsListBinding(@NonNull RelativeLayout rootView, @NonNull ListView listViewForms,
      @NonNull SwitchMaterial safeSettings, @NonNull LinearLayout secureLayout,
      @NonNull SwipeRefreshLayout swipeContainerForms, @NonNull View topPasek) {
    this.rootView = rootView;
    this.listViewForms = listViewForms;
    this.safeSettings = safeSettings;
    this.secureLayout = secureLayout;
    this.swipeContainerForms = swipeContainerForms;
    this.topPasek = topPasek;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormsListBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with parent null and attachToParent false, the one combination of the
    // three-argument form that needs no container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.forms_list, parent, false);
    // A true flag with a null parent throws here; with a real parent, the root is added after
    // inflation so that bind still receives the root rather than the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormsListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.listViewForms;
      ListView listViewForms = ViewBindings.findChildViewById(rootView, id);
      if (listViewForms == null) {
        break missingId;
      }

      id = R.id.safeSettings;
      SwitchMaterial safeSettings = ViewBindings.findChildViewById(rootView, id);
      if (safeSettings == null) {
        break missingId;
      }

      id = R.id.secureLayout;
      LinearLayout secureLayout = ViewBindings.findChildViewById(rootView, id);
      if (secureLayout == null) {
        break missingId;
      }

      id = R.id.swipeContainerForms;
      SwipeRefreshLayout swipeContainerForms = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainerForms == null) {
        break missingId;
      }

      id = R.id.topPasek;
      View topPasek = ViewBindings.findChildViewById(rootView, id);
      if (topPasek == null) {
        break missingId;
      }

      // Reached only when all five lookups have found a view.
      return new FormsListBinding((RelativeLayout) rootView, listViewForms, safeSettings,
          secureLayout, swipeContainerForms, topPasek);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
