/*
 * A single recipient entry that switches between three states: an add button, an email text field
 * and a contact label. Each toggle method sets mode and the matching visibility. While mode is
 * MODE_EDITTEXT, typed text goes through a PublishSubject debounced by 200 ms to the listener's
 * onContactTextChanged. When the user presses Done or the field loses focus, the text is resolved
 * to a stored Contact, turned into a new saved Contact if it parses as an address, or otherwise
 * the view falls back to the add button or shows an error snackbar. The host calls onPause and
 * onResume to detach and reattach the text watcher and to restore the visible state.
 */
package com.valdelix.economiaemail.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout

import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.databinding.AddContactItemBinding
import com.valdelix.economiaemail.db.Contact
import com.valdelix.economiaemail.iface.IOnContactChangedListener
import com.valdelix.economiaemail.util.ViewUtil

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import javax.mail.internet.InternetAddress

class AddContactView : FrameLayout {
    private var contact: Contact? = null
    private var displayAddButton: Boolean = false
    lateinit var binding: AddContactItemBinding
    var mode: AddContactMode = AddContactMode.MODE_DEFAULT
    private var onContactChangedListener: IOnContactChangedListener? = null
    /**
     * Forwards text only in MODE_EDITTEXT. toggleEditTextWithEmail calls setText before the mode
     * switches, so prefilling an address is not reported as typing.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            if (s != null && mode == AddContactMode.MODE_EDITTEXT) {
                textChangedSubject.onNext(s.toString())
            }
        }
    }
    /**
     * Created by a property initializer, which runs before any constructor body, so it already
     * exists when init subscribes to it.
     */
    private val textChangedSubject = PublishSubject.create<String>()

    @Suppress("RedundantOverride")
    constructor(context: Context) : super(context) {
        init(context)
    }

    @Suppress("RedundantOverride")
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    @Suppress("RedundantOverride")
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    fun getContact() = contact

    fun setContact(contact: Contact?) {
        this.contact = contact
    }

    fun getDisplayAddButton() = displayAddButton

    fun setDisplayAddButton(displayAddButton: Boolean) {
        this.displayAddButton = displayAddButton
    }

    /**
     * Leaves the view showing either its contact or the add button, then detaches the watcher so
     * text changes while paused are not emitted.
     */
    fun onPause() {
        if (contact != null) {
            toggleContact()
        } else {
            toggleAddBtn()
        }
        binding.addContactEditText.removeTextChangedListener(textWatcher)
    }

    /**
     * displayAddButton is consumed once: when there is no contact, the add button is shown and the
     * flag is reset to false.
     */
    fun onResume() {
        binding.addContactEditText.addTextChangedListener(textWatcher)
        if (contact != null) {
            toggleContact()
        } else {
            if (displayAddButton) {
                toggleAddBtn()
                displayAddButton = false
            }
        }
    }

