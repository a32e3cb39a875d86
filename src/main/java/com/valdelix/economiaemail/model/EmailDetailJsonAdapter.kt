/*
 * Converts email-detail JSON objects to and from EmailDetail values with Moshi. Every field has a
 * delegate adapter that is looked up once in the constructor. fromJson matches each key against
 * the options table and feeds the value to the matching delegate. It then builds EmailDetail,
 * which fails if a required field is absent or null. toJson writes all sixteen keys in the same
 * order with the same delegates, so a value written here reads back into equal fields.
 */
package com.valdelix.economiaemail.model

import com.valdelix.economiaemail.service.api.ServerBoolean
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class EmailDetailJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EmailDetail>() {
    /**
     * selectName returns a key's position in this list, so "msg-id" is 0 and "inlineData" is 15;
     * inserting or reordering names shifts every branch in fromJson, and both must change
     * together.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("msg-id", "folder-id", "from", "to", "cc",
        "subject", "recv-time", "size", "labels", "seen", "priority", "has-attachments", "has-html", "body", "att",
        "inlineData")

    /**
     * The trailing string is only the field name Moshi puts in error messages; this one adapter
     * also reads and writes folder-id and recv-time.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "id")

    private val nullableListOfServerContactAdapter:
            JsonAdapter<List<ServerContact>?> =
            moshi.adapter<List<ServerContact>?>(Types.newParameterizedType(List::class.java, ServerContact::class.java),
                emptySet(), "from")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter<String?>(String::class.java, emptySet(), "subject")

    /**
     * Looked up with the ServerBoolean qualifier, so the wire form of seen, has-attachments and
     * has-html is whatever adapter Moshi has for that qualifier, not plain JSON booleans.
     */
    private val booleanAtServerBooleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter<Boolean>(Boolean::class.java,
        setOf(ServerBoolean()), "seen")

    private val nullableListOfAttachmentAdapter: JsonAdapter<List<Attachment>?> =
            moshi.adapter<List<Attachment>?>(Types.newParameterizedType(List::class.java, Attachment::class.java),
                emptySet(), "attachments")

    private val nullableListOfInlineDataAdapter: JsonAdapter<List<InlineData>?> =
            moshi.adapter<List<InlineData>?>(Types.newParameterizedType(List::class.java, InlineData::class.java),
                emptySet(), "inlineData")

    override fun toString(): String {
        return StringBuilder(33).append("GeneratedJsonAdapter(EmailDetail)").toString()
    }

    override fun fromJson(reader: JsonReader): EmailDetail
            {
        // Each local stays null until its key is read. For the six required fields (msg-id,
        // folder-id, recv-time, seen, has-attachments, has-html), an explicit JSON null throws
        // unexpectedNull at once, and an absent key throws missingProperty after the object
        // closes.
        var seen: Boolean? = null
        var hasAttachment: Boolean? = null
        var hasHTML: Boolean? = null
        var id: String? = null
        var folderID: String? = null
        var from: List<ServerContact>? = null
        var to: List<ServerContact>? = null
        var cc: List<ServerContact>? = null
        var subject: String? = null
        var receivedTimestamp: String? = null
        var size: String? = null
        var labels: String? = null
        var priority: String? = null
        var body: String? = null
        var attachments: List<Attachment>? = null
        var inlineData: List<InlineData>? = null
        reader.beginObject()
        // If a key appears twice, the later value overwrites the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // For {"msg-id": null} this branch throws instead of storing null; {"msg-id":
                // "a1"} sets id to "a1".
                0 ->
                id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "msg-id", reader)
                1 ->
                folderID =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("folderID", "folder-id", reader)
                2 ->
                from = nullableListOfServerContactAdapter.fromJson(reader)
                3 ->
                to = nullableListOfServerContactAdapter.fromJson(reader)
                4 ->
                cc = nullableListOfServerContactAdapter.fromJson(reader)
                5 ->
                subject = nullableStringAdapter.fromJson(reader)
                6 ->
                receivedTimestamp = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("receivedTimestamp", "recv-time", reader)
                7 ->
                size = nullableStringAdapter.fromJson(reader)
                8 ->
                labels = nullableStringAdapter.fromJson(reader)
                9 ->
                seen = booleanAtServerBooleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("seen", "seen",
                    reader)

                10 ->
                priority = nullableStringAdapter.fromJson(reader)
                11 ->
                hasAttachment = booleanAtServerBooleanAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("hasAttachment",
                    "has-attachments", reader)

                12 ->
                hasHTML = booleanAtServerBooleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasHTML",
                    "has-html", reader)

                13 ->
                body = nullableStringAdapter.fromJson(reader)
                14 ->
                attachments = nullableListOfAttachmentAdapter.fromJson(reader)
                15 ->
                inlineData = nullableListOfInlineDataAdapter.fromJson(reader)
                -1 -> {
                    // This is the -1 case for unknown keys. Both the name and its value must be
                    // consumed, or the next selectName would start mid-entry; a nested object
                    // under an unknown key is skipped whole.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // The reader only leaves the object here, so required-field errors below are reported
        // after the whole object is read.
        reader.endObject()
        // Optional fields pass through as null when absent, and absent and explicit-null input
        // give the same result.
        return EmailDetail(
            id = id ?: throw Util.missingProperty("id", "msg-id", reader),
            folderID = folderID ?: throw Util.missingProperty("folderID", "folder-id", reader),
            from = from,
            to = to,
            cc = cc,
            subject = subject,
            receivedTimestamp = receivedTimestamp ?: throw Util.missingProperty("receivedTimestamp", "recv-time",
            reader),
            size = size,
            labels = labels,
            seen = seen ?: throw Util.missingProperty("seen", "seen", reader),
            priority = priority,
            hasAttachment = hasAttachment ?: throw Util.missingProperty("hasAttachment", "has-attachments", reader),
            hasHTML = hasHTML ?: throw Util.missingProperty("hasHTML", "has-html", reader),
            body = body,
            attachments = attachments,
            inlineData = inlineData
        )
    }

    override fun toJson(writer: JsonWriter, value_: EmailDetail?) {
        // This adapter rejects a null EmailDetail; callers needing null support wrap it with
        // nullSafe, as the message says.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written even when its value is null; whether a null entry appears in the
        // output follows the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("msg-id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("folder-id")
        stringAdapter.toJson(writer, value_.folderID)
        writer.name("from")
        nullableListOfServerContactAdapter.toJson(writer, value_.from)
        writer.name("to")
        nullableListOfServerContactAdapter.toJson(writer, value_.to)
        writer.name("cc")
        nullableListOfServerContactAdapter.toJson(writer, value_.cc)
        writer.name("subject")
        nullableStringAdapter.toJson(writer, value_.subject)
        writer.name("recv-time")
        stringAdapter.toJson(writer, value_.receivedTimestamp)
        writer.name("size")
        nullableStringAdapter.toJson(writer, value_.size)
        writer.name("labels")
        nullableStringAdapter.toJson(writer, value_.labels)
        writer.name("seen")
        booleanAtServerBooleanAdapter.toJson(writer, value_.seen)
        writer.name("priority")
        nullableStringAdapter.toJson(writer, value_.priority)
        writer.name("has-attachments")
        booleanAtServerBooleanAdapter.toJson(writer, value_.hasAttachment)
        writer.name("has-html")
        booleanAtServerBooleanAdapter.toJson(writer, value_.hasHTML)
        writer.name("body")
        nullableStringAdapter.toJson(writer, value_.body)
        // The attachments property uses the short wire key "att", matching index 14 in options.
        writer.name("att")
        nullableListOfAttachmentAdapter.toJson(writer, value_.attachments)
        writer.name("inlineData")
        nullableListOfInlineDataAdapter.toJson(writer, value_.inlineData)
        writer.endObject()
    }
}
