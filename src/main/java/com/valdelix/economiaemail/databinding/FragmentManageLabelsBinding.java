/*
 * Exposes the fragment_manage_labels layout's views as fields: a CoordinatorLayout root with a
 * FloatingActionButton, a ConstraintLayout, a TextView, a ProgressBar and a RecyclerView. inflate
 * produces the tree and passes its root to bind. bind resolves the five ids one after another and
 * stops at the first absent id to throw with its resource name. Otherwise it casts the root and
 * fills the private constructor.
 */
package com.valdelix.economiaemail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valdelix.economiaemail.R;

public final class FragmentManageLabelsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton addLabelFab;

  /**
   * Uses the same id constants, betaInformationFragment and infoTextView, as
   * FragmentBetaInformationBinding; which views they reach depends only on the rootView passed to
   * bind.
   */
  @NonNull
  public final ConstraintLayout betaInformationFragment;

  @NonNull
  public final TextView infoTextView;

  @NonNull
  public final ProgressBar progressManageLabels;

  @NonNull
  public final RecyclerView recycler;

  /**
   * Private, so bind is the only caller, and only after every argument has been found.
   */
  private FragmentManageLabelsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton addLabelFab,
      @NonNull ConstraintLayout betaInformationFragment, @NonNull TextView infoTextView,
      @NonNull ProgressBar progressManageLabels, @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.addLabelFab = addLabelFab;
    this.betaInformationFragment = betaInformationFragment;
    this.infoTextView = infoTextView;
    this.progressManageLabels = progressManageLabels;
    this.recycler = recycler;
  }

  /**
   * Returns the root typed as CoordinatorLayout, so callers skip a cast from View.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManageLabelsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManageLabelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; the flag passed to LayoutInflater is false
    // whatever attachToParent is.
    View root = inflater.inflate(R.layout.fragment_manage_labels, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManageLabelsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // For example, a layout without progressManageLabels passes the first three lookups, breaks
    // with id set to R.id.progressManageLabels, and recycler is never searched.
    missingId: {
      id = R.id.addLabelFab;
      FloatingActionButton addLabelFab = ViewBindings.findChildViewById(rootView, id);
      if (addLabelFab == null) {
        break missingId;
      }

      id = R.id.betaInformationFragment;
      ConstraintLayout betaInformationFragment = ViewBindings.findChildViewById(rootView, id);
      if (betaInformationFragment == null) {
        break missingId;
      }

      id = R.id.infoTextView;
      TextView infoTextView = ViewBindings.findChildViewById(rootView, id);
      if (infoTextView == null) {
        break missingId;
      }

      id = R.id.progressManageLabels;
      ProgressBar progressManageLabels = ViewBindings.findChildViewById(rootView, id);
      if (progressManageLabels == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a CoordinatorLayout.
      return new FragmentManageLabelsBinding((CoordinatorLayout) rootView, addLabelFab,
          betaInformationFragment, infoTextView, progressManageLabels, recycler);
    }
    // Only the first missing view is reported; after it is added, a later bind may stop at a later
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