    /**
     * The binding is inflated without a parent and then added as this FrameLayout's only child.
     */
    private fun init(context: Context) {
        val layoutInflater = LayoutInflater.from(context)
        binding = AddContactItemBinding.inflate(layoutInflater)
        addView(binding.root)

        //Show the editText if the user clicks on the + button
        binding.addContactBtn.setOnClickListener {
            toggleEditText()
        }
        // Returning true only for IME_ACTION_DONE consumes that action, while other actions keep
        // their default handling.
        binding.addContactEditText.setOnEditorActionListener { _, actionId, _ ->
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                checkContactValidityAndPropagate()
                true
            }else false
        }
        binding.addContactEditText.addTextChangedListener(textWatcher)
        //Show the editText with the email address of the contact if the user clicks on the contact
        binding.contactWrapper.setOnClickListener {
            toggleEditTextWithEmail()
        }
        binding.removeBtn.setOnClickListener {
            removeContact()
            onContactChangedListener?.onContactRemoved(this)
        }
        // Losing focus commits the typed text first and then reports that editing ended.
        binding.addContactEditText.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                checkContactValidityAndPropagate()
                onContactChangedListener?.onContactEditEnded()
            }
        }

        // Typing "a" and then "ab" within 200 ms emits only "ab", once 200 ms pass with no change.
        // debounce emits on a background scheduler, so results are moved back to the main thread
        // before the listener is called.
        textChangedSubject
                .debounce(200L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    onContactChangedListener?.onContactTextChanged(it)
                }
    }

    fun removeFocusListener(){
        binding.addContactEditText.onFocusChangeListener = null
    }

    fun setEdtOnKeyListener(onKeyListener: View.OnKeyListener){
        binding.addContactEditText.setOnKeyListener(onKeyListener)
    }

    fun isEdtEmpty() = binding.addContactEditText.text.isEmpty()

    fun setOnContactChangedListener(onContactChangedListener: IOnContactChangedListener) {
        this.onContactChangedListener = onContactChangedListener
    }

    /**
     * The label prefers a non-blank personal name and falls back to the email address.
     * contactAdded fires only when the view had no contact before, but onContactEditEnded fires
     * every time.
     */
    fun showContactViews(contact: Contact, hadContact: Boolean) {
        if (contact.personal != null && contact.personal?.isNotBlank() == true) {
            binding.addContactLabel.text = contact.personal
        } else {
            binding.addContactLabel.text = contact.emailAddress
        }
        // Removed while hiding the keyboard and the field. hideSoftKeyboard clears focus, and the
        // focus listener would then validate the text again and re-enter this method; it is put
        // back so a later edit of the contact is committed when the field loses focus.
        val focusListener = binding.addContactEditText.onFocusChangeListener
        binding.addContactEditText.onFocusChangeListener = null
        ViewUtil.hideSoftKeyboard(binding.addContactEditText)
        toggleContact()
        binding.addContactEditText.onFocusChangeListener = focusListener
        if (!hadContact) {
            onContactChangedListener?.contactAdded()
        }
        onContactChangedListener?.onContactEditEnded()
    }

    private fun checkContactValidityAndPropagate() {
        val hadContact = contact != null
        contact = null
        //First check if the contact has previously been added to db
        val prevContact = Contact.getContact(binding.addContactEditText.text.toString())
        if (prevContact != null) {
            contact = prevContact
            showContactViews(prevContact, hadContact)
        } else if (checkEmailValidity(binding.addContactEditText.text.toString())) {
            contact = Contact()
            contact?.emailAddress = binding.addContactEditText.text.toString()
            contact?.initSearchHelper()
            contact?.saveWithInbox()
            showContactViews(contact!!, hadContact)
        } else if (binding.addContactEditText.text.isNullOrEmpty()) {
            toggleAddBtn()
        } else {
            ViewUtil.showSnackBar(this, this.context.getString(R.string.invalid_email))
        }
    }

    /**
     * The InternetAddress constructor parses the text, and validate() applies stricter syntax
     * checks. Any exception from either call yields false.
     */
    private fun checkEmailValidity(email: String): Boolean {
        //check if input is commonly an email address
        return try{
            InternetAddress(email).apply {
                validate()
            }
            true
        }catch (exception: Throwable){
            false
        }
    }

    fun toggleEditTextWithEmail(){
        contact?.let {
            binding.addContactEditText.setText(it.emailAddress)
        }
        toggleEditText()
    }

    /**
     * Like showContactViews, but with no keyboard or focus handling, and contactAdded fires only
     * when triggerListener is true.
     */
    fun setNewContact(newC: Contact, triggerListener: Boolean) {
        contact = newC
        if (contact?.personal != null && contact?.personal?.isNotBlank() == true) {
            binding.addContactLabel.text = contact?.personal
        } else {
            binding.addContactLabel.text = contact?.emailAddress
        }
        toggleContact()
        if(triggerListener){
            onContactChangedListener?.contactAdded()
        }
    }

    private fun toggleContact() {
        mode = AddContactMode.MODE_CONTACT

        binding.apply {
            addContactBtn.visibility = View.GONE
            contactWrapper.visibility = View.VISIBLE

            addContactEditText.visibility = View.GONE
        }
    }

    fun toggleAddBtn() {
        mode = AddContactMode.MODE_DEFAULT
        binding.apply {
            addContactBtn.visibility = View.VISIBLE
            contactWrapper.visibility = View.GONE

            addContactEditText.visibility = View.GONE
        }
    }

    private fun removeContact() {
        contact = null
        binding.addContactEditText.setText("")
    }

    /**
     * Focus is requested before the keyboard is shown, because showSoftKeyboard does not request
     * focus itself.
     */
    fun toggleEditText() {
        mode = AddContactMode.MODE_EDITTEXT
        binding.apply {
            addContactBtn.visibility = View.GONE
            contactWrapper.visibility = View.GONE
            addContactEditText.visibility = View.VISIBLE
            addContactEditText.requestFocus()
            ViewUtil.showSoftKeyboard(binding.addContactEditText)
        }
    }

    /**
     * MODE_DEFAULT shows the add button, MODE_EDITTEXT shows the text field and MODE_CONTACT shows
     * the contact label.
     */
    enum class AddContactMode {
        MODE_DEFAULT, MODE_EDITTEXT, MODE_CONTACT
    }

}
