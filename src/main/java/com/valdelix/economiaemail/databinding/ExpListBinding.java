/*
 * Binds the exp_list layout, whose root is itself an ExpandableListView with no other named views.
 * inflate builds the view and bind wraps that root, so callers use getRoot to reach the list.
 */
package com.valdelix.economiaemail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valdelix.economiaemail.R;

public final class ExpListBinding implements ViewBinding {
  @NonNull
  private final ExpandableListView rootView;

  private ExpListBinding(@NonNull ExpandableListView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ExpandableListView getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExpListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach is false here; attachToParent adds the list to parent afterwards, keeping the
    // returned root as the list itself.
    View root = inflater.inflate(R.layout.exp_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExpListBinding bind(@NonNull View rootView) {
    // With no child IDs to resolve, the only failure checked is a null root, reported with the
    // parameter name as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast requires the layout's root to be an ExpandableListView; any other root type throws
    // ClassCastException here.
    return new ExpListBinding((ExpandableListView) rootView);
  }
}
