/*
 * Gives typed access to each required view of the fragment_new_label layout: a text input, a
 * delete button, text views, wrapper layouts and, for each of six colours, three views. Callers
 * either inflate the layout through inflate, which hands the new tree to bind, or pass an already
 * inflated tree straight to bind. bind looks up every required id beneath the root in a fixed
 * order and stops at the first one not found, throwing with that id's resource name. Only when all
 * ids resolve does it call the private constructor, so every public field of a returned binding is
 * set once and is non-null.
 */
package com.valdelix.economiaemail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.valdelix.economiaemail.R;

/**
 * Holds no state beyond the view references captured at bind time, so one instance belongs to
 * exactly one inflated view tree.
 */
public final class FragmentNewLabelBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot; typed as CoordinatorLayout because bind casts the
   * root to that class before construction.
   */
  private final CoordinatorLayout rootView;

  public final ConstraintLayout betaInformationFragment;

  public final TextView contentPreviewTxt;

  public final TextView dateTxt;

  public final Button deleteBtn;

  /**
   * Material text field type, so a plain EditText carrying this id in the layout would not satisfy
   * the lookup's inferred type.
   */
  public final TextInputEditText etLabelName;

  /**
   * Declared as the base View class, so any widget class placed under this id will bind without a
   * type mismatch.
   */
  public final View gradient;

  public final TextView labelColorInfoTextView;

  public final TextView labelColorTextView;

  public final LinearLayout labelColorWrapper;

  public final TextView labelNameTextView;

  public final TextView labelOrderInfo;

  public final TextView labelPreview;

  public final ConstraintLayout labelSelectWrapper;

  public final TextView labels;

  public final LinearLayout previewWrapper;

  /**
   * For each of the six colours (black, blue, green, purple, red, yellow) there is a plain
   * ImageView, a Selected ImageView and a FrameLayout wrapper; all three are bound independently
   * and this class never changes their visibility or state.
   */
  public final ImageView selectLabelBlack;

  public final ImageView selectLabelBlackSelected;

  public final FrameLayout selectLabelBlackWrapper;

  public final ImageView selectLabelBlue;

  public final ImageView selectLabelBlueSelected;

  public final FrameLayout selectLabelBlueWrapper;

  public final ImageView selectLabelGreen;

  public final ImageView selectLabelGreenSelected;

  public final FrameLayout selectLabelGreenWrapper;

  public final ImageView selectLabelPurple;

  public final ImageView selectLabelPurpleSelected;

  public final FrameLayout selectLabelPurpleWrapper;

  public final ImageView selectLabelRed;

  public final ImageView selectLabelRedSelected;

  public final FrameLayout selectLabelRedWrapper;

  public final ImageView selectLabelYellow;

  public final ImageView selectLabelYellowSelected;

  public final FrameLayout selectLabelYellowWrapper;

  /**
   * senderTxt, subjectTxt, dateTxt and contentPreviewTxt sit beside previewWrapper and
   * labelPreview; this class only exposes them and sets no text.
   */
  public final TextView senderTxt;

  public final TextView subjectTxt;

  /**
   * Private so that bind is the only way to build an instance, which is what makes the non-null
   * field guarantee hold. Parameters are positional and many share the TextView or ImageView type,
   * so reordering them here without matching the call in bind still compiles but wires fields to
   * the wrong views.
   */
  private FragmentNewLabelBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout betaInformationFragment, @NonNull TextView contentPreviewTxt,
      @NonNull TextView dateTxt, @NonNull Button deleteBtn, @NonNull TextInputEditText etLabelName,
      @NonNull View gradient, @NonNull TextView labelColorInfoTextView,
      @NonNull TextView labelColorTextView, @NonNull LinearLayout labelColorWrapper,
      @NonNull TextView labelNameTextView, @NonNull TextView labelOrderInfo,
      @NonNull TextView labelPreview, @NonNull ConstraintLayout labelSelectWrapper,
      @NonNull TextView labels, @NonNull LinearLayout previewWrapper,
      @NonNull ImageView selectLabelBlack, @NonNull ImageView selectLabelBlackSelected,
      @NonNull FrameLayout selectLabelBlackWrapper, @NonNull ImageView selectLabelBlue,
      @NonNull ImageView selectLabelBlueSelected, @NonNull FrameLayout selectLabelBlueWrapper,
      @NonNull ImageView selectLabelGreen, @NonNull ImageView selectLabelGreenSelected,
      @NonNull FrameLayout selectLabelGreenWrapper, @NonNull ImageView selectLabelPurple,
      @NonNull ImageView selectLabelPurpleSelected, @NonNull FrameLayout selectLabelPurpleWrapper,
      @NonNull ImageView selectLabelRed, @NonNull ImageView selectLabelRedSelected,
      @NonNull FrameLayout selectLabelRedWrapper, @NonNull ImageView selectLabelYellow,
      @NonNull ImageView selectLabelYellowSelected,
      @NonNull FrameLayout selectLabelYellowWrapper, @NonNull TextView senderTxt,
      @NonNull TextView subjectTxt) {
    // Stores the exact objects found by bind; no view is created, copied or configured here.
    this.rootView = rootView;
    this.betaInformationFragment = betaInformationFragment;
    this.contentPreviewTxt = contentPreviewTxt;
    this.dateTxt = dateTxt;
    this.deleteBtn = deleteBtn;
    this.etLabelName = etLabelName;
    this.gradient = gradient;
    this.labelColorInfoTextView = labelColorInfoTextView;
    this.labelColorTextView = labelColorTextView;
    this.labelColorWrapper = labelColorWrapper;
    this.labelNameTextView = labelNameTextView;
    this.labelOrderInfo = labelOrderInfo;
    this.labelPreview = labelPreview;
    this.labelSelectWrapper = labelSelectWrapper;
    this.labels = labels;
    this.previewWrapper = previewWrapper;
    this.selectLabelBlack = selectLabelBlack;
    this.selectLabelBlackSelected = selectLabelBlackSelected;
    this.selectLabelBlackWrapper = selectLabelBlackWrapper;
    this.selectLabelBlue = selectLabelBlue;
    this.selectLabelBlueSelected = selectLabelBlueSelected;
    this.selectLabelBlueWrapper = selectLabelBlueWrapper;
    this.selectLabelGreen = selectLabelGreen;
    this.selectLabelGreenSelected = selectLabelGreenSelected;
    this.selectLabelGreenWrapper = selectLabelGreenWrapper;
    this.selectLabelPurple = selectLabelPurple;
    this.selectLabelPurpleSelected = selectLabelPurpleSelected;
    this.selectLabelPurpleWrapper = selectLabelPurpleWrapper;
    this.selectLabelRed = selectLabelRed;
    this.selectLabelRedSelected = selectLabelRedSelected;
    this.selectLabelRedWrapper = selectLabelRedWrapper;
    this.selectLabelYellow = selectLabelYellow;
    this.selectLabelYellowSelected = selectLabelYellowSelected;
    this.selectLabelYellowWrapper = selectLabelYellowWrapper;
    this.senderTxt = senderTxt;
    this.subjectTxt = subjectTxt;
  }

  /**
   * Satisfies the ViewBinding contract, which expects the outermost view of the bound layout.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the same root object given to bind, so after inflate it is the view that was (or may
    // later be) added to a parent.
    return rootView;
  }

  /**
   * Passes a null parent and false, so the layout root gets no parent-derived layout params and
   * the caller must attach getRoot itself.
   */
  @NonNull
  public static FragmentNewLabelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null: with a null parent the addView call
   * below throws a NullPointerException after inflation has already happened.
   */
  @NonNull
  public static FragmentNewLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so inflate returns the layout's own root rather
    // than the parent; parent is still used to generate the root's layout params.
    View root = inflater.inflate(R.layout.fragment_new_label, parent, false);
    if (attachToParent) {
      // Attaching manually keeps root pointing at the layout root, which is what bind expects to
      // receive.
      parent.addView(root);
    }
    // Binding runs after attachment, so a missing-id failure leaves the inflated tree already
    // added to parent.
    return bind(root);
  }

  /**
   * Accepts any view whose descendants carry the required ids; the root itself must also be a
   * CoordinatorLayout or the final cast fails.
   */
  @NonNull
  public static FragmentNewLabelBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that, after a break, it still holds the id whose
    // lookup just failed.
    int id;
    // Any break exits this block, skips the return inside it and falls through to the exception at
    // its end.
    missingId: {
      id = R.id.betaInformationFragment;
      // findChildViewById searches the descendants of rootView and infers its return type from
      // this assignment, so a view of the wrong class under this id fails with a
      // ClassCastException, not through the missing-id path.
      ConstraintLayout betaInformationFragment = ViewBindings.findChildViewById(rootView, id);
      if (betaInformationFragment == null) {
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

      id = R.id.deleteBtn;
      Button deleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (deleteBtn == null) {
        break missingId;
      }

      id = R.id.etLabelName;
      TextInputEditText etLabelName = ViewBindings.findChildViewById(rootView, id);
      if (etLabelName == null) {
        break missingId;
      }

      id = R.id.gradient;
      View gradient = ViewBindings.findChildViewById(rootView, id);
      if (gradient == null) {
        break missingId;
      }

      id = R.id.labelColorInfoTextView;
      TextView labelColorInfoTextView = ViewBindings.findChildViewById(rootView, id);
      if (labelColorInfoTextView == null) {
        break missingId;
      }

      id = R.id.labelColorTextView;
      TextView labelColorTextView = ViewBindings.findChildViewById(rootView, id);
      if (labelColorTextView == null) {
        break missingId;
      }

      id = R.id.labelColorWrapper;
      LinearLayout labelColorWrapper = ViewBindings.findChildViewById(rootView, id);
      if (labelColorWrapper == null) {
        break missingId;
      }

      id = R.id.labelNameTextView;
      TextView labelNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (labelNameTextView == null) {
        break missingId;
      }

      id = R.id.labelOrderInfo;
      TextView labelOrderInfo = ViewBindings.findChildViewById(rootView, id);
      if (labelOrderInfo == null) {
        break missingId;
      }

      id = R.id.labelPreview;
      TextView labelPreview = ViewBindings.findChildViewById(rootView, id);
      if (labelPreview == null) {
        break missingId;
      }

      id = R.id.labelSelectWrapper;
      ConstraintLayout labelSelectWrapper = ViewBindings.findChildViewById(rootView, id);
      if (labelSelectWrapper == null) {
        break missingId;
      }

      id = R.id.labels;
      TextView labels = ViewBindings.findChildViewById(rootView, id);
      if (labels == null) {
        break missingId;
      }

      id = R.id.previewWrapper;
      LinearLayout previewWrapper = ViewBindings.findChildViewById(rootView, id);
      if (previewWrapper == null) {
        break missingId;
      }

      // Lookups run in a fixed order and only the first absent id is reported; for example, if
      // both dateTxt and senderTxt were missing, the message would name dateTxt, since it is
      // checked earlier.
      id = R.id.selectLabelBlack;
      ImageView selectLabelBlack = ViewBindings.findChildViewById(rootView, id);
      if (selectLabelBlack == null) {
        break missingId;
      }

      id = R.id.selectLabelBlackSelected;
      ImageView selectLabelBlackSelected = ViewBindings.findChildViewById(rootView, id);
      if (selectLabelBlackSelected == null) {
        break missingId;
      }

      id = R.id.selectLabelBlackWrapper;
      FrameLayout selectLabelBlackWrapper = ViewBindings.findChildViewById(rootView, id);
      if (selectLabelBlackWrapper == null) {
        break missingId;
      }

      id = R.id.selectLabelBlue;
      ImageView selectLabelBlue = ViewBindings.findChildViewById(rootView, id);
      if (selectLabelBlue == null) {
        break missingId;
      }

      id = R.id.selectLabelBlueSelected;
      ImageView selectLabelBlueSelected = ViewBindings.findChildViewById(rootView, id);
      if (selectLabelBlueSelected == null) {
        break missingId;
      }

      id = R.id.selectLabelBlueWrapper;
      FrameLayout selectLabelBlueWrapper = ViewBindings.findChildViewById(rootView, id);
      if (selectLabelBlueWrapper == null) {
        break missingId;
      }

      id = R.id.selectLabelGreen;
      ImageView selectLabelGreen = ViewBindings.findChildViewById(rootView, id);
      if (selectLabelGreen == null) {
        break missingId;
      }

      id = R.id.selectLabelGreenSelected;
      ImageView selectLabelGreenSelected = ViewBindings.findChildViewById(rootView, id);
      if (selectLabelGreenSelected == null) {
        break missingId;
      }

      id = R.id.selectLabelGreenWrapper;
      FrameLayout selectLabelGreenWrapper = ViewBindings.findChildViewById(rootView, id);
      if (selectLabelGreenWrapper == null) {
        break missingId;
      }

      id = R.id.selectLabelPurple;
      ImageView selectLabelPurple = ViewBindings.findChildViewById(rootView, id);
      if (selectLabelPurple == null) {
        break missingId;
      }

      id = R.id.selectLabelPurpleSelected;
      ImageView selectLabelPurpleSelected = ViewBindings.findChildViewById(rootView, id);
      if (selectLabelPurpleSelected == null) {
        break missingId;
      }

      id = R.id.selectLabelPurpleWrapper;
      FrameLayout selectLabelPurpleWrapper = ViewBindings.findChildViewById(rootView, id);
      if (selectLabelPurpleWrapper == null) {
        break missingId;
      }

      id = R.id.selectLabelRed;
      ImageView selectLabelRed = ViewBindings.findChildViewById(rootView, id);
      if (selectLabelRed == null) {
        break missingId;
      }

      id = R.id.selectLabelRedSelected;
      ImageView selectLabelRedSelected = ViewBindings.findChildViewById(rootView, id);
      if (selectLabelRedSelected == null) {
        break missingId;
      }

      id = R.id.selectLabelRedWrapper;
      FrameLayout selectLabelRedWrapper = ViewBindings.findChildViewById(rootView, id);
      if (selectLabelRedWrapper == null) {
        break missingId;
      }

      id = R.id.selectLabelYellow;
      ImageView selectLabelYellow = ViewBindings.findChildViewById(rootView, id);
      if (selectLabelYellow == null) {
        break missingId;
      }

      id = R.id.selectLabelYellowSelected;
      ImageView selectLabelYellowSelected = ViewBindings.findChildViewById(rootView, id);
      if (selectLabelYellowSelected == null) {
        break missingId;
      }

      id = R.id.selectLabelYellowWrapper;
      FrameLayout selectLabelYellowWrapper = ViewBindings.findChildViewById(rootView, id);
      if (selectLabelYellowWrapper == null) {
        break missingId;
      }

      id = R.id.senderTxt;
      TextView senderTxt = ViewBindings.findChildViewById(rootView, id);
      if (senderTxt == null) {
        break missingId;
      }

      // Last lookup; reaching past this check means every required id was found.
      id = R.id.subjectTxt;
      TextView subjectTxt = ViewBindings.findChildViewById(rootView, id);
      if (subjectTxt == null) {
        break missingId;
      }

      // The cast to CoordinatorLayout happens only after all child lookups succeed, so a layout
      // with every id present but a different root class fails here with a ClassCastException.
      return new FragmentNewLabelBinding((CoordinatorLayout) rootView, betaInformationFragment,
          contentPreviewTxt, dateTxt, deleteBtn, etLabelName, gradient, labelColorInfoTextView,
          labelColorTextView, labelColorWrapper, labelNameTextView, labelOrderInfo, labelPreview,
          labelSelectWrapper, labels, previewWrapper, selectLabelBlack, selectLabelBlackSelected,
          selectLabelBlackWrapper, selectLabelBlue, selectLabelBlueSelected, selectLabelBlueWrapper,
          selectLabelGreen, selectLabelGreenSelected, selectLabelGreenWrapper, selectLabelPurple,
          selectLabelPurpleSelected, selectLabelPurpleWrapper, selectLabelRed,
          selectLabelRedSelected, selectLabelRedWrapper, selectLabelYellow,
          selectLabelYellowSelected, selectLabelYellowWrapper, senderTxt, subjectTxt);
    }
    // Reached only by a break, so id is the failed one; getResourceName turns it into a readable
    // package:type/entry name that ends in id/ plus the id's name, e.g. id/dateTxt.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails at bind time, naming the id, instead of letting a null field surface later at some
    // unrelated use site.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
