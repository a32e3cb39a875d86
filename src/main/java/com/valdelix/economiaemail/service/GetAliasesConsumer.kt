/*
 * Replaces the stored aliases of one account with a freshly fetched list. It first deletes every
 * stored alias for the account's email, then saves each fetched one, so an empty list leaves none.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.model.Alias
import com.valdelix.economiaemail.db.Alias as DbAlias

import io.reactivex.rxjava3.functions.Consumer

internal class GetAliasesConsumer(private val account: Account) : Consumer<List<Alias>> {
    override fun accept(aliases: List<Alias>) {
        DbAlias.getForAccount(account.email).forEach {
            it.delete()
        }
        aliases.forEach { modelAlias ->
            val dbAlias = DbAlias()
            // The model's alias field goes into the database name, and the model's mail field goes
            // into the database alias.
            dbAlias.name = modelAlias.alias
            dbAlias.alias = modelAlias.mail
            dbAlias.accountEmail = account.email
            dbAlias.save()
        }
    }
}
