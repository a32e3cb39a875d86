/*
 * Binds the simple_inbox_layout layout: a LinearLayout root, also exposed as navHeader, two
 * TextViews and a CircleView. inflate builds the tree, and bind resolves the three children by id,
 * throwing with the resource name of the first one absent.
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
import com.valdelix.economiaemail.view.CircleView;

public final class SimpleInboxLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emailTxt;

  /**
   * Same instance as rootView; bind sets it by casting the root, not by a lookup.
   */
  @NonNull
  public final LinearLayout navHeader;

  @NonNull
  public final TextView navigationHeaderNameText;

  @NonNull
  public final CircleView usage;

  private SimpleInboxLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView emailTxt,
      @NonNull LinearLayout navHeader, @NonNull TextView navigationHeaderNameText,
      @NonNull CircleView usage) {
    this.rootView = rootView;
    this.emailTxt = emailTxt;
    this.navHeader = navHeader;
    this.navigationHeaderNameText = navigationHeaderNameText;
    this.usage = usage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleInboxLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent requires a non-null parent, because addView is called on it. The
   * inflater uses parent only for layout parameters.
   */
  @NonNull
  public static SimpleInboxLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.simple_inbox_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleInboxLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.emailTxt;
      TextView emailTxt = ViewBindings.findChildViewById(rootView, id);
      if (emailTxt == null) {
        break missingId;
      }

      // The cast comes after emailTxt is found, so a root of another class throws
      // ClassCastException before the remaining ids are checked.
      LinearLayout navHeader = (LinearLayout) rootView;

      id = R.id.navigationHeaderNameText;
      TextView navigationHeaderNameText = ViewBindings.findChildViewById(rootView, id);
      if (navigationHeaderNameText == null) {
        break missingId;
      }

      id = R.id.usage;
      // Looked up as the CircleView type, so a view of any other class under this id fails the
      // assignment with ClassCastException.
      CircleView usage = ViewBindings.findChildViewById(rootView, id);
      if (usage == null) {
        break missingId;
      }

      return new SimpleInboxLayoutBinding((LinearLayout) rootView, emailTxt, navHeader,
          navigationHeaderNameText, usage);
    }
    // For example, with usage absent, id is R.id.usage here and the message ends with its
    // package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
