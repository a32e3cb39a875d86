/*
 * Pairs a required Int status with nullable Settings; neither has defaults.
 */
package com.valdelix.economiaemail.model.response

import com.valdelix.economiaemail.model.Settings
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class SettingsResponse(val status: Int, val settings: Settings?)
