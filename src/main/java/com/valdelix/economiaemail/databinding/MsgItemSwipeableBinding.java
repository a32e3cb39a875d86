/*
 * Wraps the msg_item_swipeable layout in one object that holds typed references to its views. The
 * inflate overloads build the view tree from that layout and pass it to bind. bind looks up every
 * required child by id, then either builds the binding or throws naming the first id it could not
 * find. The root must be a SwipeLayout and is exposed both through getRoot and as swipeItemLayout,
 * so callers work with one instance and never search the views again.
 */
package com.valdelix.economiaemail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valdelix.economiaemail.R;
import com.valdelix.economiaemail.view.SwipeLayout;

public final class MsgItemSwipeableBinding implements ViewBinding {
  /**
   * Same object as swipeItemLayout; kept private and reached through getRoot to satisfy
   * ViewBinding.
   */
  @NonNull
  private final SwipeLayout rootView;

  @NonNull
  public final LinearLayout all;

  @NonNull
  public final TextView contentPreviewTxt;

  @NonNull
  public final TextView dateTxt;

  @NonNull
  public final ImageView imgAttachment;

  @NonNull
  public final RelativeLayout itemWrapper;

  @NonNull
  public final TextView labels;

  @NonNull
  public final ImageView leftView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView rightView;

  @NonNull
  public final ImageView selectIcon;

  @NonNull
  public final TextView senderTxt;

  @NonNull
  public final TextView subjectTxt;

  /**
   * Refers to the root view itself, not a child, so it is set whenever bind returns.
   */
  @NonNull
  public final SwipeLayout swipeItemLayout;

  /**
   * Only bind calls this, after each view has been found, so no argument is null.
   */
  private MsgItemSwipeableBinding(@NonNull SwipeLayout rootView, @NonNull LinearLayout all,
      @NonNull TextView contentPreviewTxt, @NonNull TextView dateTxt,
      @NonNull ImageView imgAttachment, @NonNull RelativeLayout itemWrapper,
      @NonNull TextView labels, @NonNull ImageView leftView, @NonNull ProgressBar progressBar,
      @NonNull ImageView rightView, @NonNull ImageView selectIcon, @NonNull TextView senderTxt,
      @NonNull TextView subjectTxt, @NonNull SwipeLayout swipeItemLayout) {
    this.rootView = rootView;
    this.all = all;
    this.contentPreviewTxt = contentPreviewTxt;
    this.dateTxt = dateTxt;
    this.imgAttachment = imgAttachment;
    this.itemWrapper = itemWrapper;
    this.labels = labels;
    this.leftView = leftView;
    this.progressBar = progressBar;
    this.rightView = rightView;
    this.selectIcon = selectIcon;
    this.senderTxt = senderTxt;
    this.subjectTxt = subjectTxt;
    this.swipeItemLayout = swipeItemLayout;
  }

  @Override
  @NonNull
  public SwipeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MsgItemSwipeableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater with attachToRoot false, so the layout's root can take layout
   * parameters from it without being added; the add happens separately below. When attachToParent
   * is true, parent must not be null, or addView throws NullPointerException.
   */
  @NonNull
  public static MsgItemSwipeableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.msg_item_swipeable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MsgItemSwipeableBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.all;
      LinearLayout all = ViewBindings.findChildViewById(rootView, id);
      if (all == null) {
        break missingId;
      }

      id = R.id.contentPreviewTxt;
      TextView contentPreviewTxt = ViewBindings.findChildViewById(rootView, id);
      if (contentPreviewTxt == null) {
        break missingId;
      }

      id = R.id.dateTxt;
      TextView dateTxt = ViewBindings.findChildViewById(rootView, id);
      if (dateTxt == null) {
        break missingId;
      }

      id = R.id.imgAttachment;
      ImageView imgAttachment = ViewBindings.findChildViewById(rootView, id);
      if (imgAttachment == null) {
        break missingId;
      }

      id = R.id.itemWrapper;
      RelativeLayout itemWrapper = ViewBindings.findChildViewById(rootView, id);
      if (itemWrapper == null) {
        break missingId;
      }

      id = R.id.labels;
      TextView labels = ViewBindings.findChildViewById(rootView, id);
      if (labels == null) {
        break missingId;
      }

      id = R.id.left_view;
      ImageView leftView = ViewBindings.findChildViewById(rootView, id);
      if (leftView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.right_view;
      ImageView rightView = ViewBindings.findChildViewById(rootView, id);
      if (rightView == null) {
        break missingId;
      }

      id = R.id.selectIcon;
      ImageView selectIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectIcon == null) {
        break missingId;
      }

      id = R.id.senderTxt;
      TextView senderTxt = ViewBindings.findChildViewById(rootView, id);
      if (senderTxt == null) {
        break missingId;
      }

      id = R.id.subjectTxt;
      TextView subjectTxt = ViewBindings.findChildViewById(rootView, id);
      if (subjectTxt == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root that is not a SwipeLayout throws
      // ClassCastException here even when every child was found.
      SwipeLayout swipeItemLayout = (SwipeLayout) rootView;

      return new MsgItemSwipeableBinding((SwipeLayout) rootView, all, contentPreviewTxt, dateTxt,
          imgAttachment, itemWrapper, labels, leftView, progressBar, rightView, selectIcon,
          senderTxt, subjectTxt, swipeItemLayout);
    }
    // Reached only through a break; getResourceName turns the last tried id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
