/*
 * Binds the inbox_management_fragment layout, whose root must be a ConstraintLayout, to its single
 * required child, inboxRecycler. Both inflate overloads end in bind, which throws if that child is
 * absent.
 */
package com.valdelix.economiaemail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valdelix.economiaemail.R;

public final class InboxManagementFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView inboxRecycler;

  private InboxManagementFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView inboxRecycler) {
    this.rootView = rootView;
    this.inboxRecycler = inboxRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InboxManagementFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InboxManagementFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and then added to parent only when requested; a null parent
    // with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.inbox_management_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InboxManagementFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // With a single lookup, a break can only mean that inboxRecycler is absent. In that case id
    // equals R.id.inboxRecycler when it is reported.
    missingId: {
      id = R.id.inboxRecycler;
      RecyclerView inboxRecycler = ViewBindings.findChildViewById(rootView, id);
      if (inboxRecycler == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new InboxManagementFragmentBinding((ConstraintLayout) rootView, inboxRecycler);
    }
    // Turns the id into a name of the form package:id/inboxRecycler for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
