/*
 * Reads and writes a FirebaseToken as a JSON object with a single firebaseToken key, using a
 * String adapter from the supplied Moshi.
 */
package com.valdelix.economiaemail.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Adapter de JSON gerado utilizando a biblioteca Moshi, utilizado para gerar o modelo
 * [FirebaseToken]
 */
class FirebaseTokenJsonAdapter(
	moshi: Moshi
) : JsonAdapter<FirebaseToken>() {
	/**
	 * Index 0 is the only possible match, so any other key yields -1 and is skipped.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("firebaseToken")

	private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
			"firebaseToken")

	override fun toString(): String = "GeneratedJsonAdapter(FirebaseToken)"

	/**
	 * The key is required and must not be null. A null value throws unexpectedNull at once, an
	 * object without the key throws missingProperty after endObject, and a duplicate key keeps its
	 * last value.
	 */
	override fun fromJson(reader: JsonReader): FirebaseToken {
		var firebaseToken: String? = null
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> firebaseToken = stringAdapter.fromJson(reader)
						?: throw Util.unexpectedNull("firebaseToken", "firebaseToken", reader)
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		return FirebaseToken(
				firebaseToken = firebaseToken ?: throw Util.missingProperty("firebaseToken",
						"firebaseToken", reader)
		)
	}

	/**
	 * Always writes exactly one key. A null input throws instead of being written as JSON null.
	 */
	override fun toJson(writer: JsonWriter, value: FirebaseToken?) {
		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("firebaseToken")
		stringAdapter.toJson(writer, value.firebaseToken)
		writer.endObject()
	}
}
