/*
 * Converts LoginBody to and from a JSON object with the keys email, password and firebaseToken.
 * Reading walks the object once, matches each key against the options table and keeps values in
 * locals. The LoginBody is built only after the object closes, so a missing required key is
 * detected at the end. Writing emits the three keys in a fixed order.
 */
package com.valdelix.economiaemail.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LoginBodyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LoginBody>() {
    /**
     * selectName returns a key's position in this list, so the order here fixes which of the 0, 1
     * and 2 branches in fromJson handles each key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "email",
        "password",
        "firebaseToken",
    )

    /**
     * Shared by email and password; the third argument only labels the property in Moshi's error
     * messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "email",
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "firebaseToken",
    )

    override fun toString(): String = "GeneratedJsonAdapter(LoginBody)".replace("_", "$")

    override fun fromJson(reader: JsonReader): LoginBody {
        reader.beginObject()
        var email: String? = null
        var password: String? = null
        var firebaseToken: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null fails here with unexpectedNull, while an absent key
                    // fails after endObject with missingProperty; a repeated key overwrites the
                    // earlier value.
                    email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email",
                        "email", reader)
                }
                1 -> {
                    password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
                        "password", reader)
                }
                // An explicit null and an absent key both leave firebaseToken null, and neither
                // raises an error.
                2 -> firebaseToken = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the unknown name and its whole value, nested objects included, are
                    // consumed so the loop stays aligned on the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LoginBody(
            email = email ?: throw Util.missingProperty("email", "email", reader),
            password = password ?: throw Util.missingProperty("password", "password", reader),
            firebaseToken = firebaseToken,
        )
    }

    override fun toJson(writer: JsonWriter, value_: LoginBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.name("password")
        stringAdapter.toJson(writer, value_.password)
        writer.name("firebaseToken")
        // A null token is passed on to the writer; whether the key then appears in the output
        // depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.firebaseToken)
        writer.endObject()
    }
}
