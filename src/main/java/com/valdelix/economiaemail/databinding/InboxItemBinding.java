/*
 * Binds the inbox_item layout, whose root must be a LinearLayout, to typed fields. bind resolves
 * six child ids in order and throws, naming the first id it cannot find. The root is exposed
 * twice: once through getRoot, and once as navHeader, which is set by casting the root rather than
 * by a lookup. Both inflate overloads end in bind.
 */
package com.valdelix.economiaemail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valdelix.economiaemail.R;
import com.valdelix.economiaemail.view.CircleView;

public final class InboxItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView authFailedIcon;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final TextView emailTxt;

  @NonNull
  public final LinearLayout nameAndEmail;

  @NonNull
  public final LinearLayout navHeader;

  @NonNull
  public final TextView navigationHeaderNameText;

  /**
   * Declared as the project's CircleView, so the layout element with this id must be that class
   * for the typed lookup to succeed.
   */
  @NonNull
  public final CircleView usage;

  private InboxItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView authFailedIcon,
      @NonNull ImageView deleteIcon, @NonNull TextView emailTxt,
      @NonNull LinearLayout nameAndEmail, @NonNull LinearLayout navHeader,
      @NonNull TextView navigationHeaderNameText, @NonNull CircleView usage) {
    this.rootView = rootView;
    this.authFailedIcon = authFailedIcon;
    this.deleteIcon = deleteIcon;
    this.emailTxt = emailTxt;
    this.nameAndEmail = nameAndEmail;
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
  public static InboxItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InboxItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and then adds the view to parent when asked. A true
    // attachToParent with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.inbox_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InboxItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break leaves id set to the lookup that failed, which is then reported after the block;
    // falling through to the return means all six lookups found a view.
    missingId: {
      id = R.id.authFailedIcon;
      ImageView authFailedIcon = ViewBindings.findChildViewById(rootView, id);
      if (authFailedIcon == null) {
        break missingId;
      }

      id = R.id.deleteIcon;
      ImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteIcon == null) {
        break missingId;
      }

      id = R.id.emailTxt;
      TextView emailTxt = ViewBindings.findChildViewById(rootView, id);
      if (emailTxt == null) {
        break missingId;
      }

      id = R.id.nameAndEmail;
      LinearLayout nameAndEmail = ViewBindings.findChildViewById(rootView, id);
      if (nameAndEmail == null) {
        break missingId;
      }

      // navHeader is the root itself, so this step cannot break out of the block. It can only fail
      // by ClassCastException if the root is not a LinearLayout, and both navHeader and getRoot
      // refer to one object.
      LinearLayout navHeader = (LinearLayout) rootView;

      id = R.id.navigationHeaderNameText;
      TextView navigationHeaderNameText = ViewBindings.findChildViewById(rootView, id);
      if (navigationHeaderNameText == null) {
        break missingId;
      }

      id = R.id.usage;
      CircleView usage = ViewBindings.findChildViewById(rootView, id);
      if (usage == null) {
        break missingId;
      }

      // rootView is cast again for the root parameter, giving the same LinearLayout instance as
      // navHeader.
      return new InboxItemBinding((LinearLayout) rootView, authFailedIcon, deleteIcon, emailTxt,
          nameAndEmail, navHeader, navigationHeaderNameText, usage);
    }
    // getResourceName turns the failing id into a readable name such as
    // com.valdelix.economiaemail:id/usage for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
