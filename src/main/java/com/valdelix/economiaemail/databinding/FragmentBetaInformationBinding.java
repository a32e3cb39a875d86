/*
 * Gives typed access to the fragment_beta_information layout: a ScrollView root with a
 * ConstraintLayout, a Button and three TextViews under it. inflate creates the tree and delegates
 * to bind. bind finds all five children by id in a fixed order and either builds the binding or
 * throws, naming the first absent one. The private constructor only stores what bind found.
 */
package com.valdelix.economiaemail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valdelix.economiaemail.R;

public final class FragmentBetaInformationBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The same R.id.betaInformationFragment constant is also looked up in
   * FragmentManageLabelsBinding; each bind searches only under the rootView it is given.
   */
  @NonNull
  public final ConstraintLayout betaInformationFragment;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final TextView infoTextView;

  @NonNull
  public final TextView leaveBetaTextView;

  @NonNull
  public final TextView welcomeTextView;

  private FragmentBetaInformationBinding(@NonNull ScrollView rootView,
      @NonNull ConstraintLayout betaInformationFragment, @NonNull Button continueButton,
      @NonNull TextView infoTextView, @NonNull TextView leaveBetaTextView,
      @NonNull TextView welcomeTextView) {
    this.rootView = rootView;
    this.betaInformationFragment = betaInformationFragment;
    this.continueButton = continueButton;
    this.infoTextView = infoTextView;
    this.leaveBetaTextView = leaveBetaTextView;
    this.welcomeTextView = welcomeTextView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBetaInformationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the ScrollView root's XML layout parameters are not applied and the view
    // stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBetaInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_beta_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBetaInformationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // If welcomeTextView is absent and the others are present, all four earlier lookups pass and
    // the break leaves id equal to R.id.welcomeTextView.
    missingId: {
      id = R.id.betaInformationFragment;
      ConstraintLayout betaInformationFragment = ViewBindings.findChildViewById(rootView, id);
      if (betaInformationFragment == null) {
        break missingId;
      }

      id = R.id.continueButton;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.infoTextView;
      TextView infoTextView = ViewBindings.findChildViewById(rootView, id);
      if (infoTextView == null) {
        break missingId;
      }

      id = R.id.leaveBetaTextView;
      TextView leaveBetaTextView = ViewBindings.findChildViewById(rootView, id);
      if (leaveBetaTextView == null) {
        break missingId;
      }

      id = R.id.welcomeTextView;
      TextView welcomeTextView = ViewBindings.findChildViewById(rootView, id);
      if (welcomeTextView == null) {
        break missingId;
      }

      // The cast requires the root to be a ScrollView; a root of another class throws
      // ClassCastException after all five lookups succeed.
      return new FragmentBetaInformationBinding((ScrollView) rootView, betaInformationFragment,
          continueButton, infoTextView, leaveBetaTextView, welcomeTextView);
    }
    // getResourceName gives the package:type/entry form, so the message names an id that can be
    // searched for in the layout files.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
