/*
 * Reads and writes UserDto as a JSON object of nine keys, using the wire names statusTime and
 * status for startTime and lastGlassType. fromJson gathers each value into a local, then requires
 * id, email and status and calls the constructor by name. Nullable fields whose keys are absent
 * stay null. toJson writes the keys in the same fixed order as options.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.joda.time.DateTime

public class UserDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserDto>() {
  /**
   * Index i here is branch i in fromJson; moving a name means renumbering the branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "email", "name", "username",
      "statusTime", "endTime", "status", "pushId", "customDrink")

  /**
   * Bound to the primitive type, so it serves only non-null ints; a null id or status is rejected
   * in fromJson.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "email")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "name")

  /**
   * The DateTime format comes from whatever adapter the given Moshi instance supplies; this class
   * only delegates to it.
   */
  private val nullableDateTimeAdapter: JsonAdapter<DateTime?> = moshi.adapter<DateTime?>(DateTime::class.java,
      emptySet(), "startTime")

  override fun fromJson(reader: JsonReader): UserDto {
    var id: Int? = null
    var email: String? = null
    var name: String? = null
    var username: String? = null
    var startTime: DateTime? = null
    var endTime: DateTime? = null
    var lastGlassType: Int? = null
    var pushId: String? = null
    var customDrink: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for id, email or status throws at once; a repeated key keeps its last value.
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email",
            reader)
        2 -> name = nullableStringAdapter.fromJson(reader)
        3 -> username = nullableStringAdapter.fromJson(reader)
        4 -> startTime = nullableDateTimeAdapter.fromJson(reader)
        5 -> endTime = nullableDateTimeAdapter.fromJson(reader)
        // The error names both the Kotlin property lastGlassType and the JSON key status.
        6 -> lastGlassType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastGlassType",
            "status", reader)
        7 -> pushId = nullableStringAdapter.fromJson(reader)
        8 -> customDrink = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // No UserDto parameter has a default, so no mask is needed and the constructor is called
    // directly; a missing required key throws here.
    return UserDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        email = email ?: throw Util.missingProperty("email", "email", reader),
        name = name,
        username = username,
        startTime = startTime,
        endTime = endTime,
        lastGlassType = lastGlassType ?: throw Util.missingProperty("lastGlassType", "status",
            reader),
        pushId = pushId,
        customDrink = customDrink
    )
  }

  override fun toJson(writer: JsonWriter, value_: UserDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.name("name")
    // With serializeNulls off on the writer, a null value drops its key from the output instead of
    // writing null.
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("username")
    nullableStringAdapter.toJson(writer, value_.username)
    writer.name("statusTime")
    nullableDateTimeAdapter.toJson(writer, value_.startTime)
    writer.name("endTime")
    nullableDateTimeAdapter.toJson(writer, value_.endTime)
    writer.name("status")
    intAdapter.toJson(writer, value_.lastGlassType)
    writer.name("pushId")
    nullableStringAdapter.toJson(writer, value_.pushId)
    writer.name("customDrink")
    nullableStringAdapter.toJson(writer, value_.customDrink)
    writer.endObject()
  }

  /**
   * Capacity 29 is the exact length: 21 + 7 + 1.
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("UserDto").append(')') }
}
