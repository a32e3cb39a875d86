/*
 * Gives typed access to the views of the message_detail_fragment layout: thirty-four children
 * under a RelativeLayout root. inflate creates the layout and passes its root to bind. bind
 * fetches each child by id in the ordinal order of the id names, stopping at the first missing
 * one. Only when every lookup succeeds does bind call the private constructor, which stores each
 * view in a public final field. Besides platform and androidx widgets, the fields use the app's
 * CustomWebView and NoTouchRecyclerView and the imported Ad class. The layout must declare each of
 * these with a matching type for bind to succeed.
 */
package com.valdelix.economiaemail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valdelix.economiaemail.R;
import com.valdelix.economiaemail.view.CustomWebView;
import com.valdelix.economiaemail.view.NoTouchRecyclerView;
import com.ralnoro.ia.android.sdk.Ad;

public final class MessageDetailFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot, typed as RelativeLayout because bind casts the root to that class.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This field is typed as plain View, so any view class carrying this id satisfies bind; only its
   * presence is checked.
   */
  @NonNull
  public final View actionDividier;

  @NonNull
  public final ConstraintLayout adContainer;

  /**
   * Typed as the imported Ad class, so the view with id adView must be an Ad or a subclass. A
   * different class fails the assignment in bind with a ClassCastException.
   */
  @NonNull
  public final Ad adView;

  @NonNull
  public final ImageView addLabel;

  /**
   * Uses the app's NoTouchRecyclerView, so the layout must declare that class here and not a plain
   * RecyclerView.
   */
  @NonNull
  public final NoTouchRecyclerView attachment;

  /**
   * Like actionDividier, this is a plain View, so only its presence is required.
   */
  @NonNull
  public final View attachmentsDivider;

  @NonNull
  public final TextView attachmentsLabel;

  @NonNull
  public final LinearLayout ccWraper;

  @NonNull
  public final Button closeAdButton;

  @NonNull
  public final TextView copyLabel;

  @NonNull
  public final TextView copyTxt;

  @NonNull
  public final TextView dateTxt;

  @NonNull
  public final Button downloadAttachmentsBtn;

  @NonNull
  public final ConstraintLayout emailActionWrapper;

  @NonNull
  public final Button externalSourcesBtn;

  /**
   * Unlike attachment, this is a plain RecyclerView, so any RecyclerView subclass with this id
   * fits.
   */
  @NonNull
  public final RecyclerView folderRecyler;

  @NonNull
  public final ImageView forwardIc;

  @NonNull
  public final LinearLayout forwardWrapper;

  @NonNull
  public final TextView fromLabel;

  @NonNull
  public final TextView fromTxt;

  @NonNull
  public final TextView labels;

  /**
   * loadingView and progressView are separate RelativeLayout fields. bind requires both ids to be
   * present in the layout.
   */
  @NonNull
  public final RelativeLayout loadingView;

  /**
   * Must be an androidx NestedScrollView; a platform ScrollView with this id fails the assignment
   * in bind.
   */
  @NonNull
  public final NestedScrollView mainScrollView;

  @NonNull
  public final RelativeLayout progressView;

  @NonNull
  public final ImageView replyAll;

  @NonNull
  public final LinearLayout replyAllWrapper;

  @NonNull
  public final ImageView replyIc;

  @NonNull
  public final LinearLayout replyWrapper;

  @NonNull
  public final Button saveAttachmentsBtn;

  @NonNull
  public final TextView subjectTxt;

  @NonNull
  public final TextView toLabel;

  @NonNull
  public final TextView toTxt;

  @NonNull
  public final LinearLayout toWrapper;

  /**
   * Typed as the app's CustomWebView, so a plain WebView with this id fails the assignment in
   * bind.
   */
  @NonNull
  public final CustomWebView webView;

  /**
   * The parameters follow the field order. Many share a type, such as TextView, LinearLayout or
   * Button, so a swap between two of them would still compile. The argument order at the call in
   * bind must match this list.
   */
  private MessageDetailFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull View actionDividier, @NonNull ConstraintLayout adContainer, @NonNull Ad adView,
      @NonNull ImageView addLabel, @NonNull NoTouchRecyclerView attachment,
      @NonNull View attachmentsDivider, @NonNull TextView attachmentsLabel,
      @NonNull LinearLayout ccWraper, @NonNull Button closeAdButton, @NonNull TextView copyLabel,
      @NonNull TextView copyTxt, @NonNull TextView dateTxt,
      @NonNull Button downloadAttachmentsBtn, @NonNull ConstraintLayout emailActionWrapper,
      @NonNull Button externalSourcesBtn, @NonNull RecyclerView folderRecyler,
      @NonNull ImageView forwardIc, @NonNull LinearLayout forwardWrapper,
      @NonNull TextView fromLabel, @NonNull TextView fromTxt, @NonNull TextView labels,
      @NonNull RelativeLayout loadingView, @NonNull NestedScrollView mainScrollView,
      @NonNull RelativeLayout progressView, @NonNull ImageView replyAll,
      @NonNull LinearLayout replyAllWrapper, @NonNull ImageView replyIc,
      @NonNull LinearLayout replyWrapper, @NonNull Button saveAttachmentsBtn,
      @NonNull TextView subjectTxt, @NonNull TextView toLabel, @NonNull TextView toTxt,
      @NonNull LinearLayout toWrapper, @NonNull CustomWebView webView) {
    // The binding stores these references for its own lifetime. They are the same objects found in
    // the view tree, so later changes through a field show on screen.
    this.rootView = rootView;
    this.actionDividier = actionDividier;
    this.adContainer = adContainer;
    this.adView = adView;
    this.addLabel = addLabel;
    this.attachment = attachment;
    this.attachmentsDivider = attachmentsDivider;
    this.attachmentsLabel = attachmentsLabel;
    this.ccWraper = ccWraper;
    this.closeAdButton = closeAdButton;
    this.copyLabel = copyLabel;
    this.copyTxt = copyTxt;
    this.dateTxt = dateTxt;
    this.downloadAttachmentsBtn = downloadAttachmentsBtn;
    this.emailActionWrapper = emailActionWrapper;
    this.externalSourcesBtn = externalSourcesBtn;
    this.folderRecyler = folderRecyler;
    this.forwardIc = forwardIc;
    this.forwardWrapper = forwardWrapper;
    this.fromLabel = fromLabel;
    this.fromTxt = fromTxt;
    this.labels = labels;
    this.loadingView = loadingView;
    this.mainScrollView = mainScrollView;
    this.progressView = progressView;
    this.replyAll = replyAll;
    this.replyAllWrapper = replyAllWrapper;
    this.replyIc = replyIc;
    this.replyWrapper = replyWrapper;
    this.saveAttachmentsBtn = saveAttachmentsBtn;
    this.subjectTxt = subjectTxt;
    this.toLabel = toLabel;
    this.toTxt = toTxt;
    this.toWrapper = toWrapper;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, so the root gets no
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the layout root itself, which bind needs. A given
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.message_detail_fragment, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binds the same root whether or not it was just attached.
    return bind(root);
  }

  @NonNull
  public static MessageDetailFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id tracks the current lookup. Any break leaves it holding the id that was not found, for the
    // message below.
    missingId: {
      // The lookups follow the ordinal order of the id names, so adView comes before addLabel.
      // When several views are missing, the error reports the earliest in this sequence.
      id = R.id.actionDividier;
      View actionDividier = ViewBindings.findChildViewById(rootView, id);
      if (actionDividier == null) {
        break missingId;
      }

      id = R.id.adContainer;
      ConstraintLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.adView;
      // Returns null if no child has this id. A child of another class with this id throws
      // ClassCastException on assignment instead of reaching the null check.
      Ad adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.addLabel;
      ImageView addLabel = ViewBindings.findChildViewById(rootView, id);
      if (addLabel == null) {
        break missingId;
      }

      id = R.id.attachment;
      // The generic lookup is cast on assignment, so the layout must use NoTouchRecyclerView for
      // this id.
      NoTouchRecyclerView attachment = ViewBindings.findChildViewById(rootView, id);
      if (attachment == null) {
        break missingId;
      }

      id = R.id.attachmentsDivider;
      View attachmentsDivider = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsDivider == null) {
        break missingId;
      }

      id = R.id.attachmentsLabel;
      TextView attachmentsLabel = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsLabel == null) {
        break missingId;
      }

      id = R.id.ccWraper;
      LinearLayout ccWraper = ViewBindings.findChildViewById(rootView, id);
      if (ccWraper == null) {
        break missingId;
      }

      id = R.id.closeAdButton;
      Button closeAdButton = ViewBindings.findChildViewById(rootView, id);
      if (closeAdButton == null) {
        break missingId;
      }

      id = R.id.copyLabel;
      TextView copyLabel = ViewBindings.findChildViewById(rootView, id);
      if (copyLabel == null) {
        break missingId;
      }

      id = R.id.copyTxt;
      TextView copyTxt = ViewBindings.findChildViewById(rootView, id);
      if (copyTxt == null) {
        break missingId;
      }

      id = R.id.dateTxt;
      TextView dateTxt = ViewBindings.findChildViewById(rootView, id);
      if (dateTxt == null) {
        break missingId;
      }

      id = R.id.downloadAttachmentsBtn;
      Button downloadAttachmentsBtn = ViewBindings.findChildViewById(rootView, id);
      if (downloadAttachmentsBtn == null) {
        break missingId;
      }

      id = R.id.emailActionWrapper;
      ConstraintLayout emailActionWrapper = ViewBindings.findChildViewById(rootView, id);
      if (emailActionWrapper == null) {
        break missingId;
      }

      id = R.id.externalSourcesBtn;
      Button externalSourcesBtn = ViewBindings.findChildViewById(rootView, id);
      if (externalSourcesBtn == null) {
        break missingId;
      }

      id = R.id.folderRecyler;
      // The lookup searches rootView's children, so the root's own id is never matched.
      RecyclerView folderRecyler = ViewBindings.findChildViewById(rootView, id);
      if (folderRecyler == null) {
        break missingId;
      }

      id = R.id.forwardIc;
      ImageView forwardIc = ViewBindings.findChildViewById(rootView, id);
      if (forwardIc == null) {
        break missingId;
      }

      id = R.id.forwardWrapper;
      LinearLayout forwardWrapper = ViewBindings.findChildViewById(rootView, id);
      if (forwardWrapper == null) {
        break missingId;
      }

      id = R.id.fromLabel;
      TextView fromLabel = ViewBindings.findChildViewById(rootView, id);
      if (fromLabel == null) {
        break missingId;
      }

      id = R.id.fromTxt;
      TextView fromTxt = ViewBindings.findChildViewById(rootView, id);
      if (fromTxt == null) {
        break missingId;
      }

      id = R.id.labels;
      TextView labels = ViewBindings.findChildViewById(rootView, id);
      if (labels == null) {
        break missingId;
      }

      id = R.id.loadingView;
      // Missing either this view or progressView further down stops bind. If both are missing, the
      // message names loadingView, as it is checked first.
      RelativeLayout loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.mainScrollView;
      NestedScrollView mainScrollView = ViewBindings.findChildViewById(rootView, id);
      if (mainScrollView == null) {
        break missingId;
      }

      id = R.id.progressView;
      RelativeLayout progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.replyAll;
      ImageView replyAll = ViewBindings.findChildViewById(rootView, id);
      if (replyAll == null) {
        break missingId;
      }

      id = R.id.replyAllWrapper;
      LinearLayout replyAllWrapper = ViewBindings.findChildViewById(rootView, id);
      if (replyAllWrapper == null) {
        break missingId;
      }

      id = R.id.replyIc;
      ImageView replyIc = ViewBindings.findChildViewById(rootView, id);
      if (replyIc == null) {
        break missingId;
      }

      id = R.id.replyWrapper;
      LinearLayout replyWrapper = ViewBindings.findChildViewById(rootView, id);
      if (replyWrapper == null) {
        break missingId;
      }

      id = R.id.saveAttachmentsBtn;
      Button saveAttachmentsBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveAttachmentsBtn == null) {
        break missingId;
      }

      id = R.id.subjectTxt;
      TextView subjectTxt = ViewBindings.findChildViewById(rootView, id);
      if (subjectTxt == null) {
        break missingId;
      }

      id = R.id.toLabel;
      TextView toLabel = ViewBindings.findChildViewById(rootView, id);
      if (toLabel == null) {
        break missingId;
      }

      id = R.id.toTxt;
      TextView toTxt = ViewBindings.findChildViewById(rootView, id);
      if (toTxt == null) {
        break missingId;
      }

      id = R.id.toWrapper;
      LinearLayout toWrapper = ViewBindings.findChildViewById(rootView, id);
      if (toWrapper == null) {
        break missingId;
      }

      id = R.id.webView;
      // The last of the thirty-four lookups. Only after it succeeds is the constructor reached.
      CustomWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast requires the inflated root itself to be a RelativeLayout. A different root class
      // throws ClassCastException here even after all children were found.
      return new MessageDetailFragmentBinding((RelativeLayout) rootView, actionDividier,
          adContainer, adView, addLabel, attachment, attachmentsDivider, attachmentsLabel, ccWraper,
          closeAdButton, copyLabel, copyTxt, dateTxt, downloadAttachmentsBtn, emailActionWrapper,
          externalSourcesBtn, folderRecyler, forwardIc, forwardWrapper, fromLabel, fromTxt, labels,
          loadingView, mainScrollView, progressView, replyAll, replyAllWrapper, replyIc,
          replyWrapper, saveAttachmentsBtn, subjectTxt, toLabel, toTxt, toWrapper, webView);
    }
    // Reached only through a break. For example, if webView alone is missing, id still holds the
    // webView id and the message ends with its resource name, of the form package:id/webView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
