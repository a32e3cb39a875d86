/*
 * Checks against the test server that a push token saved on the active account reaches the
 * server's store as an entry whose via is "push", once RegisterFcmRequest runs after login. It
 * also checks that a login with no Firebase token leaves the account's token null and the server's
 * push tokens empty.
 */
package com.valdelix.economiaemail.request.api

import com.valdelix.economiaemail.AppTest
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.fragment.folder.FolderDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PushTokenJobTest : AppTest() {

    @Test
    fun theStoredPushTokenReachesThePushEndpoint() {
        val activity = logIn()
        waitUntil("inbox") { activity.shown is FolderDetailFragment }
        val account = Account.getActiveAccount()!!
        // The token is set and saved on the same account object passed to the request; the last
        // assertion expects exactly this string on the server.
        account.fcmToken = "fcm-token-of-this-phone"
        account.save()

        RegisterFcmRequest(account, activity).start()

        waitUntil("push token") { server.store().pushTokens().any { it.via == "push" } }
        // single, unlike first, fails the test if more than one entry came in via push, so a
        // duplicate registration would show.
        val push = server.store().pushTokens().single { it.via == "push" }
        assertEquals(SEEDED_EMAIL, push.email)
        assertEquals("fcm-token-of-this-phone", push.token)
    }

    /** Firebase hands out no token here, so the login's registration stores and sends nothing. */
    @Test
    fun withoutAFirebaseTokenNothingIsStoredOrSent() {
        val activity = logIn()
        waitUntil("inbox") { activity.shown is FolderDetailFragment }
        // The pause gives any registration started by the login time to reach the server before
        // the emptiness check.
        Thread.sleep(1000)
        waitUntil("idle") { true }

        assertNull(Account.getActiveAccount()!!.fcmToken)
        assertTrue(server.store().pushTokens().toString(), server.store().pushTokens().isEmpty())
    }
}
