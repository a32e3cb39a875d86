/*
 * Binds the fragment_image_quality layout, a NestedScrollView holding four Buttons, to final
 * fields. inflate turns the layout into views and calls bind. bind looks up fullQualityBtn,
 * highQualityBtn, lowQualityBtn and mediumQualityBtn in that order and throws on the first that is
 * absent. Only when all four are found does it cast the root and call the private constructor.
 */
package com.valdelix.economiaemail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valdelix.economiaemail.R;

public final class FragmentImageQualityBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button fullQualityBtn;

  @NonNull
  public final Button highQualityBtn;

  @NonNull
  public final Button lowQualityBtn;

  @NonNull
  public final Button mediumQualityBtn;

  private FragmentImageQualityBinding(@NonNull NestedScrollView rootView,
      @NonNull Button fullQualityBtn, @NonNull Button highQualityBtn, @NonNull Button lowQualityBtn,
      @NonNull Button mediumQualityBtn) {
    this.rootView = rootView;
    this.fullQualityBtn = fullQualityBtn;
    this.highQualityBtn = highQualityBtn;
    this.lowQualityBtn = lowQualityBtn;
    this.mediumQualityBtn = mediumQualityBtn;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentImageQualityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentImageQualityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here and adding to the parent is left to the explicit addView,
    // so the returned view is the NestedScrollView itself, not the parent.
    View root = inflater.inflate(R.layout.fragment_image_quality, parent, false);
    if (attachToParent) {
      // Requires a non-null parent; a null parent with attachToParent true throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentImageQualityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The order is alphabetical by field, not by quality level: if mediumQualityBtn and
    // lowQualityBtn are both missing, the message names lowQualityBtn.
    missingId: {
      id = R.id.fullQualityBtn;
      Button fullQualityBtn = ViewBindings.findChildViewById(rootView, id);
      if (fullQualityBtn == null) {
        break missingId;
      }

      id = R.id.highQualityBtn;
      Button highQualityBtn = ViewBindings.findChildViewById(rootView, id);
      if (highQualityBtn == null) {
        break missingId;
      }

      id = R.id.lowQualityBtn;
      Button lowQualityBtn = ViewBindings.findChildViewById(rootView, id);
      if (lowQualityBtn == null) {
        break missingId;
      }

      id = R.id.mediumQualityBtn;
      Button mediumQualityBtn = ViewBindings.findChildViewById(rootView, id);
      if (mediumQualityBtn == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a NestedScrollView.
      return new FragmentImageQualityBinding((NestedScrollView) rootView, fullQualityBtn,
          highQualityBtn, lowQualityBtn, mediumQualityBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
