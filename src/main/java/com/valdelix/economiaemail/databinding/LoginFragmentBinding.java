/*
 * Gives typed access to the views of the login_fragment layout, so callers reach each child
 * without their own id lookups or casts. Both inflate overloads inflate the layout and pass its
 * root to bind. bind looks up nine required children by id in a fixed order and builds the
 * instance only if every one is found. The first missing child ends the lookup, and a
 * NullPointerException names that id. A root that is not a CoordinatorLayout fails the cast
 * instead. After construction the instance only hands out the views it was built with.
 */
package com.valdelix.economiaemail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.valdelix.economiaemail.R;
import com.valdelix.economiaemail.view.StaticTextInputLayout;

public final class LoginFragmentBinding implements ViewBinding {
  /**
   * The root is private and returned through getRoot, whose return type fixes it as a
   * CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * This field uses the app's StaticTextInputLayout type, so the emailWrapper view in the layout
   * must be that class or a subclass. Otherwise the assignment in bind fails with a
   * ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final StaticTextInputLayout emailWrapper;

  @NonNull
  public final TextView forgottenPwd;

  @NonNull
  public final TextView informationLine;

  @NonNull
  public final RelativeLayout loadingView;

  @NonNull
  public final Button loginBtn;

  @NonNull
  public final TextView newAccount;

  @NonNull
  public final TextInputLayout passwordWrapper;

  @NonNull
  public final RecyclerView providerRecyler;

  @NonNull
  public final TextInputEditText pwdEdt;

  /**
   * The constructor is private, so instances come only from bind, which checks every argument for
   * null first.
   */
  private LoginFragmentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull StaticTextInputLayout emailWrapper, @NonNull TextView forgottenPwd,
      @NonNull TextView informationLine, @NonNull RelativeLayout loadingView,
      @NonNull Button loginBtn, @NonNull TextView newAccount,
      @NonNull TextInputLayout passwordWrapper, @NonNull RecyclerView providerRecyler,
      @NonNull TextInputEditText pwdEdt) {
    this.rootView = rootView;
    this.emailWrapper = emailWrapper;
    this.forgottenPwd = forgottenPwd;
    this.informationLine = informationLine;
    this.loadingView = loadingView;
    this.loginBtn = loginBtn;
    this.newAccount = newAccount;
    this.passwordWrapper = passwordWrapper;
    this.providerRecyler = providerRecyler;
    this.pwdEdt = pwdEdt;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout params from a container and is never attached.
   */
  @NonNull
  public static LoginFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than the
    // parent. A non-null parent still supplies layout params, and attaching happens by hand below.
    View root = inflater.inflate(R.layout.login_fragment, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is bound the same way whether or not it was attached.
    return bind(root);
  }

  @NonNull
  public static LoginFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step sets id before its lookup, so on exit id holds the one that failed.
    missingId: {
      // The lookup runs among rootView's children, in the same order as the fields and constructor
      // parameters.
      id = R.id.emailWrapper;
      StaticTextInputLayout emailWrapper = ViewBindings.findChildViewById(rootView, id);
      if (emailWrapper == null) {
        break missingId;
      }

      id = R.id.forgottenPwd;
      TextView forgottenPwd = ViewBindings.findChildViewById(rootView, id);
      if (forgottenPwd == null) {
        break missingId;
      }

      id = R.id.informationLine;
      TextView informationLine = ViewBindings.findChildViewById(rootView, id);
      if (informationLine == null) {
        break missingId;
      }

      id = R.id.loadingView;
      RelativeLayout loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.loginBtn;
      Button loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.newAccount;
      TextView newAccount = ViewBindings.findChildViewById(rootView, id);
      if (newAccount == null) {
        break missingId;
      }

      id = R.id.passwordWrapper;
      TextInputLayout passwordWrapper = ViewBindings.findChildViewById(rootView, id);
      if (passwordWrapper == null) {
        break missingId;
      }

      id = R.id.providerRecyler;
      RecyclerView providerRecyler = ViewBindings.findChildViewById(rootView, id);
      if (providerRecyler == null) {
        break missingId;
      }

      id = R.id.pwdEdt;
      TextInputEditText pwdEdt = ViewBindings.findChildViewById(rootView, id);
      if (pwdEdt == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded.
      return new LoginFragmentBinding((CoordinatorLayout) rootView, emailWrapper, forgottenPwd,
          informationLine, loadingView, loginBtn, newAccount, passwordWrapper, providerRecyler,
          pwdEdt);
    }
    // Turns the numeric id of the failed lookup into its resource name. For example, a missing
    // pwdEdt gives a message ending in id/pwdEdt.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
