/*
 * Reads and writes SpammerCheckInfo as a JSON object with the keys "locked", "recaptcha" and
 * "spammer". fromJson does not pass values to a constructor. It builds a default instance and
 * overwrites only the fields whose keys appeared, so an absent flag stays false and an absent
 * recaptcha stays null. An explicit null is rejected for the two flags but accepted for recaptcha.
 * toJson always writes all three keys.
 */
package com.valdelix.economiaemail.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SpammerCheckInfoJsonAdapter(moshi: Moshi) : JsonAdapter<SpammerCheckInfo?>() {
    public override fun fromJson(reader: JsonReader): SpammerCheckInfo? {
        var locked: Boolean? = null
        var spammer: Boolean? = null
        var recaptcha: String? = null
        // The flag is needed because a null recaptcha alone cannot tell a missing key from an
        // explicit null, and only a key that was seen should overwrite the default.
        var recaptchaSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            // Indices follow options: 0 is locked, 1 is recaptcha and 2 is spammer. This order
            // differs from the order of the fields in the class.
            when (reader.selectName(options)) {
                0 -> {
                    locked = booleanAdapter.fromJson(reader)
                    if (locked == null) {
                        throw Util.unexpectedNull("locked", "locked", reader)
                    }
                }

                1 -> {
                    recaptcha = nullableStringAdapter.fromJson(reader)
                    recaptchaSet = true
                }

                2 -> {
                    spammer = booleanAdapter.fromJson(reader)
                    if (spammer == null) {
                        throw Util.unexpectedNull("spammer", "spammer", reader)
                    }
                }

                else -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SpammerCheckInfo().apply {
            // When the key is missing, locked is still null here, so the class default of false is
            // kept.
            this.locked = locked ?: this.locked
            if (recaptchaSet) {
                this.recaptcha = recaptcha
            }
            this.spammer = spammer ?: this.spammer
        }
    }

    public override fun toJson(writer: JsonWriter, value_: SpammerCheckInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("locked")
        booleanAdapter.toJson(writer, value_.locked)
        writer.name("recaptcha")
        // recaptcha goes through the nullable adapter, so a null value is written as JSON null
        // instead of throwing.
        nullableStringAdapter.toJson(writer, value_.recaptcha)
        writer.name("spammer")
        booleanAdapter.toJson(writer, value_.spammer)
        writer.endObject()
    }

    public override fun toString(): String {
        // 38 is 21 for "GeneratedJsonAdapter(", 16 for "SpammerCheckInfo" and 1 for ")".
        val sb = StringBuilder(38)
        sb.append("GeneratedJsonAdapter(").append("SpammerCheckInfo").append(')')
        return sb.toString()
    }

    private val options: JsonReader.Options = JsonReader.Options.of(
        "locked",
        "recaptcha",
        "spammer",
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java,
        emptySet(),
        "locked",
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "recaptcha",
    )
}
