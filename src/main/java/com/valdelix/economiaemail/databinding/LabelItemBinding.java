/*
 * Binds the label_item layout, whose root must be the project's SwipeLayout, to typed fields. bind
 * resolves five child ids in order and throws, naming the first one missing. swipeItemLayout is
 * the root cast to SwipeLayout rather than a looked-up child, so it and getRoot refer to one
 * object. Both inflate overloads end in bind.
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
import com.valdelix.economiaemail.view.SwipeLayout;

public final class LabelItemBinding implements ViewBinding {
  @NonNull
  private final SwipeLayout rootView;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final ImageView dragImg;

  @NonNull
  public final TextView item;

  @NonNull
  public final ImageView itemImg;

  @NonNull
  public final RelativeLayout itemWrapper;

  @NonNull
  public final SwipeLayout swipeItemLayout;

  private LabelItemBinding(@NonNull SwipeLayout rootView, @NonNull ImageView deleteIcon,
      @NonNull ImageView dragImg, @NonNull TextView item, @NonNull ImageView itemImg,
      @NonNull RelativeLayout itemWrapper, @NonNull SwipeLayout swipeItemLayout) {
    this.rootView = rootView;
    this.deleteIcon = deleteIcon;
    this.dragImg = dragImg;
    this.item = item;
    this.itemImg = itemImg;
    this.itemWrapper = itemWrapper;
    this.swipeItemLayout = swipeItemLayout;
  }

  @Override
  @NonNull
  public SwipeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LabelItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LabelItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that attaching stays optional. A true attachToParent with a
    // null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.label_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LabelItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break leaves id on the lookup that failed. For example, if itemImg is absent, id equals
    // R.id.itemImg and the itemWrapper lookup is skipped.
    missingId: {
      id = R.id.deleteIcon;
      ImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteIcon == null) {
        break missingId;
      }

      id = R.id.dragImg;
      ImageView dragImg = ViewBindings.findChildViewById(rootView, id);
      if (dragImg == null) {
        break missingId;
      }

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

      id = R.id.itemWrapper;
      RelativeLayout itemWrapper = ViewBindings.findChildViewById(rootView, id);
      if (itemWrapper == null) {
        break missingId;
      }

      // Taken from the root with no lookup, so this step never breaks out of the block. It throws
      // ClassCastException only when the root is not a SwipeLayout.
      SwipeLayout swipeItemLayout = (SwipeLayout) rootView;

      // The root appears both as rootView and as swipeItemLayout, so the two fields alias the same
      // view.
      return new LabelItemBinding((SwipeLayout) rootView, deleteIcon, dragImg, item, itemImg,
          itemWrapper, swipeItemLayout);
    }
    // Resolves the failing id into a readable resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
