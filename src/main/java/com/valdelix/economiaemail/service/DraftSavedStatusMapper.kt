package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.enums.EmailSendingStatus
import com.valdelix.economiaemail.model.exception.InternalLog
import com.valdelix.economiaemail.model.response.SaveDraftResponse

import io.reactivex.rxjava3.functions.Function

import timber.log.Timber

/**
 * Maps a [SaveDraftResponse] to an [EmailSendingStatus], propagating
 * the new draft server ID on success and logging failures.
 */
internal class DraftSavedStatusMapper(private val account: Account) : Function<SaveDraftResponse, EmailSendingStatus> {
    override fun apply(response: SaveDraftResponse): EmailSendingStatus = if (response.saved) {
        // draftID becomes the newID that SavedDraftIdUpdater writes into the local draft.
        EmailSendingStatus.Success(response.draftID)
    } else {
        Timber.e(InternalLog("DraftsOperationError", response.toString(), account))
        // -1 marks a response that arrived but was not saved; no reCAPTCHA info is attached.
        EmailSendingStatus.Failure(-1, null)
    }
}
