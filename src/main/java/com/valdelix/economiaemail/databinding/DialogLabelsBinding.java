/*
 * Binds the dialog_labels layout, giving typed access to a dialog's title, a list of labels, a
 * new-label entry row with its icon, a divider and cancel and confirm buttons. inflate builds the
 * tree and delegates to bind. bind looks up eight children in a fixed order and stops at the first
 * absent ID, throwing a NullPointerException with that ID's name. The LinearLayout root is exposed
 * through getRoot and is not itself a named field.
 */
package com.valdelix.economiaemail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valdelix.economiaemail.R;

public final class DialogLabelsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested LinearLayout found by ID, separate from the root.
   */
  @NonNull
  public final LinearLayout addNewLabelWrapper;

  @NonNull
  public final Button cancel;

  @NonNull
  public final Button confirm;

  /**
   * Kept as a plain View, so only its presence under the ID is checked, not its widget type.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView newLabel;

  /**
   * The RecyclerView is returned without an adapter or layout manager; whatever fills the label
   * list has to set those before it shows items.
   */
  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final ImageView selectIcon;

  @NonNull
  public final TextView titleDialog;

  private DialogLabelsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout addNewLabelWrapper, @NonNull Button cancel, @NonNull Button confirm,
      @NonNull View divider, @NonNull TextView newLabel, @NonNull RecyclerView recycler,
      @NonNull ImageView selectIcon, @NonNull TextView titleDialog) {
    this.rootView = rootView;
    this.addNewLabelWrapper = addNewLabelWrapper;
    this.cancel = cancel;
    this.confirm = confirm;
    this.divider = divider;
    this.newLabel = newLabel;
    this.recycler = recycler;
    this.selectIcon = selectIcon;
    this.titleDialog = titleDialog;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLabelsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLabelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly, so the returned value is the dialog's root view that bind
    // casts and wraps.
    View root = inflater.inflate(R.layout.dialog_labels, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLabelsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go addNewLabelWrapper, cancel, confirm, divider, newLabel, recycler, selectIcon,
    // titleDialog, so an error reports the first missing view in that sequence even when several
    // are missing.
    missingId: {
      id = R.id.addNewLabelWrapper;
      LinearLayout addNewLabelWrapper = ViewBindings.findChildViewById(rootView, id);
      if (addNewLabelWrapper == null) {
        break missingId;
      }

      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.confirm;
      Button confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.newLabel;
      TextView newLabel = ViewBindings.findChildViewById(rootView, id);
      if (newLabel == null) {
        break missingId;
      }

      id = R.id.recycler;
      // The result is assigned as RecyclerView, so a view of another class under this ID fails
      // with ClassCastException instead of the missing-view error.
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.selectIcon;
      ImageView selectIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectIcon == null) {
        break missingId;
      }

      id = R.id.titleDialog;
      TextView titleDialog = ViewBindings.findChildViewById(rootView, id);
      if (titleDialog == null) {
        break missingId;
      }

      // All eight children are present; the root must be a LinearLayout or the cast throws.
      return new DialogLabelsBinding((LinearLayout) rootView, addNewLabelWrapper, cancel, confirm,
          divider, newLabel, recycler, selectIcon, titleDialog);
    }
    // The failing id becomes its resource name in the exception message, and no binding is
    // returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
