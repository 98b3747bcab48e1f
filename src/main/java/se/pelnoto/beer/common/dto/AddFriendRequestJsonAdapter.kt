/*
 * Converts AddFriendRequest to and from JSON. fromJson matches each key against options, keeps
 * values in local variables, skips unknown keys and builds the object after the closing brace.
 * toJson always writes the three keys in a fixed order.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util as AdapterSupport

class AddFriendRequestJsonAdapter : JsonAdapter<AddFriendRequest> {
  /**
   * The position of each name here is the index that selectName returns, so the when branches 0, 1
   * and 2 depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("email", "username", "name")
  private val nullableStringAdapter: JsonAdapter<String?>
  private val stringAdapter: JsonAdapter<String>
  constructor(moshi: Moshi) : super() {
    this.nullableStringAdapter = moshi.adapter(String::class.java, emptySet(), "email")
    this.stringAdapter = moshi.adapter(String::class.java, emptySet(), "name")
  }
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("AddFriendRequest").append(')') }
  override fun fromJson(reader: JsonReader): AddFriendRequest {
    var email: String? = null
    var username: String? = null
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
      0 -> email = nullableStringAdapter.fromJson(reader)
      1 -> username = nullableStringAdapter.fromJson(reader)
      // A JSON null for name throws at once instead of being stored as null.
      2 -> name = stringAdapter.fromJson(reader) ?: throw AdapterSupport.unexpectedNull("name", "name", reader)
      -1 -> {
        // Unknown name, skip it.
        reader.skipName()
        reader.skipValue()
      }
      }
    }
    reader.endObject()
    // If name never appeared it throws missingProperty. A missing email or username just stays
    // null.
    return AddFriendRequest(
        email = email, 
        username = username, 
        name = name ?: throw AdapterSupport.missingProperty("name", "name", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: AddFriendRequest?) {
    // Only a wrapped adapter can accept a null request object.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("email")
    nullableStringAdapter.toJson(writer, value.email)
    writer.name("username")
    nullableStringAdapter.toJson(writer, value.username)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.endObject()
  }
}
