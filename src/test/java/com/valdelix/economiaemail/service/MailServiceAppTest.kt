package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.AppTest
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.db.InboxFolder
import org.koin.java.KoinJavaComponent

/** Runs the app's own MailService, as the requests use it, against the stub server. */
abstract class MailServiceAppTest : AppTest() {

    protected val service: MailService get() = KoinJavaComponent.get(MailService::class.java)

    /** Starts the app and logs [email] in through MailService the way LoginRequest does, then loads its folders. */
    protected fun signIn(email: String = SEEDED_EMAIL, password: String = SEEDED_PASSWORD): Account {
        startApp()
        val account = Account(email, password, null)
        service.loginUser(account).blockingAwait()
        account.save()
        Account.toggleInboxActive(account)
        service.getFolders(account).blockingLast()
        return account
    }

    protected fun folder(account: Account, serverId: String): InboxFolder =
        InboxFolder.getServerFoldersByOrder(account).first { it.serverID == serverId }

    /** The first page of [folder] from the server, once the app has stored it. */
    protected fun loadPage(folder: InboxFolder): List<Email> {
        val page = service.getMessages(folder, 0, 20, null).blockingLast()
        waitUntil("page stored") { page.all { it.id != null } }
        return page
    }
}
