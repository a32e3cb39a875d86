/*
 * Fetches FLAGS and UID for every message in the selected folder with one FETCH command, run
 * through IMAPFolder.doCommand. Each response's UID is matched to a stored Email of inboxFolder.
 * When the server's flags lack SEEN but the local copy is marked seen, the local flag is cleared
 * and saved. All such emails are updated, but only the first one is returned, and null is returned
 * when none changed.
 */
package com.valdelix.economiaemail.imap

import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.db.InboxFolder
import com.sun.mail.iap.Argument
import com.sun.mail.iap.Response
import com.sun.mail.imap.IMAPFolder
import com.sun.mail.imap.protocol.FLAGS
import com.sun.mail.imap.protocol.FetchResponse
import com.sun.mail.imap.protocol.IMAPProtocol
import com.sun.mail.imap.protocol.UID
import javax.mail.Flags

class FlagsStateCustomCommand(
        val inboxFolder: InboxFolder
) : IMAPFolder.ProtocolCommand {

    override fun doCommand(p: IMAPProtocol?): Email? {
        // FETCH 1:* (FLAGS UID)
        val sequenceSet = Argument()
        sequenceSet.writeAtom("1:*")

        val fetchItems = Argument()
        fetchItems.writeAtom("FLAGS")
        fetchItems.writeAtom("UID")

        // The item list is nested after the sequence set, so it is sent in parentheses.
        sequenceSet.writeArgument(fetchItems)

        var updated: Email? = null
        val r: Array<Response>? = p?.command("FETCH", sequenceSet)

        if (r != null) {
            for (response in r) {
                if (response is FetchResponse) {
                    var uid: UID? = null
                    var flags: FLAGS? = null
                    // No item order is assumed inside a response. If an item type repeats, the
                    // last one found wins.
                    for (i in 0 until response.itemCount) {
                        if (response.getItem(i) is FLAGS) {
                            flags = response.getItem(i) as FLAGS
                        } else if (response.getItem(i) is UID) {
                            uid = response.getItem(i) as UID
                        }
                    }

                    // Responses without a UID item are skipped, and so are UIDs with no local
                    // Email in this folder.
                    uid?.let {
                        val folderId = inboxFolder.id
                        // A missing FLAGS item leaves flags null. The check below then compares
                        // null with false, so the message is left alone.
                        val email = Email.getEmail(folderId, it.uid)
                        // Message was marked unread on the server but is seen locally
                        if (email != null && flags?.contains(Flags.Flag.SEEN) == false) {
                            if (email.seen) {
                                email.seen = false
                                email.save()

                                // Later matches are still saved, but the first one found stays the
                                // return value.
                                if (updated == null) {
                                    updated = email
                                }
                            }
                        }
                    }
                }
            }
        }

        // Responses reach the registered handlers after processing, whether or not anything
        // changed.
        p?.notifyResponseHandlers(r)

        return updated
    }

}
