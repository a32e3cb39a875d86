/*
 * Models each email patch operation as a subclass that carries its op string and target email IDs,
 * and turns it into a PatchEmailsBody through getRequestBody. The three subclasses that need an
 * extra ID expose it. getRequestBody copies that ID into labelID or folderID and leaves the other
 * at its null default.
 */
package com.valdelix.economiaemail.model.request

/**
 * A sealed class representing different operations on a set of emails.
 */
sealed class PatchEmailsOperation(
    private val op: String,
    private val emailIDs: List<String>,
) {
    class MarkSpam(emailIDs: List<String>) : PatchEmailsOperation("markSpam", emailIDs)

    /**
     * The op string sent for unmarking spam is markNoSpam, not a name derived from the class.
     */
    class UnmarkSpam(emailIDs: List<String>) : PatchEmailsOperation("markNoSpam", emailIDs)

    class MarkRead(emailIDs: List<String>) : PatchEmailsOperation("markRead", emailIDs)

    class MarkUnread(emailIDs: List<String>) : PatchEmailsOperation("markUnread", emailIDs)

    class SetLabel(emailIDs: List<String>, val labelID: String) : PatchEmailsOperation("setLabel", emailIDs)

    class RemoveLabel(emailIDs: List<String>, val labelID: String) : PatchEmailsOperation("removeLabel", emailIDs)

    class Move(emailIDs: List<String>, val folderID: String) : PatchEmailsOperation("move", emailIDs)

    /**
     * Build a request body for the op.
     */
    fun getRequestBody(): PatchEmailsBody {
        /**
         * This when is used as an expression over a sealed type, so it must list every subclass; a
         * new subclass will not compile until it gets a branch.
         */
        return when (this) {
            is MarkSpam, is UnmarkSpam, is MarkRead, is MarkUnread -> {
                PatchEmailsBody(
                    operation = op,
                    query = PatchEmailsBody.Query(emailIDs),
                )
            }
            is SetLabel -> {
                PatchEmailsBody(
                    operation = op,
                    query = PatchEmailsBody.Query(emailIDs),
                    labelID = labelID,
                )
            }
            is RemoveLabel -> {
                PatchEmailsBody(
                    operation = op,
                    query = PatchEmailsBody.Query(emailIDs),
                    labelID = labelID,
                )
            }
            is Move -> {
                // For example, Move(listOf("a", "b"), "f1") yields op move, ids [a, b], folderID
                // f1 and labelID null.
                PatchEmailsBody(
                    operation = op,
                    query = PatchEmailsBody.Query(emailIDs),
                    folderID = folderID,
                )
            }
        }
    }
}
