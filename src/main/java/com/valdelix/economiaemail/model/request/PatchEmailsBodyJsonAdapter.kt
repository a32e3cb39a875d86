/*
 * Converts PatchEmailsBody to and from JSON with the keys op, query, labelId and folderId, and
 * hands the nested query object to a Query adapter obtained from Moshi. While reading, a bit mask
 * records which of the two defaulted properties were seen. If both were present, the normal
 * constructor is called. Otherwise the Kotlin synthetic defaults constructor is invoked through
 * reflection, so absent properties get their declared defaults. That reflected constructor is
 * looked up once and cached in a field for later calls.
 */
package com.valdelix.economiaemail.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PatchEmailsBodyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PatchEmailsBody>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "op",
        "query",
        "labelId",
        "folderId",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "operation",
    )

    private val queryAdapter: JsonAdapter<PatchEmailsBody.Query> = moshi.adapter(
        PatchEmailsBody.Query::class.java,
        emptySet(),
        "query",
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "labelID",
    )

    /**
     * Filled on the first fromJson call that needs the defaults constructor; concurrent first
     * calls may each look it up, and whichever write lands last stays, holding the same
     * constructor.
     */
    @Volatile
    private var constructorRef: Constructor<PatchEmailsBody>? = null

    override fun toString(): String = "GeneratedJsonAdapter(PatchEmailsBody)".replace("_", "$")

    override fun fromJson(reader: JsonReader): PatchEmailsBody {
        reader.beginObject()
        var operation: String? = null
        var query: PatchEmailsBody.Query? = null
        var labelID: String? = null
        var folderID: String? = null
        // Starts with every bit set; a set bit tells the defaults constructor to use the default
        // for the parameter at that position, so bits 2 and 3 stand for labelID and folderID.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    operation = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("operation",
                        "op", reader)
                }
                1 -> {
                    query = queryAdapter.fromJson(reader) ?: throw Util.unexpectedNull("query",
                        "query", reader)
                }
                2 -> {
                    labelID = nullableStringAdapter.fromJson(reader)
                    // Clears bit 2 even when the JSON value is null, because an explicit null
                    // counts as present and must not be replaced by the default.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    folderID = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Equal only when both bits 2 and 3 were cleared. For example, with only labelId in the
        // JSON the mask is 0xfffffffb, bit 3 is still set, and the else branch lets folderID take
        // its default.
        if (mask0 == 0xfffffff3.toInt()) {
            // All parameters with defaults are present.
            return PatchEmailsBody(
                operation = operation ?: throw Util.missingProperty("operation", "op", reader),
                query = query ?: throw Util.missingProperty("query", "query", reader),
                labelID = labelID,
                folderID = folderID,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<PatchEmailsBody> = this.constructorRef ?:
                    PatchEmailsBody::class.java.getDeclaredConstructor(String::class.java,
                            PatchEmailsBody.Query::class.java, String::class.java, String::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The arguments follow the order of the constructor lookup: the four properties, then
            // the mask, then null for the marker parameter.
            return localConstructor.newInstance(
                operation ?: throw Util.missingProperty("operation", "op", reader),
                query ?: throw Util.missingProperty("query", "query", reader),
                labelID,
                folderID,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: PatchEmailsBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("op")
        stringAdapter.toJson(writer, value_.operation)
        writer.name("query")
        queryAdapter.toJson(writer, value_.query)
        writer.name("labelId")
        nullableStringAdapter.toJson(writer, value_.labelID)
        writer.name("folderId")
        nullableStringAdapter.toJson(writer, value_.folderID)
        writer.endObject()
    }
}
