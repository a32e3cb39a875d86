/*
 * Binds the provider_label layout, whose root is itself a TextView, so there are no children to
 * search and the root doubles as providerLabel.
 */
package com.valdelix.economiaemail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valdelix.economiaemail.R;

public final class ProviderLabelBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Same instance as rootView.
   */
  @NonNull
  public final TextView providerLabel;

  private ProviderLabelBinding(@NonNull TextView rootView, @NonNull TextView providerLabel) {
    this.rootView = rootView;
    this.providerLabel = providerLabel;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ProviderLabelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent requires a non-null parent, since addView is called on it.
   */
  @NonNull
  public static ProviderLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.provider_label, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProviderLabelBinding bind(@NonNull View rootView) {
    // A null root throws with the message "rootView"; there is no id lookup to fail as in larger
    // bindings. A root that is not a TextView fails the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView providerLabel = (TextView) rootView;

    return new ProviderLabelBinding((TextView) rootView, providerLabel);
  }
}
