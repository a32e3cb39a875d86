/*
 * Binds the nav_header layout to typed references for its icons and two text views; the root
 * LinearLayout is also exposed as navHeader. inflate builds the tree and passes it to bind. bind
 * checks each required child by id and throws naming the first one missing, so a returned binding
 * always has every field set.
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

public final class NavHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView inboxSettingsHeader;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final ImageView mailLogo;

  /**
   * Alias of the root: bind assigns the same cast root to this field and to rootView.
   */
  @NonNull
  public final LinearLayout navHeader;

  @NonNull
  public final ImageView navHeaderAuthFailedIcon;

  @NonNull
  public final TextView navigationHeaderEmailText;

  @NonNull
  public final TextView usageTxt;

  private NavHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView inboxSettingsHeader, @NonNull ImageView leftIcon,
      @NonNull ImageView mailLogo, @NonNull LinearLayout navHeader,
      @NonNull ImageView navHeaderAuthFailedIcon, @NonNull TextView navigationHeaderEmailText,
      @NonNull TextView usageTxt) {
    this.rootView = rootView;
    this.inboxSettingsHeader = inboxSettingsHeader;
    this.leftIcon = leftIcon;
    this.mailLogo = mailLogo;
    this.navHeader = navHeader;
    this.navHeaderAuthFailedIcon = navHeaderAuthFailedIcon;
    this.navigationHeaderEmailText = navigationHeaderEmailText;
    this.usageTxt = usageTxt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent needs a non-null parent, because addView is then called on it. Passing
   * parent with attachToRoot false lets the inflater give the root layout parameters from parent,
   * while this method handles the attach step.
   */
  @NonNull
  public static NavHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nav_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.inboxSettingsHeader;
      ImageView inboxSettingsHeader = ViewBindings.findChildViewById(rootView, id);
      if (inboxSettingsHeader == null) {
        break missingId;
      }

      id = R.id.leftIcon;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.mailLogo;
      ImageView mailLogo = ViewBindings.findChildViewById(rootView, id);
      if (mailLogo == null) {
        break missingId;
      }

      // The cast sits between lookups, so a root that is not a LinearLayout throws
      // ClassCastException after mailLogo is found but before the later ids are checked.
      LinearLayout navHeader = (LinearLayout) rootView;

      id = R.id.navHeaderAuthFailedIcon;
      ImageView navHeaderAuthFailedIcon = ViewBindings.findChildViewById(rootView, id);
      if (navHeaderAuthFailedIcon == null) {
        break missingId;
      }

      id = R.id.navigationHeaderEmailText;
      TextView navigationHeaderEmailText = ViewBindings.findChildViewById(rootView, id);
      if (navigationHeaderEmailText == null) {
        break missingId;
      }

      id = R.id.usageTxt;
      TextView usageTxt = ViewBindings.findChildViewById(rootView, id);
      if (usageTxt == null) {
        break missingId;
      }

      return new NavHeaderBinding((LinearLayout) rootView, inboxSettingsHeader, leftIcon, mailLogo,
          navHeader, navHeaderAuthFailedIcon, navigationHeaderEmailText, usageTxt);
    }
    // Only failed lookups get here. For example, a missing usageTxt yields "Missing required view
    // with ID: " followed by its package:type/entry resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
