/*
 * Reads and writes SendVerifyEmailReqDto as a JSON object with Moshi's streaming API, using one
 * String adapter for both fields. fromJson matches names by index, skips unknown ones and clears a
 * bitmask bit when requestType is present. After the object closes, it calls either the plain
 * constructor or a cached default-filling constructor, depending on that mask.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SendVerifyEmailReqDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SendVerifyEmailReqDto>() {
  /**
   * The positions here are the numbers the when in fromJson switches on; reordering them would
   * swap the fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("idToken", "requestType")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "idToken")

  /**
   * Holds the reflectively found constructor after its first use; volatile so the cached value is
   * visible across threads.
   */
  @Volatile
  private var constructorRef: Constructor<SendVerifyEmailReqDto>? = null

  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("SendVerifyEmailReqDto").append(')')
    }

  public override fun fromJson(reader: JsonReader): SendVerifyEmailReqDto {
    var idToken: String? = null
    var requestType: String? = null
    // Every bit starts set, meaning "use the default"; only bit 1, for requestType, is ever
    // cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 ->
          idToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("idToken", "idToken",
              reader)
        1 -> {
          requestType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requestType",
              "requestType", reader)
          // Will be used as a bitmask in `constructor.newInstance`
          mask0 = mask0 and 2.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -3 is -1 with bit 1 cleared, meaning requestType was read, as in
    // {"idToken":"t","requestType":"R"}, so no default is needed.
    if (mask0 == -3) {
      return SendVerifyEmailReqDto(
          idToken = idToken ?: throw Util.missingProperty("idToken", "idToken", reader),
          requestType = requestType as String
      )
    } else {
      // If requestType was absent, mask0 stays -1 and the defaults constructor (two strings, mask,
      // marker) fills requestType with "VERIFY_EMAIL".
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          SendVerifyEmailReqDto::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it
              }
      return localConstructor.newInstance(
          idToken ?: throw Util.missingProperty("idToken", "idToken", reader),
          requestType,
          mask0,
          null
      )
    }
  }

  /**
   * Both fields are always written in fixed order, and a null value is rejected rather than
   * written as JSON null.
   */
  public override fun toJson(writer: JsonWriter, value_: SendVerifyEmailReqDto?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("idToken")
    stringAdapter.toJson(writer, value_.idToken)
    writer.name("requestType")
    stringAdapter.toJson(writer, value_.requestType)
    writer.endObject()
  }
}
