/*
 * Converts a LookupRspDto to and from a JSON object whose only recognized key is "users", a list
 * of FirebaseUserDto. Both directions hand the list itself to a single list adapter taken from
 * Moshi at construction. Reading skips unknown keys and requires "users" to be present and
 * non-null.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

class LookupRspDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LookupRspDto>() {
  /**
   * Pre-encoded name table: selectName returns 0 for "users" and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("users")

  private val listOfFirebaseUserDtoAdapter: JsonAdapter<List<FirebaseUserDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, FirebaseUserDto::class.java),
      emptySet(), "users")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("LookupRspDto").append(')') }

  override fun fromJson(reader: JsonReader): LookupRspDto {
    var users: List<FirebaseUserDto>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> users =
            listOfFirebaseUserDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("users",
            "users", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An explicit JSON null was already rejected during the read, so a null here means the key
    // never appeared and is reported as missing.
    return LookupRspDto(
        users = users ?: throw Util.missingProperty("users", "users", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: LookupRspDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("users")
    listOfFirebaseUserDtoAdapter.toJson(writer, value_.users)
    writer.endObject()
  }
}
