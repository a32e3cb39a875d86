/*
 * Applies a login response to the held account and emits that same account. It stores the token,
 * expiry and name, saves the account, and then signals authentication through onAuth(true).
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.model.response.LoginResponse

import io.reactivex.rxjava3.functions.Function

class LoginAccountUpdater(private val account: Account) : Function<LoginResponse, Account> {
    override fun apply(response: LoginResponse): Account {
        // This check is true for a null token and for an empty one, so both abort before the
        // account is changed.
        if(response.token?.isEmpty() != false) {
            throw Exception("Login token is missing in response")
        }

        account.apiToken = response.token
        account.apiTokenValidUntil = response.validUntil
        account.name = response.name
        account.save()
        account.onAuth(true)

        return account
    }
}
