/*
 * Binds the alias_item layout, exposing its two text views for an alias and its email plus the
 * root row under a second name. inflate creates the tree and defers to bind. bind looks up the two
 * text children by ID and throws naming the first one absent.
 */
package com.valdelix.economiaemail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valdelix.economiaemail.R;

public final class AliasItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView aliasEmailTxt;

  @NonNull
  public final TextView aliasTxt;

  @NonNull
  public final LinearLayout navHeader;

  private AliasItemBinding(@NonNull LinearLayout rootView, @NonNull TextView aliasEmailTxt,
      @NonNull TextView aliasTxt, @NonNull LinearLayout navHeader) {
    this.rootView = rootView;
    this.aliasEmailTxt = aliasEmailTxt;
    this.aliasTxt = aliasTxt;
    this.navHeader = navHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AliasItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AliasItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.alias_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AliasItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.aliasEmailTxt;
      TextView aliasEmailTxt = ViewBindings.findChildViewById(rootView, id);
      if (aliasEmailTxt == null) {
        break missingId;
      }

      id = R.id.aliasTxt;
      TextView aliasTxt = ViewBindings.findChildViewById(rootView, id);
      if (aliasTxt == null) {
        break missingId;
      }

      // navHeader is not looked up; it is the root view itself, so navHeader and getRoot() return
      // the same LinearLayout, and no missing-ID check covers it.
      LinearLayout navHeader = (LinearLayout) rootView;

      return new AliasItemBinding((LinearLayout) rootView, aliasEmailTxt, aliasTxt, navHeader);
    }
    // Reached only when a lookup returned null; getResourceName turns the numeric id into its
    // resource name, so an absent aliasTxt gives a message ending in that entry's name rather than
    // a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
