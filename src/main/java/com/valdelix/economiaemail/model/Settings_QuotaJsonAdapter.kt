/*
 * Converts a quota JSON object with hyphenated keys such as "big-mailbox" to and from a
 * Settings.Quota that holds six strings. fromJson reads the object once. It matches each key to
 * its index in options, reads the value through the shared stringAdapter and skips any key it does
 * not know. After the object closes, all six keys must have been seen; an explicit JSON null for
 * any of them throws at once. toJson writes the same six keys in a fixed order, and options and
 * stringAdapter are built once per adapter and reused by every call.
 */
package com.valdelix.economiaemail.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class Settings_QuotaJsonAdapter(moshi: Moshi) : JsonAdapter<Settings.Quota?>() {
    public override fun fromJson(reader: JsonReader): Settings.Quota? {
        var bigMailbox: String? = null
        var maxCount: String? = null
        var maxSize: String? = null
        var usedCount: String? = null
        var usedSize: String? = null
        var used: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's position in options, from 0 for "big-mailbox" to 5 for
            // "used", or -1 for an unlisted key, which falls to the else branch.
            when (reader.selectName(options)) {
                0 -> {
                    bigMailbox = stringAdapter.fromJson(reader)
                    if (bigMailbox == null) {
                        // A key that is present with a null value is rejected here with both the
                        // property name and the JSON key, which keeps it distinct from a key that
                        // is missing.
                        throw Util.unexpectedNull("bigMailbox", "big-mailbox", reader)
                    }
                }

                1 -> {
                    maxCount = stringAdapter.fromJson(reader)
                    if (maxCount == null) {
                        throw Util.unexpectedNull("maxCount", "max-count", reader)
                    }
                }

                2 -> {
                    maxSize = stringAdapter.fromJson(reader)
                    if (maxSize == null) {
                        throw Util.unexpectedNull("maxSize", "max-size", reader)
                    }
                }

                3 -> {
                    usedCount = stringAdapter.fromJson(reader)
                    if (usedCount == null) {
                        throw Util.unexpectedNull("usedCount", "used-count", reader)
                    }
                }

                4 -> {
                    usedSize = stringAdapter.fromJson(reader)
                    if (usedSize == null) {
                        throw Util.unexpectedNull("usedSize", "used-size", reader)
                    }
                }

                5 -> {
                    used = stringAdapter.fromJson(reader)
                    if (used == null) {
                        throw Util.unexpectedNull("used", "used", reader)
                    }
                }

                else -> {
                    // Both the unmatched name and its whole value, including any nested object or
                    // array, must be consumed so the loop resumes at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // These checks fire only for keys that never appeared, and they run in this order; an
        // object holding only "used" fails on bigMailbox first.
        if (bigMailbox == null) {
            throw Util.missingProperty("bigMailbox", "big-mailbox", reader)
        }
        if (maxCount == null) {
            throw Util.missingProperty("maxCount", "max-count", reader)
        }
        if (maxSize == null) {
            throw Util.missingProperty("maxSize", "max-size", reader)
        }
        if (usedCount == null) {
            throw Util.missingProperty("usedCount", "used-count", reader)
        }
        if (usedSize == null) {
            throw Util.missingProperty("usedSize", "used-size", reader)
        }
        if (used == null) {
            throw Util.missingProperty("used", "used", reader)
        }
        // Arguments are passed by position, so this order must match the parameter order of
        // Settings.Quota's constructor.
        return Settings.Quota(
            bigMailbox,
            maxCount,
            maxSize,
            usedCount,
            usedSize,
            used,
        )
    }

    public override fun toJson(writer: JsonWriter, value_: Settings.Quota?) {
        if (value_ == null) {
            // Null is refused rather than written as JSON null; callers that need null support
            // wrap this adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are written with the same hyphenated names that fromJson matches, so the output
        // reads back into an equal set of values.
        writer.name("big-mailbox")
        stringAdapter.toJson(writer, value_.bigMailbox)
        writer.name("max-count")
        stringAdapter.toJson(writer, value_.maxCount)
        writer.name("max-size")
        stringAdapter.toJson(writer, value_.maxSize)
        writer.name("used-count")
        stringAdapter.toJson(writer, value_.usedCount)
        writer.name("used-size")
        stringAdapter.toJson(writer, value_.usedSize)
        writer.name("used")
        stringAdapter.toJson(writer, value_.used)
        writer.endObject()
    }

    public override fun toString(): String {
        // 36 is the exact length of the result: 21 for "GeneratedJsonAdapter(", 14 for
        // "Settings.Quota" and 1 for ")".
        val sb = StringBuilder(36)
        sb.append("GeneratedJsonAdapter(").append("Settings.Quota").append(')')
        return sb.toString()
    }

    /**
     * The when branches in fromJson rely on this index order, so inserting or reordering a name
     * shifts every branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "big-mailbox",
        "max-count",
        "max-size",
        "used-count",
        "used-size",
        "used",
    )

    /**
     * One non-null String adapter serves all six fields; the name passed is used only in Moshi's
     * error text.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "bigMailbox",
    )
}
