/*
 * Finds the about screen's seven views inside a NestedScrollView root and keeps them as final
 * fields. inflate builds the about_app_fragment layout and hands its root to bind. bind looks up
 * each view by ID and returns a binding only when all of them are found; otherwise it throws,
 * naming the first one it could not find. Callers use getRoot as the fragment's view and the
 * fields for the version text, the update check and the three link rows.
 */
package com.valdelix.economiaemail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valdelix.economiaemail.R;

/**
 * Binding for about_app_fragment: the version line, the update check and the three link rows
 * under a NestedScrollView root.
 */
public final class AboutAppFragmentBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView appVersion;

  @NonNull
  public final LinearLayout infoProtectionWrapper;

  @NonNull
  public final LinearLayout privacySettingsWrapper;

  @NonNull
  public final LinearLayout termWrapper;

  @NonNull
  public final Button updateBtn;

  /**
   * Child 0 is shown while the update check runs, child 1 holds updateBtn.
   */
  @NonNull
  public final ViewSwitcher updateBtnWrapper;

  @NonNull
  public final TextView updateLabel;

  /**
   * Private, so bind is the only caller, and it calls it only after every lookup has succeeded;
   * none of the fields can therefore be null.
   */
  private AboutAppFragmentBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView appVersion, @NonNull LinearLayout infoProtectionWrapper,
      @NonNull LinearLayout privacySettingsWrapper, @NonNull LinearLayout termWrapper,
      @NonNull Button updateBtn, @NonNull ViewSwitcher updateBtnWrapper,
      @NonNull TextView updateLabel) {
    this.rootView = rootView;
    this.appVersion = appVersion;
    this.infoProtectionWrapper = infoProtectionWrapper;
    this.privacySettingsWrapper = privacySettingsWrapper;
    this.termWrapper = termWrapper;
    this.updateBtn = updateBtn;
    this.updateBtnWrapper = updateBtnWrapper;
    this.updateLabel = updateLabel;
  }

  /**
   * Narrows the View that ViewBinding declares to NestedScrollView, so callers get the scroll
   * container without a cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutAppFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout params from the XML are dropped and the view stays
    // detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutAppFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind receives the NestedScrollView root. A true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.about_app_fragment, parent, false);
    if (attachToParent) {
      // When a parent was passed, inflation already gave the root layout params generated by that
      // parent, so addView attaches it with them.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutAppFragmentBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so the value it last held survives a break and still
    // names the missing view.
    int id;
    // Lookups run in field order; the first missing view breaks out with id still naming it.
    missingId: {
      id = R.id.appVersion;
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        // The first miss wins: if appVersion and updateLabel were both absent, only appVersion
        // would be reported.
        break missingId;
      }

      id = R.id.infoProtectionWrapper;
      LinearLayout infoProtectionWrapper = ViewBindings.findChildViewById(rootView, id);
      if (infoProtectionWrapper == null) {
        break missingId;
      }

      id = R.id.privacySettingsWrapper;
      LinearLayout privacySettingsWrapper = ViewBindings.findChildViewById(rootView, id);
      if (privacySettingsWrapper == null) {
        break missingId;
      }

      id = R.id.termWrapper;
      LinearLayout termWrapper = ViewBindings.findChildViewById(rootView, id);
      if (termWrapper == null) {
        break missingId;
      }

      id = R.id.updateBtn;
      Button updateBtn = ViewBindings.findChildViewById(rootView, id);
      if (updateBtn == null) {
        break missingId;
      }

      id = R.id.updateBtnWrapper;
      ViewSwitcher updateBtnWrapper = ViewBindings.findChildViewById(rootView, id);
      if (updateBtnWrapper == null) {
        break missingId;
      }

      id = R.id.updateLabel;
      TextView updateLabel = ViewBindings.findChildViewById(rootView, id);
      if (updateLabel == null) {
        break missingId;
      }

      // A root that is not a NestedScrollView throws ClassCastException.
      return new AboutAppFragmentBinding((NestedScrollView) rootView, appVersion,
          infoProtectionWrapper, privacySettingsWrapper, termWrapper, updateBtn, updateBtnWrapper,
          updateLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: with updateBtn absent, id still holds R.id.updateBtn, and the message ends in that
    // ID's resource name in package:type/entry form, ending ":id/updateBtn". A layout lacking a
    // view therefore fails here, at bind time, not later at first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
