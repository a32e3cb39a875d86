/*
 * Binds the attachment_new_item layout, which carries an attachment's label, size text and preview
 * like the saved-attachment row but has a delete button where that row has a save icon. inflate
 * creates the tree and calls bind on the root. bind looks up label, preview, size and deleteBtn in
 * that order and throws on the first one that is absent. A binding is only returned once every
 * field can be filled with a non-null view.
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
import com.valdelix.economiaemail.view.SquareImageView;

public final class AttachmentNewItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView attachmentLabel;

  @NonNull
  public final SquareImageView attachmentPreview;

  @NonNull
  public final TextView attachmentSize;

  @NonNull
  public final ImageView deleteBtn;

  private AttachmentNewItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView attachmentLabel, @NonNull SquareImageView attachmentPreview,
      @NonNull TextView attachmentSize, @NonNull ImageView deleteBtn) {
    this.rootView = rootView;
    this.attachmentLabel = attachmentLabel;
    this.attachmentPreview = attachmentPreview;
    this.attachmentSize = attachmentSize;
    this.deleteBtn = deleteBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachmentNewItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachmentNewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation passes false for attaching so that the returned View is the row root, which bind
    // needs to cast to LinearLayout.
    View root = inflater.inflate(R.layout.attachment_new_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachmentNewItemBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so on the break path it still holds the ID that failed;
    // that value is the only input to the error message.
    missingId: {
      id = R.id.attachmentLabel;
      TextView attachmentLabel = ViewBindings.findChildViewById(rootView, id);
      if (attachmentLabel == null) {
        break missingId;
      }

      id = R.id.attachmentPreview;
      SquareImageView attachmentPreview = ViewBindings.findChildViewById(rootView, id);
      if (attachmentPreview == null) {
        break missingId;
      }

      id = R.id.attachmentSize;
      TextView attachmentSize = ViewBindings.findChildViewById(rootView, id);
      if (attachmentSize == null) {
        break missingId;
      }

      // deleteBtn is looked up last, so a layout missing both the size view and the delete button
      // reports only attachmentSize.
      id = R.id.deleteBtn;
      ImageView deleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (deleteBtn == null) {
        break missingId;
      }

      // Casting the root to LinearLayout ties this class to that root type in the layout; a
      // different root fails here after all lookups pass.
      return new AttachmentNewItemBinding((LinearLayout) rootView, attachmentLabel,
          attachmentPreview, attachmentSize, deleteBtn);
    }
    // Turns the failing numeric id into a readable resource name and throws, so callers never
    // receive a binding with a null field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
