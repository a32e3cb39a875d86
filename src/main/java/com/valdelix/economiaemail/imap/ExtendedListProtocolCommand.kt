/*
 * Sends one LIST command whose RETURN clause asks the server for STATUS counters, and is run
 * through IMAPFolder.doCommand. Each untagged STATUS response is matched to a stored InboxFolder
 * of the account. Drafts, junk and trash folders are excluded. For the others, nextUid and
 * highestModeSeq are saved when HIGHESTMODSEQ has changed. The method returns those changed
 * folders whose stored maxUid is below the last UID the server could have assigned, and these are
 * the folders with messages not yet stored.
 */
package com.valdelix.economiaemail.imap

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.InboxFolder
import com.sun.mail.iap.Argument
import com.sun.mail.iap.Response
import com.sun.mail.imap.IMAPFolder
import com.sun.mail.imap.protocol.IMAPProtocol
import com.sun.mail.imap.protocol.IMAPResponse
import com.sun.mail.imap.protocol.Status

class ExtendedListProtocolCommand(val account: Account) : IMAPFolder.ProtocolCommand {

    override fun doCommand(p: IMAPProtocol?): List<InboxFolder> {
        // LIST "" "*" RETURN (XCENTRUM-SPECIAL-USE STATUS (UIDNEXT HIGHESTMODSEQ))
        val args = Argument()
        // These are written as atoms, so the quote characters reach the server as typed: an empty
        // reference name and the "*" pattern.
        args.writeAtom("\"\"")
        args.writeAtom("\"*\"")
        args.writeAtom("RETURN")

        // This nested Argument becomes the parenthesised RETURN list, and attrs nests again inside
        // it after STATUS.
        val special_use = Argument()
        special_use.writeAtom("XCENTRUM-SPECIAL-USE")
        special_use.writeAtom("STATUS")

        val attrs = Argument()
        attrs.writeAtom("UIDNEXT")
        attrs.writeAtom("HIGHESTMODSEQ")
        special_use.writeArgument(attrs)
        args.writeArgument(special_use)

        val r: Array<Response>? = p?.command("LIST", args)
        val result: MutableList<InboxFolder> = mutableListOf()

        // Responses are parsed only when the final, tagged response is OK. Otherwise the returned
        // list stays empty.
        if (r != null && r[r.size - 1].isOK) {
            for (response in r) {
                // Only STATUS responses carry the per-mailbox UIDNEXT and HIGHESTMODSEQ values, so
                // LIST responses are passed over.
                if ((response as IMAPResponse).keyEquals("STATUS")) {
                    try {
                        // Any Throwable from parsing, lookup or saving for this response is
                        // caught, and the loop goes on to the next response.
                        val status = Status(response)
                        val mailBoxName = status.mbox
                        val nextUid = status.uidnext
                        val highestModSeq = status.highestmodseq

                        val folder = InboxFolder.folder(mailBoxName, account)
                        folder?.let {
                            if (!it.isDrafts &&
                                !it.isJunk &&
                                !it.isTrash
                            ) {
                                val savedHighestModeSeq = it.highestModeSeq
                                // The stored values are written only when HIGHESTMODSEQ is new or
                                // differs. A folder whose value is unchanged is neither saved nor
                                // returned.
                                if (savedHighestModeSeq == null ||
                                    savedHighestModeSeq != highestModSeq
                                ) {
                                    it.nextUid = nextUid
                                    it.highestModeSeq = highestModSeq
                                    it.save()

                                    // Folder has messages newer than the highest stored UID
                                    if (nextUid > 1) {
                                        val maxUid = it.maxUid ?: 0L
                                        // UIDNEXT minus one is the highest UID the server could
                                        // have assigned, and a null maxUid counts as 0. For
                                        // example, nextUid 10 with maxUid 7 adds the folder, while
                                        // maxUid 9 does not.
                                        if (maxUid < nextUid - 1) {
                                            result.add(it)
                                        }
                                    }
                                }
                            }
                        }
                    } catch (ignored: Throwable) {
                    }
                }
            }
        }

        // All responses are handed to the protocol's response handlers after parsing, whether or
        // not any folder was returned.
        p?.notifyResponseHandlers(r)

        return result
    }

}
