/*
 * Binds the views of the synchronization settings layout. inflate creates the layout, and bind
 * looks up the four radio buttons, the radio group and the save button. bind returns one immutable
 * holder whose root is the scrolling container.
 */
package com.valdelix.economiaemail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valdelix.economiaemail.R;

public final class SynchronizationSettingsFragmentBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final RadioButton hour;

  @NonNull
  public final RadioButton justPush;

  @NonNull
  public final RadioButton min15;

  @NonNull
  public final RadioButton min30;

  @NonNull
  public final Button saveBtn;

  @NonNull
  public final RadioGroup syncSettingsWrapper;

  /**
   * Only bind constructs instances, after every view has been found, so no field is null.
   */
  private SynchronizationSettingsFragmentBinding(@NonNull NestedScrollView rootView,
      @NonNull RadioButton hour, @NonNull RadioButton justPush, @NonNull RadioButton min15,
      @NonNull RadioButton min30, @NonNull Button saveBtn,
      @NonNull RadioGroup syncSettingsWrapper) {
    this.rootView = rootView;
    this.hour = hour;
    this.justPush = justPush;
    this.min15 = min15;
    this.min30 = min30;
    this.saveBtn = saveBtn;
    this.syncSettingsWrapper = syncSettingsWrapper;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SynchronizationSettingsFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates detached, leaving the caller to add the root to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SynchronizationSettingsFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and attaches manually afterwards, so the returned root is
    // the layout's own top view rather than parent. parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.synchronization_settings_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SynchronizationSettingsFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the view that was
    // not found. The code after the block turns that id into the error message.
    missingId: {
      id = R.id.hour;
      RadioButton hour = ViewBindings.findChildViewById(rootView, id);
      if (hour == null) {
        break missingId;
      }

      id = R.id.justPush;
      RadioButton justPush = ViewBindings.findChildViewById(rootView, id);
      if (justPush == null) {
        break missingId;
      }

      id = R.id.min15;
      RadioButton min15 = ViewBindings.findChildViewById(rootView, id);
      if (min15 == null) {
        break missingId;
      }

      id = R.id.min30;
      RadioButton min30 = ViewBindings.findChildViewById(rootView, id);
      if (min30 == null) {
        break missingId;
      }

      id = R.id.saveBtn;
      Button saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      id = R.id.syncSettingsWrapper;
      RadioGroup syncSettingsWrapper = ViewBindings.findChildViewById(rootView, id);
      if (syncSettingsWrapper == null) {
        break missingId;
      }

      // The root is cast without a check, so bind must receive the top view of this layout or a
      // ClassCastException follows.
      return new SynchronizationSettingsFragmentBinding((NestedScrollView) rootView, hour, justPush,
          min15, min30, saveBtn, syncSettingsWrapper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
