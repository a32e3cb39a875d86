/*
 * Binds the inbox_item_menu layout, whose root must be a LinearLayout, to typed fields. bind
 * resolves five child ids in order and throws, naming the first one missing. navHeader is the root
 * view cast to LinearLayout rather than a looked-up child, so it is the same object that getRoot
 * returns. Both inflate overloads end in bind.
 */
package com.valdelix.economiaemail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valdelix.economiaemail.R;

public final class InboxItemMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView authFailedIcon;

  @NonNull
  public final ImageView chevronIc;

  @NonNull
  public final TextView emailTxt;

  @NonNull
  public final ImageView mailLogo;

  @NonNull
  public final LinearLayout navHeader;

  @NonNull
  public final TextView usageTxt;

  private InboxItemMenuBinding(@NonNull LinearLayout rootView, @NonNull ImageView authFailedIcon,
      @NonNull ImageView chevronIc, @NonNull TextView emailTxt, @NonNull ImageView mailLogo,
      @NonNull LinearLayout navHeader, @NonNull TextView usageTxt) {
    this.rootView = rootView;
    this.authFailedIcon = authFailedIcon;
    this.chevronIc = chevronIc;
    this.emailTxt = emailTxt;
    this.mailLogo = mailLogo;
    this.navHeader = navHeader;
    this.usageTxt = usageTxt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InboxItemMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InboxItemMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build LayoutParams. Attaching happens
    // separately, and it throws NullPointerException if attachToParent is true while parent is
    // null.
    View root = inflater.inflate(R.layout.inbox_item_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InboxItemMenuBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out with id still set to it, so the code after the block reports
    // the exact view that is missing.
    missingId: {
      id = R.id.authFailedIcon;
      ImageView authFailedIcon = ViewBindings.findChildViewById(rootView, id);
      if (authFailedIcon == null) {
        break missingId;
      }

      id = R.id.chevronIc;
      ImageView chevronIc = ViewBindings.findChildViewById(rootView, id);
      if (chevronIc == null) {
        break missingId;
      }

      id = R.id.emailTxt;
      TextView emailTxt = ViewBindings.findChildViewById(rootView, id);
      if (emailTxt == null) {
        break missingId;
      }

      id = R.id.mailLogo;
      ImageView mailLogo = ViewBindings.findChildViewById(rootView, id);
      if (mailLogo == null) {
        break missingId;
      }

      // Set from the root without a lookup, so this step can only fail by ClassCastException when
      // the root is not a LinearLayout; it never breaks out of the block.
      LinearLayout navHeader = (LinearLayout) rootView;

      id = R.id.usageTxt;
      TextView usageTxt = ViewBindings.findChildViewById(rootView, id);
      if (usageTxt == null) {
        break missingId;
      }

      // The root is passed both as rootView and as navHeader, so the two fields alias one view.
      return new InboxItemMenuBinding((LinearLayout) rootView, authFailedIcon, chevronIc, emailTxt,
          mailLogo, navHeader, usageTxt);
    }
    // Resolves the failing id, for example R.id.mailLogo, to a name like
    // com.valdelix.economiaemail:id/mailLogo for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
