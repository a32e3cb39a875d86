/*
 * Binds the settings_fragment layout, a LinearLayout root, to typed references for twenty-one
 * child views. They include SwitchCompats, RadioButtons, a RadioGroup, text inputs, a Button and
 * several plain View fields. inflate creates the tree and passes it to bind. bind finds every
 * child by id in a fixed order, then either returns a fully populated binding or throws naming the
 * first id it could not resolve. Fields are public and final, so callers reach each view directly
 * after a single binding pass.
 */
package com.valdelix.economiaemail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.valdelix.economiaemail.R;

public final class SettingsFragmentBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot; no public field in this binding aliases it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton alwaysDownload;

  /**
   * Declared as plain View, so any view class under this id is accepted. The same holds for
   * notificationsDivider, signDivider and synchronizationDivider.
   */
  @NonNull
  public final View attachmentDivider;

  @NonNull
  public final TextView attachmentDownloadTitle;

  /**
   * A RadioGroup; bind looks it up separately from alwaysDownload, neverDownload and wifiOnly, so
   * each of those buttons is required on its own id.
   */
  @NonNull
  public final RadioGroup attachmentDownloadWrapper;

  @NonNull
  public final TextView attentionText;

  @NonNull
  public final TextView attentionTitle;

  @NonNull
  public final SwitchCompat autoSignSw;

  @NonNull
  public final SwitchCompat contentLoadSw;

  @NonNull
  public final TextView contentLoadText;

  /**
   * inboxNameEdt and inboxNameLayout are separate ids with separate lookups; either one missing
   * makes bind throw.
   */
  @NonNull
  public final TextInputEditText inboxNameEdt;

  @NonNull
  public final TextInputLayout inboxNameLayout;

  @NonNull
  public final RadioButton neverDownload;

  /**
   * Held as a TextView, so only TextView methods are available on it without a cast.
   */
  @NonNull
  public final TextView notificationsBtn;

  @NonNull
  public final View notificationsDivider;

  @NonNull
  public final Button saveBtn;

  @NonNull
  public final View signDivider;

  @NonNull
  public final EditText signEdt;

  @NonNull
  public final ImageView syncArrowImg;

  @NonNull
  public final RelativeLayout syncWrapper;

  @NonNull
  public final View synchronizationDivider;

  @NonNull
  public final RadioButton wifiOnly;

  /**
   * Called only from bind once every lookup succeeded, so all twenty-two arguments, root included,
   * are non-null.
   */
  private SettingsFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton alwaysDownload, @NonNull View attachmentDivider,
      @NonNull TextView attachmentDownloadTitle, @NonNull RadioGroup attachmentDownloadWrapper,
      @NonNull TextView attentionText, @NonNull TextView attentionTitle,
      @NonNull SwitchCompat autoSignSw, @NonNull SwitchCompat contentLoadSw,
      @NonNull TextView contentLoadText, @NonNull TextInputEditText inboxNameEdt,
      @NonNull TextInputLayout inboxNameLayout, @NonNull RadioButton neverDownload,
      @NonNull TextView notificationsBtn, @NonNull View notificationsDivider,
      @NonNull Button saveBtn, @NonNull View signDivider, @NonNull EditText signEdt,
      @NonNull ImageView syncArrowImg, @NonNull RelativeLayout syncWrapper,
      @NonNull View synchronizationDivider, @NonNull RadioButton wifiOnly) {
    this.rootView = rootView;
    this.alwaysDownload = alwaysDownload;
    this.attachmentDivider = attachmentDivider;
    this.attachmentDownloadTitle = attachmentDownloadTitle;
    this.attachmentDownloadWrapper = attachmentDownloadWrapper;
    this.attentionText = attentionText;
    this.attentionTitle = attentionTitle;
    this.autoSignSw = autoSignSw;
    this.contentLoadSw = contentLoadSw;
    this.contentLoadText = contentLoadText;
    this.inboxNameEdt = inboxNameEdt;
    this.inboxNameLayout = inboxNameLayout;
    this.neverDownload = neverDownload;
    this.notificationsBtn = notificationsBtn;
    this.notificationsDivider = notificationsDivider;
    this.saveBtn = saveBtn;
    this.signDivider = signDivider;
    this.signEdt = signEdt;
    this.syncArrowImg = syncArrowImg;
    this.syncWrapper = syncWrapper;
    this.synchronizationDivider = synchronizationDivider;
    this.wifiOnly = wifiOnly;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root is not attached and gets no layout parameters from a parent.
   */
  @NonNull
  public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null because addView is called on it after
   * inflation. The inflation step itself only uses parent for layout parameters.
   */
  @NonNull
  public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.alwaysDownload;
      RadioButton alwaysDownload = ViewBindings.findChildViewById(rootView, id);
      if (alwaysDownload == null) {
        break missingId;
      }

      id = R.id.attachmentDivider;
      View attachmentDivider = ViewBindings.findChildViewById(rootView, id);
      if (attachmentDivider == null) {
        break missingId;
      }

      id = R.id.attachmentDownloadTitle;
      TextView attachmentDownloadTitle = ViewBindings.findChildViewById(rootView, id);
      if (attachmentDownloadTitle == null) {
        break missingId;
      }

      id = R.id.attachmentDownloadWrapper;
      RadioGroup attachmentDownloadWrapper = ViewBindings.findChildViewById(rootView, id);
      if (attachmentDownloadWrapper == null) {
        break missingId;
      }

      id = R.id.attentionText;
      TextView attentionText = ViewBindings.findChildViewById(rootView, id);
      if (attentionText == null) {
        break missingId;
      }

      id = R.id.attentionTitle;
      TextView attentionTitle = ViewBindings.findChildViewById(rootView, id);
      if (attentionTitle == null) {
        break missingId;
      }

      id = R.id.autoSignSw;
      // The requested type is the androidx SwitchCompat, so a view of another switch class under
      // this id fails the assignment with ClassCastException.
      SwitchCompat autoSignSw = ViewBindings.findChildViewById(rootView, id);
      if (autoSignSw == null) {
        break missingId;
      }

      id = R.id.contentLoadSw;
      SwitchCompat contentLoadSw = ViewBindings.findChildViewById(rootView, id);
      if (contentLoadSw == null) {
        break missingId;
      }

      id = R.id.contentLoadText;
      TextView contentLoadText = ViewBindings.findChildViewById(rootView, id);
      if (contentLoadText == null) {
        break missingId;
      }

      id = R.id.inboxNameEdt;
      TextInputEditText inboxNameEdt = ViewBindings.findChildViewById(rootView, id);
      if (inboxNameEdt == null) {
        break missingId;
      }

      id = R.id.inboxNameLayout;
      TextInputLayout inboxNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (inboxNameLayout == null) {
        break missingId;
      }

      id = R.id.neverDownload;
      RadioButton neverDownload = ViewBindings.findChildViewById(rootView, id);
      if (neverDownload == null) {
        break missingId;
      }

      id = R.id.notificationsBtn;
      TextView notificationsBtn = ViewBindings.findChildViewById(rootView, id);
      if (notificationsBtn == null) {
        break missingId;
      }

      id = R.id.notificationsDivider;
      View notificationsDivider = ViewBindings.findChildViewById(rootView, id);
      if (notificationsDivider == null) {
        break missingId;
      }

      id = R.id.saveBtn;
      Button saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      id = R.id.signDivider;
      View signDivider = ViewBindings.findChildViewById(rootView, id);
      if (signDivider == null) {
        break missingId;
      }

      id = R.id.signEdt;
      EditText signEdt = ViewBindings.findChildViewById(rootView, id);
      if (signEdt == null) {
        break missingId;
      }

      id = R.id.syncArrowImg;
      ImageView syncArrowImg = ViewBindings.findChildViewById(rootView, id);
      if (syncArrowImg == null) {
        break missingId;
      }

      id = R.id.syncWrapper;
      RelativeLayout syncWrapper = ViewBindings.findChildViewById(rootView, id);
      if (syncWrapper == null) {
        break missingId;
      }

      id = R.id.synchronizationDivider;
      View synchronizationDivider = ViewBindings.findChildViewById(rootView, id);
      if (synchronizationDivider == null) {
        break missingId;
      }

      id = R.id.wifiOnly;
      RadioButton wifiOnly = ViewBindings.findChildViewById(rootView, id);
      if (wifiOnly == null) {
        break missingId;
      }

      // The root is cast only after all lookups, so a root that is not a LinearLayout throws
      // ClassCastException even when every child exists.
      return new SettingsFragmentBinding((LinearLayout) rootView, alwaysDownload, attachmentDivider,
          attachmentDownloadTitle, attachmentDownloadWrapper, attentionText, attentionTitle,
          autoSignSw, contentLoadSw, contentLoadText, inboxNameEdt, inboxNameLayout, neverDownload,
          notificationsBtn, notificationsDivider, saveBtn, signDivider, signEdt, syncArrowImg,
          syncWrapper, synchronizationDivider, wifiOnly);
    }
    // getResourceName gives "package:type/entry", e.g. a missing saveBtn is reported as
    // com.valdelix.economiaemail:id/saveBtn.
    String missingId = rootView.getResources().getResourceName(id);
    // A failing lookup surfaces here as a NullPointerException carrying that name, so the binding
    // is never returned with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
