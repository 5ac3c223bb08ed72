/*
 * Binds the template_list layout, a LinearLayout holding a ListView, a TextView, an inner
 * LinearLayout, an EditText, a SwipeRefreshLayout and a plain View, to typed fields. Both inflate
 * overloads finish in bind, which looks up the six children by id in a fixed order and throws on
 * the first absent one. A returned binding therefore has every field set, and callers use the
 * fields directly instead of searching by id.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class TemplateListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listViewTemplate;

  @NonNull
  public final TextView noAnswer;

  @NonNull
  public final LinearLayout searcherBg;

  @NonNull
  public final EditText searcherTemp;

  @NonNull
  public final SwipeRefreshLayout swipeContainerTemplates;

  @NonNull
  public final View topPasek;

  /**
   * Reached only from bind after all six lookups succeed, so no field is null.
   */
  private TemplateListBinding(@NonNull LinearLayout rootView, @NonNull ListView listViewTemplate,
      @NonNull TextView noAnswer, @NonNull LinearLayout searcherBg, @NonNull EditText searcherTemp,
      @NonNull SwipeRefreshLayout swipeContainerTemplates, @NonNull View topPasek) {
    this.rootView = rootView;
    this.listViewTemplate = listViewTemplate;
    this.noAnswer = noAnswer;
    this.searcherBg = searcherBg;
    this.searcherTemp = searcherTemp;
    this.swipeContainerTemplates = swipeContainerTemplates;
    this.topPasek = topPasek;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout root rather than parent, which bind
    // needs for its LinearLayout cast.
    View root = inflater.inflate(R.layout.template_list, parent, false);
    // A true attachToParent requires a non-null parent, else addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.listViewTemplate;
      // Looked up first: if listViewTemplate and topPasek are both absent, only listViewTemplate
      // is named.
      ListView listViewTemplate = ViewBindings.findChildViewById(rootView, id);
      if (listViewTemplate == null) {
        break missingId;
      }

      id = R.id.noAnswer;
      TextView noAnswer = ViewBindings.findChildViewById(rootView, id);
      if (noAnswer == null) {
        break missingId;
      }

      id = R.id.searcherBg;
      // searcherBg is a LinearLayout child distinct from the root; a view with this id of another
      // type makes the assignment throw ClassCastException.
      LinearLayout searcherBg = ViewBindings.findChildViewById(rootView, id);
      if (searcherBg == null) {
        break missingId;
      }

      id = R.id.searcherTemp;
      EditText searcherTemp = ViewBindings.findChildViewById(rootView, id);
      if (searcherTemp == null) {
        break missingId;
      }

      id = R.id.swipeContainerTemplates;
      // The ListView looked up above is found under rootView as well, whether or not it sits
      // inside this SwipeRefreshLayout.
      SwipeRefreshLayout swipeContainerTemplates = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainerTemplates == null) {
        break missingId;
      }

      id = R.id.topPasek;
      // Held only as a plain View, so any view type with this id is accepted.
      View topPasek = ViewBindings.findChildViewById(rootView, id);
      if (topPasek == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout, otherwise ClassCastException.
      return new TemplateListBinding((LinearLayout) rootView, listViewTemplate, noAnswer,
          searcherBg, searcherTemp, swipeContainerTemplates, topPasek);
    }
    // Converts the int id to a package:id/entry name, for example ending in id/searcherTemp when
    // that is the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
