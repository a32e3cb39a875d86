/*
 * Binds the contact_item layout, exposing an address text view and a personal-name text view under
 * a LinearLayout root. inflate creates the view tree and passes its root to bind, which resolves
 * addressTxt first and then personalTxt. The first absent ID is reported by resource name in a
 * NullPointerException, so a returned binding always holds both views.
 */
package com.valdelix.economiaemail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valdelix.economiaemail.R;

public final class ContactItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addressTxt;

  @NonNull
  public final TextView personalTxt;

  private ContactItemBinding(@NonNull LinearLayout rootView, @NonNull TextView addressTxt,
      @NonNull TextView personalTxt) {
    this.rootView = rootView;
    this.addressTxt = addressTxt;
    this.personalTxt = personalTxt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by a later addView so bind still gets the inflated root; parent is
    // otherwise used only for layout params.
    View root = inflater.inflate(R.layout.contact_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order decides which ID is reported: with both views absent, the message names
      // addressTxt.
      id = R.id.addressTxt;
      TextView addressTxt = ViewBindings.findChildViewById(rootView, id);
      if (addressTxt == null) {
        break missingId;
      }

      id = R.id.personalTxt;
      TextView personalTxt = ViewBindings.findChildViewById(rootView, id);
      if (personalTxt == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; the layout must use that root type or this line throws
      // ClassCastException.
      return new ContactItemBinding((LinearLayout) rootView, addressTxt, personalTxt);
    }
    // Builds the error text from the failing id's resource name and throws before any binding
    // exists.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
