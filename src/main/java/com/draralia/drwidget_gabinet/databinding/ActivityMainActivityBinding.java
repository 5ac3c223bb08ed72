/*
 * Binds the activity_main_activity layout, whose root is a DrawerLayout, to typed fields for its
 * content area, frame container, main view, navigation host, bottom navigation bar and drawer
 * container. inflate creates the tree and passes it to bind, which checks each required child in
 * turn and throws on the first one missing. The returned binding keeps every view, and getRoot
 * returns the drawer.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.draralia.drwidget_gabinet.R;

public final class ActivityMainActivityBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final LinearLayout content;

  /**
   * Same object as rootView: bind fills both from the root instead of looking this one up.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final LinearLayout mainView;

  /**
   * Its id, nav_host_fragment, is the one VisitHistoryAdapter hands to
   * Navigation.findNavController to open visit details.
   */
  @NonNull
  public final FragmentContainerView navHostFragment;

  @NonNull
  public final BottomNavigationView navigationBottom;

  @NonNull
  public final FragmentContainerView navigationDrawer;

  private ActivityMainActivityBinding(@NonNull DrawerLayout rootView, @NonNull LinearLayout content,
      @NonNull DrawerLayout drawerLayout, @NonNull FrameLayout frameContainer,
      @NonNull LinearLayout mainView, @NonNull FragmentContainerView navHostFragment,
      @NonNull BottomNavigationView navigationBottom,
      @NonNull FragmentContainerView navigationDrawer) {
    this.rootView = rootView;
    this.content = content;
    this.drawerLayout = drawerLayout;
    this.frameContainer = frameContainer;
    this.mainView = mainView;
    this.navHostFragment = navHostFragment;
    this.navigationBottom = navigationBottom;
    this.navigationDrawer = navigationDrawer;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true the root is added to parent after inflation, so parent must not be
   * null in that case.
   */
  @NonNull
  public static ActivityMainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainActivityBinding bind(@NonNull View rootView) {
    int id;
    // Ids are checked in a fixed order, and the id variable holds the one being searched, so after
    // a break it identifies the first missing view.
    missingId: {
      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      // The drawer is the root view itself, so it needs no lookup and no missing-id check; a root
      // of another type throws ClassCastException here.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.frame_container;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.mainView;
      LinearLayout mainView = ViewBindings.findChildViewById(rootView, id);
      if (mainView == null) {
        break missingId;
      }

      id = R.id.nav_host_fragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      id = R.id.navigationBottom;
      BottomNavigationView navigationBottom = ViewBindings.findChildViewById(rootView, id);
      if (navigationBottom == null) {
        break missingId;
      }

      id = R.id.navigation_drawer;
      FragmentContainerView navigationDrawer = ViewBindings.findChildViewById(rootView, id);
      if (navigationDrawer == null) {
        break missingId;
      }

      // rootView is cast again for the root field, so rootView and drawerLayout refer to the same
      // DrawerLayout.
      return new ActivityMainActivityBinding((DrawerLayout) rootView, content, drawerLayout,
          frameContainer, mainView, navHostFragment, navigationBottom, navigationDrawer);
    }
    // Reached only through a break; the exception message carries the resource name of the id that
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
