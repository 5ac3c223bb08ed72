/*
 * Holds typed references to the menu layout's buttons, logos, login text fields and separator
 * views, all found once under a RelativeLayout root. inflate builds the view tree from
 * R.layout.menu_layout and passes it to bind. bind looks up each of the twenty-one child views by
 * id in a fixed order and builds the binding only if every one is found. A caller holding an
 * already inflated view may call bind directly. All fields are final, so an instance keeps the
 * same references for its whole life.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class MenuLayoutBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and reachable only through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button bSettings;

  @NonNull
  public final ImageView companiesLogos;

  /**
   * The separator fields are typed as plain View, so bind accepts any view class under those ids,
   * while the Button, ImageView and TextView fields need a view of that class or a subclass.
   */
  @NonNull
  public final View docSeparator;

  @NonNull
  public final Button documentsMenu;

  @NonNull
  public final ImageView drugBaseLogo;

  @NonNull
  public final View favSeparator;

  @NonNull
  public final Button logOff;

  @NonNull
  public final View logOffSeparator;

  @NonNull
  public final TextView logged;

  @NonNull
  public final TextView loggedAt;

  @NonNull
  public final TextView loggedAtTime;

  @NonNull
  public final TextView loggedName;

  @NonNull
  public final View loggedSeparator;

  @NonNull
  public final TextView loggedType;

  @NonNull
  public final View ordSeparator;

  @NonNull
  public final Button patientsMenu;

  @NonNull
  public final Button recipeOrdersMenu;

  @NonNull
  public final View searchSeparator;

  @NonNull
  public final View settingsSeparator;

  @NonNull
  public final Button visitsMenu;

  @NonNull
  public final ImageView widgetLogo;

  /**
   * Private, so the only way to get an instance is through bind, after every child has been found
   * non-null.
   */
  private MenuLayoutBinding(@NonNull RelativeLayout rootView, @NonNull Button bSettings,
      @NonNull ImageView companiesLogos, @NonNull View docSeparator,
      @NonNull Button documentsMenu, @NonNull ImageView drugBaseLogo,
      @NonNull View favSeparator, @NonNull Button logOff, @NonNull View logOffSeparator,
      @NonNull TextView logged, @NonNull TextView loggedAt, @NonNull TextView loggedAtTime,
      @NonNull TextView loggedName, @NonNull View loggedSeparator, @NonNull TextView loggedType,
      @NonNull View ordSeparator, @NonNull Button patientsMenu,
      @NonNull Button recipeOrdersMenu, @NonNull View searchSeparator,
      @NonNull View settingsSeparator, @NonNull Button visitsMenu, @NonNull ImageView widgetLogo) {
    this.rootView = rootView;
    this.bSettings = bSettings;
    this.companiesLogos = companiesLogos;
    this.docSeparator = docSeparator;
    this.documentsMenu = documentsMenu;
    this.drugBaseLogo = drugBaseLogo;
    this.favSeparator = favSeparator;
    this.logOff = logOff;
    this.logOffSeparator = logOffSeparator;
    this.logged = logged;
    this.loggedAt = loggedAt;
    this.loggedAtTime = loggedAtTime;
    this.loggedName = loggedName;
    this.loggedSeparator = loggedSeparator;
    this.loggedType = loggedType;
    this.ordSeparator = ordSeparator;
    this.patientsMenu = patientsMenu;
    this.recipeOrdersMenu = recipeOrdersMenu;
    this.searchSeparator = searchSeparator;
    this.settingsSeparator = settingsSeparator;
    this.visitsMenu = visitsMenu;
    this.widgetLogo = widgetLogo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed even when not attaching so the inflater can build layout params for the
    // root from it, and attaching is then done separately by addView.
    View root = inflater.inflate(R.layout.menu_layout, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuLayoutBinding bind(@NonNull View rootView) {
    // id is declared outside the labelled block so that after any break it still holds the id of
    // the lookup that failed.
    int id;
    missingId: {
      // Each step stores its id before searching, and the first null ends the block, so only the
      // earliest missing view in this order is reported. For example, with bSettings found but
      // companies_logos absent, id is R.id.companies_logos at the break and none of the later
      // lookups run.
      id = R.id.bSettings;
      Button bSettings = ViewBindings.findChildViewById(rootView, id);
      if (bSettings == null) {
        break missingId;
      }

      id = R.id.companies_logos;
      ImageView companiesLogos = ViewBindings.findChildViewById(rootView, id);
      if (companiesLogos == null) {
        break missingId;
      }

      id = R.id.doc_separator;
      View docSeparator = ViewBindings.findChildViewById(rootView, id);
      if (docSeparator == null) {
        break missingId;
      }

      id = R.id.documentsMenu;
      Button documentsMenu = ViewBindings.findChildViewById(rootView, id);
      if (documentsMenu == null) {
        break missingId;
      }

      id = R.id.drug_base_logo;
      ImageView drugBaseLogo = ViewBindings.findChildViewById(rootView, id);
      if (drugBaseLogo == null) {
        break missingId;
      }

      id = R.id.fav_separator;
      View favSeparator = ViewBindings.findChildViewById(rootView, id);
      if (favSeparator == null) {
        break missingId;
      }

      id = R.id.logOff;
      Button logOff = ViewBindings.findChildViewById(rootView, id);
      if (logOff == null) {
        break missingId;
      }

      id = R.id.log_off_separator;
      View logOffSeparator = ViewBindings.findChildViewById(rootView, id);
      if (logOffSeparator == null) {
        break missingId;
      }

      id = R.id.logged;
      TextView logged = ViewBindings.findChildViewById(rootView, id);
      if (logged == null) {
        break missingId;
      }

      id = R.id.loggedAt;
      TextView loggedAt = ViewBindings.findChildViewById(rootView, id);
      if (loggedAt == null) {
        break missingId;
      }

      id = R.id.loggedAtTime;
      TextView loggedAtTime = ViewBindings.findChildViewById(rootView, id);
      if (loggedAtTime == null) {
        break missingId;
      }

      id = R.id.loggedName;
      TextView loggedName = ViewBindings.findChildViewById(rootView, id);
      if (loggedName == null) {
        break missingId;
      }

      id = R.id.logged_separator;
      View loggedSeparator = ViewBindings.findChildViewById(rootView, id);
      if (loggedSeparator == null) {
        break missingId;
      }

      id = R.id.loggedType;
      TextView loggedType = ViewBindings.findChildViewById(rootView, id);
      if (loggedType == null) {
        break missingId;
      }

      id = R.id.ord_separator;
      View ordSeparator = ViewBindings.findChildViewById(rootView, id);
      if (ordSeparator == null) {
        break missingId;
      }

      id = R.id.patientsMenu;
      Button patientsMenu = ViewBindings.findChildViewById(rootView, id);
      if (patientsMenu == null) {
        break missingId;
      }

      id = R.id.recipeOrdersMenu;
      Button recipeOrdersMenu = ViewBindings.findChildViewById(rootView, id);
      if (recipeOrdersMenu == null) {
        break missingId;
      }

      id = R.id.search_separator;
      View searchSeparator = ViewBindings.findChildViewById(rootView, id);
      if (searchSeparator == null) {
        break missingId;
      }

      id = R.id.settings_separator;
      View settingsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (settingsSeparator == null) {
        break missingId;
      }

      id = R.id.visitsMenu;
      Button visitsMenu = ViewBindings.findChildViewById(rootView, id);
      if (visitsMenu == null) {
        break missingId;
      }

      id = R.id.widget_logo;
      ImageView widgetLogo = ViewBindings.findChildViewById(rootView, id);
      if (widgetLogo == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups succeeded. The root cast assumes the layout's top
      // element is a RelativeLayout and throws ClassCastException otherwise.
      return new MenuLayoutBinding((RelativeLayout) rootView, bSettings, companiesLogos,
          docSeparator, documentsMenu, drugBaseLogo, favSeparator, logOff, logOffSeparator, logged,
          loggedAt, loggedAtTime, loggedName, loggedSeparator, loggedType, ordSeparator,
          patientsMenu, recipeOrdersMenu, searchSeparator, settingsSeparator, visitsMenu,
          widgetLogo);
    }
    // This path runs only after a break. getResourceName turns the numeric id into its full
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as an exception instead of a partly filled binding, so every
    // public field is non-null on any instance that exists.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
