/*
 * Holds typed references to the views of the folder_detail_fragment layout, so callers use fields
 * instead of repeated id lookups. An instance comes only from inflate or bind. inflate builds the
 * view tree from the layout and hands its root to bind. bind looks up each required child by id,
 * stops at the first one that is absent, and otherwise passes all of them to the private
 * constructor. Every field is final and set once there, so a binding never changes which views it
 * points to.
 */
package com.valdelix.economiaemail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valdelix.economiaemail.R;
import com.ralnoro.ia.android.sdk.Ad;

/**
 * Implements ViewBinding, so code written against that interface can reach the root through
 * getRoot without knowing the concrete layout.
 */
public final class FolderDetailFragmentBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; its type is the class that bind casts the given
   * root to.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout adContainer;

  @NonNull
  public final Ad adView;

  @NonNull
  public final Button closeAdButton;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView emptyFolder;

  @NonNull
  public final RecyclerView folderRecyler;

  @NonNull
  public final Button folderRedirectBtn;

  @NonNull
  public final LinearLayout loadMoreWrapper;

  @NonNull
  public final ImageView mailIcon;

  @NonNull
  public final FloatingActionButton newMessageFab;

  @NonNull
  public final ConstraintLayout noMessagesWrapper;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final RelativeLayout refreshLayout;

  @NonNull
  public final EditText searchEdt;

  @NonNull
  public final ImageView searchIcon;

  @NonNull
  public final RelativeLayout searchWrapper;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Private, so bind is the only caller; each argument is non-null because bind breaks out before
   * this call whenever a lookup returns null.
   */
  private FolderDetailFragmentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout adContainer, @NonNull Ad adView, @NonNull Button closeAdButton,
      @NonNull View divider, @NonNull TextView emptyFolder, @NonNull RecyclerView folderRecyler,
      @NonNull Button folderRedirectBtn, @NonNull LinearLayout loadMoreWrapper,
      @NonNull ImageView mailIcon, @NonNull FloatingActionButton newMessageFab,
      @NonNull ConstraintLayout noMessagesWrapper, @NonNull RecyclerView recycler,
      @NonNull RelativeLayout refreshLayout, @NonNull EditText searchEdt,
      @NonNull ImageView searchIcon, @NonNull RelativeLayout searchWrapper,
      @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.adView = adView;
    this.closeAdButton = closeAdButton;
    this.divider = divider;
    this.emptyFolder = emptyFolder;
    this.folderRecyler = folderRecyler;
    this.folderRedirectBtn = folderRedirectBtn;
    this.loadMoreWrapper = loadMoreWrapper;
    this.mailIcon = mailIcon;
    this.newMessageFab = newMessageFab;
    this.noMessagesWrapper = noMessagesWrapper;
    this.recycler = recycler;
    this.refreshLayout = refreshLayout;
    this.searchEdt = searchEdt;
    this.searchIcon = searchIcon;
    this.searchWrapper = searchWrapper;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  /**
   * Narrows ViewBinding's View return type to CoordinatorLayout, so callers can use that class's
   * methods without a cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent, LayoutInflater does not apply the root
   * element's XML layout parameters, and the view is left detached.
   */
  @NonNull
  public static FolderDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FolderDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the returned View is the layout root rather than
    // the parent; the parent is still passed so the root gets layout parameters built for it.
    View root = inflater.inflate(R.layout.folder_detail_fragment, parent, false);
    // When attachToParent is true the root is added here by hand; a null parent in that case
    // throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws while the root is already in the
    // parent.
    return bind(root);
  }

  /**
   * Accepts any view tree built from this layout, including one inflated elsewhere; rootView
   * itself must be a CoordinatorLayout or the cast before the constructor call throws
   * ClassCastException.
   */
  @NonNull
  public static FolderDetailFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Checks run in field order, so when two views are absent the earlier one is named: if
    // recycler and searchEdt are both missing, id still holds R.id.recycler when the block is
    // left.
    missingId: {
      id = R.id.adContainer;
      ConstraintLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.adView;
      // findChildViewById is generic, so a view of another class under this id fails with
      // ClassCastException at this assignment, not with the missing-view message.
      Ad adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.closeAdButton;
      Button closeAdButton = ViewBindings.findChildViewById(rootView, id);
      if (closeAdButton == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.emptyFolder;
      TextView emptyFolder = ViewBindings.findChildViewById(rootView, id);
      if (emptyFolder == null) {
        break missingId;
      }

      id = R.id.folderRecyler;
      RecyclerView folderRecyler = ViewBindings.findChildViewById(rootView, id);
      if (folderRecyler == null) {
        break missingId;
      }

      id = R.id.folderRedirectBtn;
      Button folderRedirectBtn = ViewBindings.findChildViewById(rootView, id);
      if (folderRedirectBtn == null) {
        break missingId;
      }

      id = R.id.loadMoreWrapper;
      LinearLayout loadMoreWrapper = ViewBindings.findChildViewById(rootView, id);
      if (loadMoreWrapper == null) {
        break missingId;
      }

      id = R.id.mailIcon;
      ImageView mailIcon = ViewBindings.findChildViewById(rootView, id);
      if (mailIcon == null) {
        break missingId;
      }

      id = R.id.newMessageFab;
      FloatingActionButton newMessageFab = ViewBindings.findChildViewById(rootView, id);
      if (newMessageFab == null) {
        break missingId;
      }

      id = R.id.noMessagesWrapper;
      ConstraintLayout noMessagesWrapper = ViewBindings.findChildViewById(rootView, id);
      if (noMessagesWrapper == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      RelativeLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.searchEdt;
      EditText searchEdt = ViewBindings.findChildViewById(rootView, id);
      if (searchEdt == null) {
        break missingId;
      }

      id = R.id.searchIcon;
      ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      id = R.id.searchWrapper;
      RelativeLayout searchWrapper = ViewBindings.findChildViewById(rootView, id);
      if (searchWrapper == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeeded; the cast ties this binding to layouts
      // whose root is a CoordinatorLayout.
      return new FolderDetailFragmentBinding((CoordinatorLayout) rootView, adContainer, adView,
          closeAdButton, divider, emptyFolder, folderRecyler, folderRedirectBtn, loadMoreWrapper,
          mailIcon, newMessageFab, noMessagesWrapper, recycler, refreshLayout, searchEdt,
          searchIcon, searchWrapper, swipeRefreshLayout);
    }
    // Only reached through a break, so id names the absent view; getResourceName turns the int
    // into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means no caller receives a binding with an empty
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
