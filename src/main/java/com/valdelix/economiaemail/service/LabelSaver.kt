/*
 * Consumer that saves each received label to the database only when it was constructed with
 * dataChange true. Otherwise it does nothing.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Label

import io.reactivex.rxjava3.functions.Consumer

class LabelSaver(private val dataChange: Boolean, private val service: MailService) : Consumer<Label> {
    override fun accept(it: Label) {
        if (dataChange) {
            service.databaseService.saveLabel(it)
        }
    }
}
