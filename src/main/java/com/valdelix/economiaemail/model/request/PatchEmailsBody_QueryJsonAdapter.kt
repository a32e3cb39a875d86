/*
 * Reads and writes PatchEmailsBody.Query as a JSON object whose only key is ids, holding a list of
 * strings handled by a list adapter from Moshi.
 */
package com.valdelix.economiaemail.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PatchEmailsBody_QueryJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PatchEmailsBody.Query>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "ids",
    )

    /**
     * List<String> is requested as a parameterized MutableList type, because both Kotlin list
     * types map onto the Java List interface that Moshi resolves adapters for.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(
        Types.newParameterizedType(MutableList::class.java, String::class.java),
        emptySet(),
        "emailIDs",
    )

    override fun toString(): String = "GeneratedJsonAdapter(PatchEmailsBody.Query)".replace("_", "$")

    override fun fromJson(reader: JsonReader): PatchEmailsBody.Query {
        reader.beginObject()
        var emailIDs: List<String>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for ids throws here, an absent ids key throws after endObject, and
                // an empty array is accepted as an empty list.
                0 -> emailIDs = listOfStringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("emailIDs", "ids", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PatchEmailsBody.Query(
            emailIDs = emailIDs ?: throw Util.missingProperty("emailIDs", "ids", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: PatchEmailsBody.Query?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ids")
        listOfStringAdapter.toJson(writer, value_.emailIDs)
        writer.endObject()
    }
}
