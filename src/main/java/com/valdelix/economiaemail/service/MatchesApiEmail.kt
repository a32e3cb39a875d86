package com.valdelix.economiaemail.service

/** Predicate that matches database emails against API email IDs. */
internal class MatchesApiEmail(private val apiEmail: com.valdelix.economiaemail.model.Email) : (com.valdelix.economiaemail.db.Email) -> Boolean {
    /**
     * Compares IDs only; other fields may differ and still match.
     */
    override fun invoke(email: com.valdelix.economiaemail.db.Email): Boolean = email.msgId == apiEmail.id
}
