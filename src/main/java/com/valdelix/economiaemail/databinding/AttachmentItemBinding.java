/*
 * Binds the attachment_item layout, giving typed access to an attachment's label, size text,
 * preview image and save icon. inflate builds the view tree from the layout and hands the root to
 * bind. bind checks the four children in a fixed order: label, preview, save, size. The first
 * absent ID stops the walk and is reported by name in a NullPointerException. Only when all four
 * resolve is the binding built around the LinearLayout root.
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

public final class AttachmentItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView attachmentLabel;

  /**
   * Typed as the app's own SquareImageView, not a plain ImageView, so code using this field gets
   * that class's members directly.
   */
  @NonNull
  public final SquareImageView attachmentPreview;

  @NonNull
  public final ImageView attachmentSave;

  @NonNull
  public final TextView attachmentSize;

  private AttachmentItemBinding(@NonNull LinearLayout rootView, @NonNull TextView attachmentLabel,
      @NonNull SquareImageView attachmentPreview, @NonNull ImageView attachmentSave,
      @NonNull TextView attachmentSize) {
    this.rootView = rootView;
    this.attachmentLabel = attachmentLabel;
    this.attachmentPreview = attachmentPreview;
    this.attachmentSave = attachmentSave;
    this.attachmentSize = attachmentSize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachmentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachmentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is honored by a separate addView call rather than by the inflater, so the
    // returned root is always the inflated row, whatever the flag.
    View root = inflater.inflate(R.layout.attachment_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachmentItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.attachmentLabel;
      TextView attachmentLabel = ViewBindings.findChildViewById(rootView, id);
      if (attachmentLabel == null) {
        break missingId;
      }

      id = R.id.attachmentPreview;
      // The generic lookup is assigned to SquareImageView; a view of another class under this ID
      // would fail the implicit cast here with a ClassCastException rather than a missing-view
      // error.
      SquareImageView attachmentPreview = ViewBindings.findChildViewById(rootView, id);
      if (attachmentPreview == null) {
        break missingId;
      }

      id = R.id.attachmentSave;
      ImageView attachmentSave = ViewBindings.findChildViewById(rootView, id);
      if (attachmentSave == null) {
        break missingId;
      }

      id = R.id.attachmentSize;
      TextView attachmentSize = ViewBindings.findChildViewById(rootView, id);
      if (attachmentSize == null) {
        break missingId;
      }

      // All four children are non-null at this point, matching the NonNull fields; the root must
      // be a LinearLayout for the cast to pass.
      return new AttachmentItemBinding((LinearLayout) rootView, attachmentLabel, attachmentPreview,
          attachmentSave, attachmentSize);
    }
    // Converts the last attempted id into its resource name for the message, so a layout without
    // attachmentSave reports that entry rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
