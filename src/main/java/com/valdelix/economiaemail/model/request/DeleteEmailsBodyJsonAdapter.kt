/*
 * Reads and writes DeleteEmailsBody as a JSON object with the single key query, and passes the
 * nested value to the adapter Moshi supplies for DeleteEmailsBody.Query. Unknown keys are skipped.
 * A null query throws when it is read, and a missing query throws once the object is closed.
 * toJson rejects a null body and always writes the query key.
 */
package com.valdelix.economiaemail.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DeleteEmailsBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeleteEmailsBody>() {
    private val options: JsonReader.Options = JsonReader.Options.of("query")

    private val queryAdapter: JsonAdapter<DeleteEmailsBody.Query> =
            moshi.adapter(DeleteEmailsBody.Query::class.java, emptySet(), "query")

    /**
     * 38 is 21 for the prefix, 16 for DeleteEmailsBody and 1 for the parenthesis, so the builder
     * never has to grow.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("DeleteEmailsBody").append(')')
    }

    override fun fromJson(reader: JsonReader): DeleteEmailsBody {
        var query: DeleteEmailsBody.Query? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> query = queryAdapter.fromJson(reader) ?: throw Util.unexpectedNull("query", "query",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DeleteEmailsBody(
            query = query ?: throw Util.missingProperty("query", "query", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: DeleteEmailsBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("query")
        queryAdapter.toJson(writer, value_.query)
        writer.endObject()
    }
}
