/*
 * Wraps the add_label_item layout so callers reach its label text, item image and selection icon
 * as typed fields instead of repeating view lookups. Both inflate overloads build the view tree
 * and pass its root to bind. bind resolves each required child by ID in turn and only then builds
 * the object, so a layout lacking any of the three IDs throws instead of giving a partial binding.
 */
package com.valdelix.economiaemail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valdelix.economiaemail.R;

public final class AddLabelItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView item;

  @NonNull
  public final ImageView itemImg;

  @NonNull
  public final ImageView selectIcon;

  private AddLabelItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView item,
      @NonNull ImageView itemImg, @NonNull ImageView selectIcon) {
    this.rootView = rootView;
    this.item = item;
    this.itemImg = itemImg;
    this.selectIcon = selectIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddLabelItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddLabelItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false here, so parent only supplies layout params; attaching
    // happens separately below so that bind still receives the inflated root itself.
    View root = inflater.inflate(R.layout.add_label_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddLabelItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends every failed lookup to one shared error path, and id keeps the last
    // ID tried, so the message names exactly the view that was absent.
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

      id = R.id.selectIcon;
      ImageView selectIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectIcon == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other root type fails here
      // with a ClassCastException after all three lookups succeeded.
      return new AddLabelItemBinding((RelativeLayout) rootView, item, itemImg, selectIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
