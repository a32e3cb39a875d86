/*
 * Gives typed access to the views of the fragment_new_message layout, whose root must be a
 * CoordinatorLayout, so callers read fields instead of looking views up by id. Both inflate
 * overloads end in bind, which can also be called directly on a view tree that already exists.
 * bind looks up 28 child ids in a fixed order and throws at the first one that is absent. So any
 * instance that exists has every field set to a non-null view of the declared class, and the
 * private constructor is the only place those final fields are assigned.
 */
package com.valdelix.economiaemail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.valdelix.economiaemail.R;
import com.valdelix.economiaemail.view.AddContactsLayout;
import com.valdelix.economiaemail.view.NoTouchRecyclerView;

public final class FragmentNewMessageBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; bind casts the incoming view to
   * CoordinatorLayout, so a layout with any other root type fails there with ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView accountTxt;

  @NonNull
  public final RelativeLayout accountWrapper;

  @NonNull
  public final RecyclerView accountsRecycler;

  @NonNull
  public final ImageView addAttach;

  @NonNull
  public final ImageView arrowIcon;

  /**
   * Declared as the project's NoTouchRecyclerView, not a plain RecyclerView, so the element with
   * this id in the layout must be of that class or the typed lookup in bind fails.
   */
  @NonNull
  public final NoTouchRecyclerView attachmentsRecycler;

  @NonNull
  public final AddContactsLayout bcContacts;

  @NonNull
  public final TextView bcLabel;

  @NonNull
  public final ProgressBar bccProgress;

  @NonNull
  public final RecyclerView bccRecycler;

  @NonNull
  public final ViewSwitcher bccSwitcher;

  @NonNull
  public final AddContactsLayout ccContacts;

  @NonNull
  public final TextView ccLabel;

  @NonNull
  public final ProgressBar ccProgress;

  @NonNull
  public final RecyclerView ccRecycler;

  @NonNull
  public final ViewSwitcher ccSwitcher;

  @NonNull
  public final TextView fromLabel;

  @NonNull
  public final TextInputEditText messageBody;

  @NonNull
  public final LinearLayout otherContactWrapper;

  @NonNull
  public final ImageView otherRecipientsDropdown;

  @NonNull
  public final RelativeLayout progressView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextInputEditText subjectEdt;

  @NonNull
  public final AddContactsLayout toContacts;

  @NonNull
  public final TextView toLabel;

  @NonNull
  public final ProgressBar toProgress;

  @NonNull
  public final RecyclerView toRecycler;

  @NonNull
  public final ViewSwitcher toSwitcher;

  /**
   * Stores its arguments without checking them, because bind has already rejected every null;
   * being private, this constructor can be reached only through bind.
   */
  private FragmentNewMessageBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView accountTxt,
      @NonNull RelativeLayout accountWrapper, @NonNull RecyclerView accountsRecycler,
      @NonNull ImageView addAttach, @NonNull ImageView arrowIcon,
      @NonNull NoTouchRecyclerView attachmentsRecycler, @NonNull AddContactsLayout bcContacts,
      @NonNull TextView bcLabel, @NonNull ProgressBar bccProgress,
      @NonNull RecyclerView bccRecycler, @NonNull ViewSwitcher bccSwitcher,
      @NonNull AddContactsLayout ccContacts, @NonNull TextView ccLabel,
      @NonNull ProgressBar ccProgress, @NonNull RecyclerView ccRecycler,
      @NonNull ViewSwitcher ccSwitcher, @NonNull TextView fromLabel,
      @NonNull TextInputEditText messageBody, @NonNull LinearLayout otherContactWrapper,
      @NonNull ImageView otherRecipientsDropdown, @NonNull RelativeLayout progressView,
      @NonNull NestedScrollView scrollView, @NonNull TextInputEditText subjectEdt,
      @NonNull AddContactsLayout toContacts, @NonNull TextView toLabel,
      @NonNull ProgressBar toProgress, @NonNull RecyclerView toRecycler,
      @NonNull ViewSwitcher toSwitcher) {
    this.rootView = rootView;
    this.accountTxt = accountTxt;
    this.accountWrapper = accountWrapper;
    this.accountsRecycler = accountsRecycler;
    this.addAttach = addAttach;
    this.arrowIcon = arrowIcon;
    this.attachmentsRecycler = attachmentsRecycler;
    this.bcContacts = bcContacts;
    this.bcLabel = bcLabel;
    this.bccProgress = bccProgress;
    this.bccRecycler = bccRecycler;
    this.bccSwitcher = bccSwitcher;
    this.ccContacts = ccContacts;
    this.ccLabel = ccLabel;
    this.ccProgress = ccProgress;
    this.ccRecycler = ccRecycler;
    this.ccSwitcher = ccSwitcher;
    this.fromLabel = fromLabel;
    this.messageBody = messageBody;
    this.otherContactWrapper = otherContactWrapper;
    this.otherRecipientsDropdown = otherRecipientsDropdown;
    this.progressView = progressView;
    this.scrollView = scrollView;
    this.subjectEdt = subjectEdt;
    this.toContacts = toContacts;
    this.toLabel = toLabel;
    this.toProgress = toProgress;
    this.toRecycler = toRecycler;
    this.toSwitcher = toSwitcher;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the exact view that bind received, narrowed to CoordinatorLayout to meet the
    // ViewBinding contract.
    return rootView;
  }

  @NonNull
  public static FragmentNewMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no container from which to build layout params, so
    // layout_ attributes on the root element are not turned into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and attaches by hand afterwards. Passing the parent
    // still lets the inflater build matching LayoutParams. If attachToParent is true while parent
    // is null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_new_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so the returned binding wraps the same root that was added
    // to the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentNewMessageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this block with id still holding the id that failed. For
    // example, if ccLabel is absent, id equals R.id.ccLabel, the lookups from ccProgress onward
    // are skipped, and the error names ccLabel. Only when all 28 lookups succeed is the return at
    // the end of the block reached.
    missingId: {
      id = R.id.accountTxt;
      // findChildViewById searches the descendants of rootView. Its generic result is cast to the
      // declared type on assignment, so a view with this id but of another class raises
      // ClassCastException, which is distinct from the null case handled below.
      TextView accountTxt = ViewBindings.findChildViewById(rootView, id);
      if (accountTxt == null) {
        break missingId;
      }

      id = R.id.accountWrapper;
      RelativeLayout accountWrapper = ViewBindings.findChildViewById(rootView, id);
      if (accountWrapper == null) {
        break missingId;
      }

      id = R.id.accountsRecycler;
      RecyclerView accountsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (accountsRecycler == null) {
        break missingId;
      }

      id = R.id.addAttach;
      ImageView addAttach = ViewBindings.findChildViewById(rootView, id);
      if (addAttach == null) {
        break missingId;
      }

      id = R.id.arrowIcon;
      ImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      id = R.id.attachmentsRecycler;
      NoTouchRecyclerView attachmentsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsRecycler == null) {
        break missingId;
      }

      id = R.id.bcContacts;
      AddContactsLayout bcContacts = ViewBindings.findChildViewById(rootView, id);
      if (bcContacts == null) {
        break missingId;
      }

      id = R.id.bcLabel;
      TextView bcLabel = ViewBindings.findChildViewById(rootView, id);
      if (bcLabel == null) {
        break missingId;
      }

      id = R.id.bccProgress;
      ProgressBar bccProgress = ViewBindings.findChildViewById(rootView, id);
      if (bccProgress == null) {
        break missingId;
      }

      id = R.id.bccRecycler;
      RecyclerView bccRecycler = ViewBindings.findChildViewById(rootView, id);
      if (bccRecycler == null) {
        break missingId;
      }

      id = R.id.bccSwitcher;
      ViewSwitcher bccSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (bccSwitcher == null) {
        break missingId;
      }

      id = R.id.ccContacts;
      AddContactsLayout ccContacts = ViewBindings.findChildViewById(rootView, id);
      if (ccContacts == null) {
        break missingId;
      }

      id = R.id.ccLabel;
      TextView ccLabel = ViewBindings.findChildViewById(rootView, id);
      if (ccLabel == null) {
        break missingId;
      }

      id = R.id.ccProgress;
      ProgressBar ccProgress = ViewBindings.findChildViewById(rootView, id);
      if (ccProgress == null) {
        break missingId;
      }

      id = R.id.ccRecycler;
      RecyclerView ccRecycler = ViewBindings.findChildViewById(rootView, id);
      if (ccRecycler == null) {
        break missingId;
      }

      id = R.id.ccSwitcher;
      ViewSwitcher ccSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (ccSwitcher == null) {
        break missingId;
      }

      id = R.id.fromLabel;
      TextView fromLabel = ViewBindings.findChildViewById(rootView, id);
      if (fromLabel == null) {
        break missingId;
      }

      id = R.id.messageBody;
      TextInputEditText messageBody = ViewBindings.findChildViewById(rootView, id);
      if (messageBody == null) {
        break missingId;
      }

      id = R.id.otherContactWrapper;
      LinearLayout otherContactWrapper = ViewBindings.findChildViewById(rootView, id);
      if (otherContactWrapper == null) {
        break missingId;
      }

      id = R.id.otherRecipientsDropdown;
      ImageView otherRecipientsDropdown = ViewBindings.findChildViewById(rootView, id);
      if (otherRecipientsDropdown == null) {
        break missingId;
      }

      id = R.id.progressView;
      RelativeLayout progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.subjectEdt;
      TextInputEditText subjectEdt = ViewBindings.findChildViewById(rootView, id);
      if (subjectEdt == null) {
        break missingId;
      }

      id = R.id.toContacts;
      AddContactsLayout toContacts = ViewBindings.findChildViewById(rootView, id);
      if (toContacts == null) {
        break missingId;
      }

      id = R.id.toLabel;
      TextView toLabel = ViewBindings.findChildViewById(rootView, id);
      if (toLabel == null) {
        break missingId;
      }

      id = R.id.toProgress;
      ProgressBar toProgress = ViewBindings.findChildViewById(rootView, id);
      if (toProgress == null) {
        break missingId;
      }

      id = R.id.toRecycler;
      RecyclerView toRecycler = ViewBindings.findChildViewById(rootView, id);
      if (toRecycler == null) {
        break missingId;
      }

      id = R.id.toSwitcher;
      ViewSwitcher toSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (toSwitcher == null) {
        break missingId;
      }

      // Arguments are passed in the same order as the constructor parameters; rootView itself is
      // not looked up, only cast.
      return new FragmentNewMessageBinding((CoordinatorLayout) rootView, accountTxt, accountWrapper,
          accountsRecycler, addAttach, arrowIcon, attachmentsRecycler, bcContacts, bcLabel,
          bccProgress, bccRecycler, bccSwitcher, ccContacts, ccLabel, ccProgress, ccRecycler,
          ccSwitcher, fromLabel, messageBody, otherContactWrapper, otherRecipientsDropdown,
          progressView, scrollView, subjectEdt, toContacts, toLabel, toProgress, toRecycler,
          toSwitcher);
    }
    // Reached only after a break, so id holds the missing view's id. getResourceName turns it into
    // the form package:type/entry, for example com.valdelix.economiaemail:id/ccLabel.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so callers that catch other exception types do not swallow a
    // layout that lacks a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
