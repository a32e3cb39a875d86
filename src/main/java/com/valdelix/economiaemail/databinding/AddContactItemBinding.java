/*
 * Looks up the five views of one address-field row inside a FrameLayout root and keeps them as
 * final fields. inflate creates the add_contact_item layout and passes its root to bind. bind
 * returns a binding only when addContactBtn, addContactEditText, addContactLabel, contactWrapper
 * and removeBtn are all present, and otherwise throws with the resource name of the first one
 * missing. getRoot gives the row itself, ready to be added to a list of recipients.
 */
package com.valdelix.economiaemail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valdelix.economiaemail.R;

/**
 * Binding for add_contact_item, one recipient of an address field: the + button, the address
 * input and the contact chip with its remove button, under a FrameLayout root.
 */
public final class AddContactItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView addContactBtn;

  @NonNull
  public final EditText addContactEditText;

  @NonNull
  public final TextView addContactLabel;

  @NonNull
  public final LinearLayout contactWrapper;

  @NonNull
  public final ImageView removeBtn;

  /**
   * Only bind reaches this private constructor, after all five lookups succeeded, so every field
   * holds a real view.
   */
  private AddContactItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView addContactBtn,
      @NonNull EditText addContactEditText, @NonNull TextView addContactLabel,
      @NonNull LinearLayout contactWrapper, @NonNull ImageView removeBtn) {
    this.rootView = rootView;
    this.addContactBtn = addContactBtn;
    this.addContactEditText = addContactEditText;
    this.addContactLabel = addContactLabel;
    this.contactWrapper = contactWrapper;
    this.removeBtn = removeBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddContactItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the row comes back detached and without
    // parent-generated layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddContactItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind receives the FrameLayout root. A true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.add_contact_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddContactItemBinding bind(@NonNull View rootView) {
    // Kept outside the labelled block so that after a break it still holds the ID of the view that
    // was not found.
    int id;
    // Lookups run in field order; the first missing view breaks out with id still naming it.
    missingId: {
      id = R.id.addContactBtn;
      ImageView addContactBtn = ViewBindings.findChildViewById(rootView, id);
      if (addContactBtn == null) {
        // Lookups stop at the first absence; later views are never searched once one is missing.
        break missingId;
      }

      id = R.id.addContactEditText;
      EditText addContactEditText = ViewBindings.findChildViewById(rootView, id);
      if (addContactEditText == null) {
        break missingId;
      }

      id = R.id.addContactLabel;
      TextView addContactLabel = ViewBindings.findChildViewById(rootView, id);
      if (addContactLabel == null) {
        break missingId;
      }

      id = R.id.contactWrapper;
      LinearLayout contactWrapper = ViewBindings.findChildViewById(rootView, id);
      if (contactWrapper == null) {
        break missingId;
      }

      id = R.id.removeBtn;
      ImageView removeBtn = ViewBindings.findChildViewById(rootView, id);
      if (removeBtn == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException.
      return new AddContactItemBinding((FrameLayout) rootView, addContactBtn, addContactEditText,
          addContactLabel, contactWrapper, removeBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if removeBtn is not in the layout, id is R.id.removeBtn when the loop breaks, and
    // the exception text ends with its full resource name, ending ":id/removeBtn".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
