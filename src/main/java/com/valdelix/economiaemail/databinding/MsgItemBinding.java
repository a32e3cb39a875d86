/*
 * Gives typed access to the views of one msg_item layout under a FrameLayout root. inflate creates
 * the layout and passes its root to bind. bind looks up ten children by id in the ordinal order of
 * their names, stopping at the first missing one, and builds the binding only when all are found.
 * A missing child leads to a NullPointerException that names its resource. The finished object
 * only exposes the stored views.
 */
package com.valdelix.economiaemail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

public final class MsgItemBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the layout root to FrameLayout, so the layout must keep that
   * root class.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Holds the view with id all, typed as LinearLayout, which bind requires the layout to match.
   */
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

  /**
   * A platform ProgressBar. bind requires it to be present like every other child, so it has to be
   * in the layout even while hidden.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView selectIcon;

  @NonNull
  public final TextView senderTxt;

  @NonNull
  public final TextView subjectTxt;

  /**
   * The parameters follow the field order. Several share TextView or ImageView, so the argument
   * order at the call in bind must match this list.
   */
  private MsgItemBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout all,
      @NonNull TextView contentPreviewTxt, @NonNull TextView dateTxt,
      @NonNull ImageView imgAttachment, @NonNull RelativeLayout itemWrapper,
      @NonNull TextView labels, @NonNull ProgressBar progressBar, @NonNull ImageView selectIcon,
      @NonNull TextView senderTxt, @NonNull TextView subjectTxt) {
    this.rootView = rootView;
    this.all = all;
    this.contentPreviewTxt = contentPreviewTxt;
    this.dateTxt = dateTxt;
    this.imgAttachment = imgAttachment;
    this.itemWrapper = itemWrapper;
    this.labels = labels;
    this.progressBar = progressBar;
    this.selectIcon = selectIcon;
    this.senderTxt = senderTxt;
    this.subjectTxt = subjectTxt;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MsgItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root has no container layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MsgItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the FrameLayout root itself, which the cast in bind
    // needs. A given parent only lends layout params.
    View root = inflater.inflate(R.layout.msg_item, parent, false);
    // parent must be non-null when attachToParent is true, as addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MsgItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // This is the first of ten lookups among rootView's children. If the id is absent, id keeps
      // this value and bind reports all.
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

      // Missing ids are checked in sequence, so if progressBar and senderTxt are both missing,
      // only progressBar is named in the error.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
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

      // Reached only after all ten lookups returned a view. The cast needs the inflated root to be
      // a FrameLayout.
      return new MsgItemBinding((FrameLayout) rootView, all, contentPreviewTxt, dateTxt,
          imgAttachment, itemWrapper, labels, progressBar, selectIcon, senderTxt, subjectTxt);
    }
    // Turns the failed id into its resource name. For example, a missing subjectTxt gives a
    // message ending in id/subjectTxt.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
