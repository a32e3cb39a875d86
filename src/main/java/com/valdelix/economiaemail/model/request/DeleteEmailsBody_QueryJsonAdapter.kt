/*
 * Reads and writes DeleteEmailsBody.Query, whose ids and folder keys are both optional and
 * nullable. fromJson records in a bitmask which keys appeared. If both appeared, it builds the
 * object with the normal constructor. Otherwise it calls the defaults-aware constructor
 * reflectively, so that missing keys take their declared defaults. That reflective constructor is
 * looked up once and then cached in constructorRef.
 */
package com.valdelix.economiaemail.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class DeleteEmailsBody_QueryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeleteEmailsBody.Query>() {
    /**
     * Volatile, so a constructor cached by one thread is visible to the others; if two threads
     * race, both may look it up, which only repeats the work.
     */
    @Volatile
    private var constructorRef: Constructor<DeleteEmailsBody.Query>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("ids", "folder")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "emailIDs")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "folderID")

    /**
     * 44 is 21 for the prefix, 22 for DeleteEmailsBody.Query and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("DeleteEmailsBody.Query").append(')')
    }

    override fun fromJson(reader: JsonReader): DeleteEmailsBody.Query {
        var emailIDs: List<String>? = null
        var folderID: String? = null

        // A set bit means the matching parameter is still unset: bit 0 stands for ids and bit 1
        // for folder. Reading a key clears its bit even when its value is null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    emailIDs = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    folderID = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // When both bits are cleared, the mask is 0xFFFFFFFC. For example, if only ids is present
        // the mask is 0xFFFFFFFE, so the reflective path runs, and bit 1 tells the constructor to
        // default folderID to null.
        return if (mask0 == 0xFFFFFFFC.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            DeleteEmailsBody.Query(
                emailIDs = emailIDs,
                folderID = folderID
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<DeleteEmailsBody.Query> = this.constructorRef ?:
                    DeleteEmailsBody.Query::class.java.getDeclaredConstructor(List::class.java,
                            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            localConstructor.newInstance(
                emailIDs,
                folderID,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: DeleteEmailsBody.Query?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ids")
        nullableListOfStringAdapter.toJson(writer, value_.emailIDs)
        writer.name("folder")
        nullableStringAdapter.toJson(writer, value_.folderID)
        writer.endObject()
    }
}
