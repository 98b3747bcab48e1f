/*
 * Reads and writes SendResetPasswordEmailDto as a JSON object with Moshi's streaming API, using
 * one String adapter for both fields. fromJson matches names by index, skips unknown ones and
 * records in a bitmask whether requestType arrived. It then builds the object either directly or
 * through a default-filling constructor that is looked up once and cached.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SendResetPasswordEmailDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SendResetPasswordEmailDto>() {
  /**
   * The index order must match the when branches in fromJson: 0 is email, 1 is requestType, -1 is
   * any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("email",
      "requestType")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "email")

  /**
   * Volatile so other threads see the cached constructor; if two threads race, the lookup simply
   * runs twice.
   */
  @Volatile
  private var constructorRef: Constructor<SendResetPasswordEmailDto>? = null

  public override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("SendResetPasswordEmailDto").append(')')
    }

  public override fun fromJson(reader: JsonReader): SendResetPasswordEmailDto {
    var email: String? = null
    var requestType: String? = null
    // All bits set means each defaulted parameter takes its default; bit 1 (value 2) stands for
    // requestType.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 ->
          email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email",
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
    // Clearing bit 1 from -1 gives -3, so {"email":"a","requestType":"X"} comes here and the plain
    // constructor gets both values.
    if (mask0 == -3) {
      return SendResetPasswordEmailDto(
          email = email ?: throw Util.missingProperty("email", "email", reader),
          requestType = requestType as String
      )
    } else {
      // {"email":"a"} leaves mask0 at -1, so the Kotlin defaults constructor (two strings, mask,
      // marker) fills requestType with "PASSWORD_RESET".
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          SendResetPasswordEmailDto::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it
              }
      return localConstructor.newInstance(
          email ?: throw Util.missingProperty("email", "email", reader),
          requestType,
          mask0,
          null
      )
    }
  }

  /**
   * Always writes both fields, even a default requestType, and throws on null instead of writing
   * JSON null.
   */
  public override fun toJson(writer: JsonWriter, value_: SendResetPasswordEmailDto?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.name("requestType")
    stringAdapter.toJson(writer, value_.requestType)
    writer.endObject()
  }
}
