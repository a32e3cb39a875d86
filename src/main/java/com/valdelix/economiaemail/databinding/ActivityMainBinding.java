package com.valdelix.economiaemail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.valdelix.economiaemail.R;

/**
 * Binding for activity_main. The root DrawerLayout carries the drawerLayout ID, so it is exposed
 * both as getRoot() and as drawerLayout. navHeader is the included nav_header, bound through its
 * own binding.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final RecyclerView accountsRecycler;

  @NonNull
  public final LinearLayout bottomWrapper;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final RecyclerView foldersView;

  @NonNull
  public final FrameLayout layoutContainer;

  @NonNull
  public final NavHeaderBinding navHeader;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final RelativeLayout progressView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityMainBinding(@NonNull DrawerLayout rootView,
      @NonNull RecyclerView accountsRecycler, @NonNull LinearLayout bottomWrapper,
      @NonNull DrawerLayout drawerLayout, @NonNull RecyclerView foldersView,
      @NonNull FrameLayout layoutContainer, @NonNull NavHeaderBinding navHeader,
      @NonNull NavigationView navView, @NonNull RelativeLayout progressView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.accountsRecycler = accountsRecycler;
    this.bottomWrapper = bottomWrapper;
    this.drawerLayout = drawerLayout;
    this.foldersView = foldersView;
    this.layoutContainer = layoutContainer;
    this.navHeader = navHeader;
    this.navView = navView;
    this.progressView = progressView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind receives this layout's root. It is added to the parent only on
    // request, and a null parent then throws.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order; the first missing view breaks out with id still naming it.
    missingId: {
      id = R.id.accountsRecycler;
      RecyclerView accountsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (accountsRecycler == null) {
        break missingId;
      }

      id = R.id.bottomWrapper;
      LinearLayout bottomWrapper = ViewBindings.findChildViewById(rootView, id);
      if (bottomWrapper == null) {
        break missingId;
      }

      // drawerLayout is the root itself, taken by cast because findChildViewById searches only
      // its descendants. A root that is not a DrawerLayout throws ClassCastException.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.foldersView;
      RecyclerView foldersView = ViewBindings.findChildViewById(rootView, id);
      if (foldersView == null) {
        break missingId;
      }

      id = R.id.layout_container;
      FrameLayout layoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutContainer == null) {
        break missingId;
      }

      // The include carries the navHeader ID; its views are bound by the included layout's own
      // binding.
      id = R.id.navHeader;
      View navHeader = ViewBindings.findChildViewById(rootView, id);
      if (navHeader == null) {
        break missingId;
      }
      NavHeaderBinding binding_navHeader = NavHeaderBinding.bind(navHeader);

      id = R.id.navView;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.progressView;
      RelativeLayout progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityMainBinding((DrawerLayout) rootView, accountsRecycler, bottomWrapper,
          drawerLayout, foldersView, layoutContainer, binding_navHeader, navView, progressView,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
