/*
 * Converts between Email objects and JSON objects with hyphenated keys such as msg-id and
 * recv-time. The constructor gets one delegate adapter per value type from the supplied Moshi, and
 * both fromJson and toJson send every field through those delegates. fromJson matches keys against
 * a fixed options table by index and holds the values in local nullable variables. It builds the
 * Email only after the object closes, so keys may arrive in any order. toJson writes all fifteen
 * keys in table order and hands null optional values to the nullable delegate.
 */
package com.valdelix.economiaemail.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.valdelix.economiaemail.service.api.ServerBoolean

class EmailJsonAdapter(
	moshi: Moshi
) : JsonAdapter<Email>() {
	/**
	 * The position of each key here is the index that selectName returns and that fromJson
	 * branches on. For example, recv-time is index 5, so inserting a key before it would shift
	 * every later branch.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("msg-id",
			"folder-id",
			"from",
			"to",
			"subject",
			"recv-time",
			"size",
			"labels",
			"answered",
			"forwarded",
			"seen",
			"priority",
			"has-attachments",
			"no-reply",
			"preview")

	/**
	 * This non-null String delegate serves msg-id, folder-id and recv-time, and its result is
	 * checked for null at every use.
	 */
	private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
			"id")

	/**
	 * The from and to keys share this delegate. Either key may be absent or null, which leaves the
	 * property null.
	 */
	private val serverContactListAdapter: JsonAdapter<List<ServerContact>> =
			moshi.adapter(Types.newParameterizedType(List::class.java, ServerContact::class.java),
			emptySet(), "from")

	/**
	 * This delegate has the same String type as stringAdapter but serves the optional keys, whose
	 * null results are kept instead of rejected.
	 */
	private val nullableStringAdapter: JsonAdapter<String?> =
			moshi.adapter(String::class.java, emptySet(), "subject")

	/**
	 * This delegate is qualified with ServerBoolean, so Moshi resolves whichever Boolean adapter
	 * is registered for that annotation. All six flags use it, and none of them may be null.
	 */
	private val booleanAtServerBooleanAdapter: JsonAdapter<Boolean> =
			moshi.adapter(Boolean::class.java, setOf(ServerBoolean()), "answered")

	override fun toString(): String = "GeneratedJsonAdapter(Email)"

	/**
	 * A null value for a required key fails at once through unexpectedNull. A required key that
	 * never appears fails only after endObject, through missingProperty. If a key is repeated, the
	 * later value overwrites the earlier one.
	 */
	override fun fromJson(reader: JsonReader): Email {
		var id: String? = null
		var folderID: String? = null
		var from: List<ServerContact>? = null
		var to: List<ServerContact>? = null
		var subject: String? = null
		var receivedTimestamp: String? = null
		var size: String? = null
		var labels: String? = null
		var answered: Boolean? = null
		var forwarded: Boolean? = null
		var seen: Boolean? = null
		var priority: String? = null
		var hasAttachment: Boolean? = null
		var noReply: Boolean? = null
		var preview: String? = null
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "msg-id",
						reader)
				1 -> folderID = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("folderID",
						"folder-id", reader)
				2 -> from = serverContactListAdapter.fromJson(reader)
				3 -> to = serverContactListAdapter.fromJson(reader)
				4 -> subject = nullableStringAdapter.fromJson(reader)
				5 -> receivedTimestamp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
						"receivedTimestamp", "recv-time", reader)
				6 -> size = nullableStringAdapter.fromJson(reader)
				7 -> labels = nullableStringAdapter.fromJson(reader)
				8 -> answered = booleanAtServerBooleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("answered",
						"answered", reader)
				9 -> forwarded = booleanAtServerBooleanAdapter.fromJson(reader)
						?: throw Util.unexpectedNull("forwarded", "forwarded", reader)
				10 -> seen = booleanAtServerBooleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("seen",
						"seen", reader)
				11 -> priority = nullableStringAdapter.fromJson(reader)
				12 -> hasAttachment = booleanAtServerBooleanAdapter.fromJson(reader)
						?: throw Util.unexpectedNull("hasAttachment", "has-attachments", reader)
				13 -> noReply = booleanAtServerBooleanAdapter.fromJson(reader)
						?: throw Util.unexpectedNull("noReply", "no-reply", reader)
				14 -> preview = nullableStringAdapter.fromJson(reader)
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		// The closing brace must be consumed before the required-field checks, so that
		// missing-property errors are raised only once the whole object has been read.
		reader.endObject()
		// The seven properties from, to, subject, size, labels, priority and preview are passed
		// through as read, so each one is null when its key is absent.
		return Email(
				id = id ?: throw Util.missingProperty("id", "msg-id", reader),
				folderID = folderID ?: throw Util.missingProperty("folderID", "folder-id", reader),
				from = from,
				to = to,
				subject = subject,
				receivedTimestamp = receivedTimestamp ?: throw Util.missingProperty("receivedTimestamp",
						"recv-time", reader),
				size = size,
				labels = labels,
				answered = answered ?: throw Util.missingProperty("answered", "answered", reader),
				forwarded = forwarded ?: throw Util.missingProperty("forwarded", "forwarded", reader),
				seen = seen ?: throw Util.missingProperty("seen", "seen", reader),
				priority = priority,
				hasAttachment = hasAttachment ?: throw Util.missingProperty("hasAttachment",
						"has-attachments", reader),
				noReply = noReply ?: throw Util.missingProperty("noReply", "no-reply", reader),
				preview = preview
		)
	}

	/**
	 * Keys are written in the same order as options. A null Email is rejected rather than written
	 * as JSON null.
	 */
	override fun toJson(writer: JsonWriter, value: Email?) {
		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("msg-id")
		stringAdapter.toJson(writer, value.id)
		writer.name("folder-id")
		stringAdapter.toJson(writer, value.folderID)
		writer.name("from")
		serverContactListAdapter.toJson(writer, value.from)
		writer.name("to")
		serverContactListAdapter.toJson(writer, value.to)
		writer.name("subject")
		nullableStringAdapter.toJson(writer, value.subject)
		writer.name("recv-time")
		stringAdapter.toJson(writer, value.receivedTimestamp)
		writer.name("size")
		nullableStringAdapter.toJson(writer, value.size)
		writer.name("labels")
		nullableStringAdapter.toJson(writer, value.labels)
		writer.name("answered")
		booleanAtServerBooleanAdapter.toJson(writer, value.answered)
		writer.name("forwarded")
		booleanAtServerBooleanAdapter.toJson(writer, value.forwarded)
		writer.name("seen")
		booleanAtServerBooleanAdapter.toJson(writer, value.seen)
		writer.name("priority")
		nullableStringAdapter.toJson(writer, value.priority)
		writer.name("has-attachments")
		booleanAtServerBooleanAdapter.toJson(writer, value.hasAttachment)
		writer.name("no-reply")
		booleanAtServerBooleanAdapter.toJson(writer, value.noReply)
		writer.name("preview")
		nullableStringAdapter.toJson(writer, value.preview)
		writer.endObject()
	}
}
