/*
 * Binds the default_group_item layout, exposing seven child views of a ConstraintLayout row: item
 * and title texts, a subtitle, total and unread counts, an image and a selection background view.
 * inflate creates the tree and calls bind, which resolves the seven IDs in a fixed order. A
 * missing ID stops the walk, and bind throws a NullPointerException naming that ID. Only a layout
 * containing every one of them produces a binding.
 */
package com.valdelix.economiaemail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valdelix.economiaemail.R;

public final class DefaultGroupItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView item;

  @NonNull
  public final ImageView itemImg;

  @NonNull
  public final TextView msgCount;

  @NonNull
  public final TextView msgUnreadCount;

  /**
   * Held as a plain View because the binding only needs a reference to it, whatever its concrete
   * class in the layout.
   */
  @NonNull
  public final View selectedBackground;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final TextView title;

  /**
   * Fields are assigned once here and are final, so a binding's view references stay fixed for its
   * lifetime.
   */
  private DefaultGroupItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView item,
      @NonNull ImageView itemImg, @NonNull TextView msgCount, @NonNull TextView msgUnreadCount,
      @NonNull View selectedBackground, @NonNull TextView subTitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.item = item;
    this.itemImg = itemImg;
    this.msgCount = msgCount;
    this.msgUnreadCount = msgUnreadCount;
    this.selectedBackground = selectedBackground;
    this.subTitle = subTitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DefaultGroupItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DefaultGroupItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false for attaching; when attachToParent is true the row is added to
    // parent explicitly before binding.
    View root = inflater.inflate(R.layout.default_group_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DefaultGroupItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run item, itemImg, msgCount, msgUnreadCount, selectedBackground, subTitle, title; if
    // both msgCount and title are absent, the error names msgCount because it is tried first.
    missingId: {
      id = R.id.item;
      TextView item = ViewBindings.findChildViewById(rootView, id);
      if (item == null) {
        break missingId;
      }

      id = R.id.itemImg;
      ImageView itemImg = ViewBindings.findChildViewById(rootView, id);
      if (itemImg == null) {
        break missingId;
      }

      id = R.id.msgCount;
      TextView msgCount = ViewBindings.findChildViewById(rootView, id);
      if (msgCount == null) {
        break missingId;
      }

      id = R.id.msgUnreadCount;
      TextView msgUnreadCount = ViewBindings.findChildViewById(rootView, id);
      if (msgUnreadCount == null) {
        break missingId;
      }

      id = R.id.selectedBackground;
      // Fetched as View, so any widget type under this ID passes; only its absence fails.
      View selectedBackground = ViewBindings.findChildViewById(rootView, id);
      if (selectedBackground == null) {
        break missingId;
      }

      id = R.id.subTitle;
      TextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Every lookup succeeded here; the root must be a ConstraintLayout for the cast to succeed.
      return new DefaultGroupItemBinding((ConstraintLayout) rootView, item, itemImg, msgCount,
          msgUnreadCount, selectedBackground, subTitle, title);
    }
    // id holds the failed lookup's ID, turned into a resource name so the exception points at that
    // exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
