/*
 * Binds the email_add_edditetxt layout, which holds a Material TextInputEditText for the name part
 * of an address, a text view for its extension, and two plain views, a divider and an underline,
 * inside a ConstraintLayout. inflate creates the tree and calls bind, which finds divider,
 * extension, name field and underline in that order. The first absent ID ends the walk with a
 * NullPointerException naming it.
 */
package com.valdelix.economiaemail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.valdelix.economiaemail.R;

public final class EmailAddEdditetxtBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView emailExtensionEdit;

  /**
   * Typed as TextInputEditText from the Material library, so text-input members are reachable
   * without casting.
   */
  @NonNull
  public final TextInputEditText emailNameEdit;

  @NonNull
  public final View underline;

  private EmailAddEdditetxtBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull TextView emailExtensionEdit, @NonNull TextInputEditText emailNameEdit,
      @NonNull View underline) {
    this.rootView = rootView;
    this.divider = divider;
    this.emailExtensionEdit = emailExtensionEdit;
    this.emailNameEdit = emailNameEdit;
    this.underline = underline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmailAddEdditetxtBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmailAddEdditetxtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater's attach flag is always false; when attachToParent is true, addView runs
    // separately so bind sees the inflated root.
    View root = inflater.inflate(R.layout.email_add_edditetxt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmailAddEdditetxtBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so the break path knows which of the four IDs failed.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.emailExtensionEdit;
      TextView emailExtensionEdit = ViewBindings.findChildViewById(rootView, id);
      if (emailExtensionEdit == null) {
        break missingId;
      }

      id = R.id.emailNameEdit;
      // A view under this ID that is not a TextInputEditText fails the implicit cast here with
      // ClassCastException instead of the missing-view error.
      TextInputEditText emailNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (emailNameEdit == null) {
        break missingId;
      }

      id = R.id.underline;
      View underline = ViewBindings.findChildViewById(rootView, id);
      if (underline == null) {
        break missingId;
      }

      // Reached only when all four views resolved; the root must be a ConstraintLayout.
      return new EmailAddEdditetxtBinding((ConstraintLayout) rootView, divider, emailExtensionEdit,
          emailNameEdit, underline);
    }
    // Converts the failing id to its resource name, so the message identifies the absent view by
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
