/*
 * Moshi adapter that maps Event to and from a JSON object with the keys event, connectionType,
 * date, detail and user. Reading collects the values, builds the Event through its constructor,
 * then assigns each body property whose key appeared. Properties whose keys are absent keep the
 * defaults that Event sets. Writing emits all five keys and leaves out context and appVer.
 */
package com.valdelix.economiaemail.util

import android.content.Context
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Event>() {
    /**
     * The position of each name is the index that selectName returns and that the when branches
     * below match on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("event", "connectionType", "date",
        "detail", "user")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "event")

    /**
     * The boxed Long type is used so that a JSON null reads as a null date.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "date")

    @Volatile
    private var constructorRef: Constructor<Event>? = null

    override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("Event").append(')')
    }

    override fun fromJson(reader: JsonReader): Event {
        var event: String? = null
        var connectionType: String? = null
        var connectionTypeSet = false
        var date: Long? = null
        var dateSet = false
        var detail: String? = null
        var detailSet = false
        var user: String? = null
        var userSet = false
        // Each set bit tells the synthetic constructor to use that parameter's default. Starting
        // at -1 marks every parameter as defaulted, and reading event clears bit 0.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    event = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    connectionType = this.nullableStringAdapter.fromJson(reader)
                    connectionTypeSet = true
                }
                2 -> {
                    date = this.nullableLongAdapter.fromJson(reader)
                    dateSet = true
                }
                3 -> {
                    detail = this.nullableStringAdapter.fromJson(reader)
                    detailSet = true
                }
                4 -> {
                    user = this.nullableStringAdapter.fromJson(reader)
                    userSet = true
                }
            }
        }
        reader.endObject()
        val result: Event
        // 0xfffffffe is -1 with only bit 0 cleared, meaning event was present. For example,
        // {"event":"X"} reaches this branch and calls the plain constructor, with context left at
        // its default.
        if (mask0 == 0xfffffffe.toInt()) {
            result = Event(event = event)
        } else {
            // Without event, the mask keeps bit 0 set, so the synthetic constructor substitutes
            // the defaults; the final null fills the marker parameter.
            val localConstructor: Constructor<Event> = this.constructorRef
                    ?: Event::class.java.getDeclaredConstructor(String::class.java,
                            Context::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER)
                            .also { this.constructorRef = it }
            result = localConstructor.newInstance(
                    event, null, mask0, null
            )
        }
        // A property is assigned only if its key appeared. An absent date therefore keeps the
        // creation time from the constructor, while an explicit null clears it.
        if (connectionTypeSet) {
            result.connectionType = connectionType
        }
        if (dateSet) {
            result.date = date
        }
        if (detailSet) {
            result.detail = detail
        }
        if (userSet) {
            result.user = user
        }
        return result
    }

    override fun toJson(writer: JsonWriter, value: Event?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Each key is written even when its value is null; whether nulls reach the output depends
        // on the writer's serializeNulls setting.
        writer.name("event")
        this.nullableStringAdapter.toJson(writer, value.event)
        writer.name("connectionType")
        this.nullableStringAdapter.toJson(writer, value.connectionType)
        writer.name("date")
        this.nullableLongAdapter.toJson(writer, value.date)
        writer.name("detail")
        this.nullableStringAdapter.toJson(writer, value.detail)
        writer.name("user")
        this.nullableStringAdapter.toJson(writer, value.user)
        writer.endObject()
    }
}
