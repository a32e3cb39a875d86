/*
 * Converts Folder to and from JSON by hand through Moshi's streaming reader and writer. fromJson
 * walks the object key by key, matching names against a fixed option table and storing each value
 * in a nullable local. It then builds a Folder, failing if any required key was absent. toJson
 * writes the same fourteen keys in the same order. A type adapter is looked up once per value type
 * and shared by every field of that type.
 */
package com.valdelix.economiaemail.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FolderJsonAdapter(moshi: Moshi) : JsonAdapter<Folder>() {

    /**
     * Each name's position in this list is the index selectName returns, so it must match the when
     * branches in fromJson: for example "level" is at index 10, which is branch 10.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "name",
        "unfolded",
        "count",
        "unread",
        "size",
        "show-rcpt",
        "system",
        "icon",
        "parent",
        "level",
        "has-subfolder",
        "last-subfolder",
        "parent-name"
    )

    /**
     * The third argument only labels the lookup for Moshi's error messages; the same adapter also
     * serves name and is not specific to id.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "unfolded")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "count")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "unread")
    /**
     * It is the same String type as stringAdapter, but its result is stored without a null check,
     * so a JSON null stays null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "system")

    override fun toString(): String {
        // The capacity of 28 is the exact length of the result: 21 characters for the prefix, 6
        // for Folder and 1 for the closing parenthesis.
        return buildString(28) {
            append("GeneratedJsonAdapter(").append("Folder").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): Folder {
        // Every field starts as null so that a key never seen in the object can be told apart from
        // one that was read.
        var id: String? = null
        var folderName: String? = null
        var unfolded: Boolean? = null
        var count: Int? = null
        var unread: Long? = null
        var size: Long? = null
        var showRecipient: Boolean? = null
        var system: String? = null
        var icon: String? = null
        var folderParent: String? = null
        var level: Int? = null
        var hasSubfolder: Boolean? = null
        var lastSubfolder: Boolean? = null
        var parentName: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any key not in options. The name and its value are then
            // both skipped, so unknown keys are ignored instead of failing.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // A JSON null on a required key fails at once with unexpectedNull, naming both the
                // Kotlin property and the JSON key. If a key appears twice, the last value wins.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> folderName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("folderName", "name", reader)
                2 -> unfolded = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("unfolded", "unfolded", reader)
                3 -> count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count", reader)
                4 -> unread = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("unread", "unread", reader)
                5 -> size = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "size", reader)
                6 -> showRecipient = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showRecipient", "show-rcpt", reader)
                // The optional keys take whatever the reader holds, including null.
                7 -> system = nullableStringAdapter.fromJson(reader)

                8 -> icon = nullableStringAdapter.fromJson(reader)
                9 -> folderParent = nullableStringAdapter.fromJson(reader)
                10 -> level = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("level", "level", reader)
                11 -> hasSubfolder = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasSubfolder", "has-subfolder", reader)
                12 -> lastSubfolder = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastSubfolder", "last-subfolder", reader)
                13 -> parentName = nullableStringAdapter.fromJson(reader)
            }
        }
        // The closing brace has to be consumed before the object counts as fully read.
        reader.endObject()
        // A required key that never appeared fails here with missingProperty. An optional key that
        // never appeared becomes null. For example, an object without "level" fails on level,
        // after all keys have been read.
        return Folder(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            folderName = folderName ?: throw Util.missingProperty("folderName", "name", reader),
            unfolded = unfolded ?: throw Util.missingProperty("unfolded", "unfolded", reader),
            count = count ?: throw Util.missingProperty("count", "count", reader),
            unread = unread ?: throw Util.missingProperty("unread", "unread", reader),
            size = size ?: throw Util.missingProperty("size", "size", reader),
            showRecipient = showRecipient ?: throw Util.missingProperty("showRecipient", "show-rcpt", reader),
            system = system,
            icon = icon,
            folderParent = folderParent,
            level = level ?: throw Util.missingProperty("level", "level", reader),
            hasSubfolder = hasSubfolder ?: throw Util.missingProperty("hasSubfolder", "has-subfolder", reader),
            lastSubfolder = lastSubfolder ?: throw Util.missingProperty("lastSubfolder", "last-subfolder", reader),
            parentName = parentName
        )
    }

    override fun toJson(writer: JsonWriter, value_: Folder?) {
        // A null Folder is refused; callers must wrap the adapter with nullSafe to accept it.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The keys are written in the same order as options, under the same JSON names, so the
        // output reads back through fromJson.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.folderName)
        writer.name("unfolded")
        booleanAdapter.toJson(writer, value_.unfolded)
        writer.name("count")
        intAdapter.toJson(writer, value_.count)
        writer.name("unread")
        longAdapter.toJson(writer, value_.unread)
        writer.name("size")
        longAdapter.toJson(writer, value_.size)
        writer.name("show-rcpt")
        booleanAdapter.toJson(writer, value_.showRecipient)
        writer.name("system")
        // Whether a null optional value is emitted or dropped with its name depends on the
        // writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.system)
        writer.name("icon")
        nullableStringAdapter.toJson(writer, value_.icon)
        writer.name("parent")
        nullableStringAdapter.toJson(writer, value_.folderParent)
        writer.name("level")
        intAdapter.toJson(writer, value_.level)
        writer.name("has-subfolder")
        booleanAdapter.toJson(writer, value_.hasSubfolder)
        writer.name("last-subfolder")
        booleanAdapter.toJson(writer, value_.lastSubfolder)
        writer.name("parent-name")
        nullableStringAdapter.toJson(writer, value_.parentName)
        writer.endObject()
    }
}
