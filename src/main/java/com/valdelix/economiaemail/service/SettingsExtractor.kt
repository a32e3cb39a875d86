/*
 * Unwraps the settings from a settings response. It throws when the status is not
 * MailService.HTTP_200_OK or the settings are null, so the stream fails instead of emitting.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.model.Settings
import com.valdelix.economiaemail.model.response.SettingsResponse

import io.reactivex.rxjava3.functions.Function

object SettingsExtractor : Function<SettingsResponse, Settings> {
    override fun apply(it: SettingsResponse): Settings {
        if(it.status == MailService.HTTP_200_OK && it.settings != null) {
            return it.settings!!
        } else {
            throw Exception("Error ${it.status} while getting settings or missing data")
        }
    }
}
