/*
 * Converts UpdateProfileReqDto to and from a JSON object with the keys idToken, displayName and
 * returnSecureToken. fromJson reads the object once and matches each key to a branch by its index
 * in options. It then builds the result with the plain constructor when returnSecureToken was
 * present. Otherwise it uses a defaulting constructor, found by reflection and cached in
 * constructorRef. toJson writes all three keys in a fixed order.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util

public class UpdateProfileReqDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UpdateProfileReqDto>() {
  /**
   * selectName returns a key's position in this list, or -1 for any other key, so the order here
   * must match the branch numbers in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("idToken", "displayName",
      "returnSecureToken")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "idToken")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType,
      emptySet(), "returnSecureToken")

  @Volatile
  private var constructorRef: Constructor<UpdateProfileReqDto>? = null

  override fun fromJson(reader: JsonReader): UpdateProfileReqDto {
    var idToken: String? = null
    var displayName: String? = null
    var returnSecureToken: Boolean = false
    // Bit 2 stands for returnSecureToken, and a set bit asks the defaulting constructor to use
    // that parameter's default; starting at -1 marks it absent.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null throws at once, while a missing key is only reported after the loop; a
          // repeated key keeps its last value.
          idToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("idToken",
          "idToken", reader)
        }
        1 -> displayName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayName",
            "displayName", reader)
        2 -> {
          returnSecureToken = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("returnSecureToken",
              "returnSecureToken", reader)
          // Clears bit 2, so -1 becomes 0xfffffffb, the value tested after the loop.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal only when returnSecureToken was read, so every argument is known and the plain
    // constructor serves.
    return if (mask0 == 0xfffffffb.toInt()) {
      UpdateProfileReqDto(idToken ?: throw Util.missingProperty("idToken", "idToken",
          reader), displayName ?: throw Util.missingProperty("displayName", "displayName", reader),
          returnSecureToken)
    } else {
      // The extra Int carries the mask and the marker slot gets null, which is how Kotlin's
      // defaulting constructor is called.
      val localConstructor: Constructor<UpdateProfileReqDto> = this.constructorRef ?: UpdateProfileReqDto::class.java.getDeclaredConstructor(String::class.java, String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      localConstructor.newInstance(idToken ?: throw Util.missingProperty("idToken", "idToken",
          reader), displayName ?: throw Util.missingProperty("displayName", "displayName", reader),
          returnSecureToken, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: UpdateProfileReqDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("idToken")
    stringAdapter.toJson(writer, value_.idToken)
    writer.name("displayName")
    stringAdapter.toJson(writer, value_.displayName)
    writer.name("returnSecureToken")
    booleanAdapter.toJson(writer, value_.returnSecureToken)
    writer.endObject()
  }

  /**
   * Capacity 41 is the exact length: 21 for the prefix, 19 for the name, 1 for the bracket.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("UpdateProfileReqDto").append(')') }
}
