/*
 * Converts InboxMessageDto to and from a JSON object with Moshi, using one delegate adapter per
 * field type. fromJson matches each name by its index in options, skips unknown names, requires
 * the four non-null fields, and records in a bit mask which of the three defaulted fields
 * appeared. toJson writes all seven names in a fixed order. The reflective defaults constructor is
 * looked up on first need and cached in constructorRef.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet
import org.joda.time.DateTime

class InboxMessageDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<InboxMessageDto>() {
  /**
   * Volatile so that a constructor cached on one thread is visible to the others. Two threads
   * racing here would each do the same lookup, and either result works.
   */
  @Volatile
  private var constructorRef: Constructor<InboxMessageDto>? = null

  /**
   * The position of each name here is the case number in fromJson's when, so reordering this list
   * would send values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "fromId", "message",
      "sentTime", "answer", "answerTime", "answerOptions")

  /**
   * One adapter serves both id and fromId, since both are Int.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val dateTimeAdapter: JsonAdapter<DateTime> = moshi.adapter(DateTime::class.java,
      emptySet(), "sentTime")

  /**
   * The nullable adapters hand back null for a JSON null without throwing, which the answer fields
   * accept.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "answer")

  private val nullableDateTimeAdapter: JsonAdapter<DateTime?> = moshi.adapter(DateTime::class.java,
      emptySet(), "answerTime")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "answerOptions")

  /**
   * 37 is the length of "GeneratedJsonAdapter(InboxMessageDto)" (21 + 15 + 1).
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("InboxMessageDto").append(')') }

  override fun fromJson(reader: JsonReader): InboxMessageDto {
    var id: Int? = null
    var fromId: Int? = null
    var message: String? = null
    var sentTime: DateTime? = null
    var answer: String? = null
    var answerTime: DateTime? = null
    var answerOptions: List<String>? = null
    // Bits cleared for each defaulted parameter that was present in the JSON
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for a required field throws here. A field that is absent
        // altogether is caught later by missingProperty instead.
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> fromId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fromId", "fromId", reader)
        2 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
            "message", reader)
        3 -> sentTime = dateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sentTime",
            "sentTime", reader)
        // Cases 4 to 6 clear bits 4 to 6, the constructor positions of answer, answerTime and
        // answerOptions. A set bit later means "use the default".
        4 -> {
          answer = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          answerTime = nullableDateTimeAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          answerOptions = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its value must be consumed, or the reader would be left mid-pair.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -1 with 0x10, 0x20 and 0x40 cleared gives -113, meaning all three defaulted fields were
    // seen. If only answer appeared, the mask is -17 and the reflective path runs instead.
    if (mask0 == -113) {
      // All defaulted parameters were present, call the constructor directly
      return InboxMessageDto(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          fromId = fromId ?: throw Util.missingProperty("fromId", "fromId", reader),
          message = message ?: throw Util.missingProperty("message", "message", reader),
          sentTime = sentTime ?: throw Util.missingProperty("sentTime", "sentTime", reader),
          answer = answer,
          answerTime = answerTime,
          answerOptions = answerOptions
      )
    }
    // Some defaulted parameters were absent, call the synthetic defaults constructor reflectively
    val localConstructor: Constructor<InboxMessageDto> = this.constructorRef
        ?: InboxMessageDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, String::class.java, DateTime::class.java, String::class.java,
        DateTime::class.java, List::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The synthetic constructor takes mask0 as its default bit mask plus a trailing marker
    // argument, passed as null. Parameters whose bits are still set get their declared default,
    // null here.
    return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        fromId ?: throw Util.missingProperty("fromId", "fromId", reader),
        message ?: throw Util.missingProperty("message", "message", reader),
        sentTime ?: throw Util.missingProperty("sentTime", "sentTime", reader),
        answer,
        answerTime,
        answerOptions,
        mask0,
        null
    )
  }

  /**
   * A null value throws; writing one needs the nullSafe wrapper.
   */
  override fun toJson(writer: JsonWriter, value_: InboxMessageDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("fromId")
    intAdapter.toJson(writer, value_.fromId)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("sentTime")
    dateTimeAdapter.toJson(writer, value_.sentTime)
    // Whether a null answer field actually appears in the output depends on the writer's
    // serializeNulls setting.
    writer.name("answer")
    nullableStringAdapter.toJson(writer, value_.answer)
    writer.name("answerTime")
    nullableDateTimeAdapter.toJson(writer, value_.answerTime)
    writer.name("answerOptions")
    nullableListOfStringAdapter.toJson(writer, value_.answerOptions)
    writer.endObject()
  }
}
