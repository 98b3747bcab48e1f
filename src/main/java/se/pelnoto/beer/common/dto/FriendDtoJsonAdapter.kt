/*
 * Converts FriendDto to and from a JSON object with Moshi, passing each value to an adapter for
 * its type taken from the supplied Moshi instance. Reading matches keys against a fixed option
 * table, fills local variables and records in a bitmask which defaulted parameters were present.
 * When every defaulted key appeared, the constructor is called directly. Otherwise a
 * defaults-aware constructor, looked up by reflection once and cached, receives the mask so absent
 * parameters take FriendDto's defaults. Writing emits all seventeen keys under the same JSON
 * names.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor
import org.joda.time.DateTime

class FriendDtoJsonAdapter(
	moshi: Moshi,
) : JsonAdapter<FriendDto>() {
	/**
	 * Positions here are the indexes selectName returns and the when in fromJson switches on, so
	 * reordering names means renumbering the branches; the keys "status" and "positionTime" fill
	 * lastGlassType and locationTime.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("id", "name",
			"email", "username", "alias", "status", "statusTime", "endTime",
			"positionTime", "longitude", "latitude",
			"accuracy", "messageTime", "message", "customDrink", "statusText",
			"venueId"
	)

	/**
	 * Shared by id and status; a null result from it is rejected in fromJson.
	 */
	private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "id")

	private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "name")

	/**
	 * Used only for email, the one string with no default and no null allowed.
	 */
	private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "email")

	private val nullableDateTimeAdapter: JsonAdapter<DateTime?> = moshi.adapter<DateTime?>(DateTime::class.java, emptySet(), "statusTime")

	private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter<Double?>(Double::class.javaObjectType, emptySet(), "longitude")

	private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "venueId")

	/**
	 * Filled on the first read that needs the reflective path and reused afterwards; volatile so
	 * other threads see the stored reference, though two concurrent first reads may each do the
	 * lookup.
	 */
	@Volatile
	private var constructorRef: Constructor<FriendDto>? = null

	override fun toString(): String = buildString(31) {
		append("GeneratedJsonAdapter(").append("FriendDto").append(')') }

	override fun fromJson(reader: JsonReader): FriendDto {
		// id and lastGlassType start at 0 rather than null so the reflective call can pass them to
		// primitive int parameters when absent; their set mask bit then makes the constructor use
		// the default instead.
		var id: Int? = 0
		var name: String? = null
		var email: String? = null
		var username: String? = null
		var alias: String? = null
		var lastGlassType: Int? = id
		var statusTime: DateTime? = null
		var endTime: DateTime? = null
		var positionTime: DateTime? = null
		var longitude: Double? = null
		var latitude: Double? = null
		var accuracy: Double? = null
		var messageTime: DateTime? = null
		var message: String? = null
		var customDrink: String? = null
		var statusText: String? = null
		var venueId: Int? = null
		// Starts with all 32 bits set; bit n stands for constructor parameter n, and a cleared bit
		// means that value came from JSON.
		var mask0 = -1
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(this.options)) {
				-1 -> {
					// Unknown keys are skipped with their values, so extra fields in the payload
					// are ignored.
					reader.skipName()
					reader.skipValue()
				}
				0 -> {
					id = this.intAdapter.fromJson(reader)
					if (id == null) {
						throw MoshiUtil.unexpectedNull("id", "id", reader)
					}
					// 0xfffffffe has only bit 0 off; each later branch clears the bit at its own
					// parameter position, and a repeated key just overwrites the earlier value.
					mask0 = mask0 and 0xfffffffe.toInt()
				}
				1 -> {
					name = this.nullableStringAdapter.fromJson(reader)
					mask0 = mask0 and 0xfffffffd.toInt()
				}
				// email has no mask bit because it has no default; a null value fails here, while
				// an absent key is caught only after the loop by missingProperty.
				2 -> {
					email = this.stringAdapter.fromJson(reader)
					if (email == null) {
						throw MoshiUtil.unexpectedNull("email", "email", reader)
					}
				}
				3 -> {
					username = this.nullableStringAdapter.fromJson(reader)
					mask0 = mask0 and 0xfffffff7.toInt()
				}
				4 -> {
					alias = this.nullableStringAdapter.fromJson(reader)
					mask0 = mask0 and 0xffffffef.toInt()
				}
				5 -> {
					lastGlassType = this.intAdapter.fromJson(reader)
					if (lastGlassType == null) {
						throw MoshiUtil.unexpectedNull("lastGlassType", "status", reader)
					}
					mask0 = mask0 and 0xffffffdf.toInt()
				}
				6 -> {
					statusTime = this.nullableDateTimeAdapter.fromJson(reader)
					mask0 = mask0 and 0xffffffbf.toInt()
				}
				7 -> {
					endTime = this.nullableDateTimeAdapter.fromJson(reader)
					mask0 = mask0 and 0xffffff7f.toInt()
				}
				8 -> {
					positionTime = this.nullableDateTimeAdapter.fromJson(reader)
					mask0 = mask0 and 0xfffffeff.toInt()
				}
				9 -> {
					longitude = this.nullableDoubleAdapter.fromJson(reader)
					mask0 = mask0 and 0xfffffdff.toInt()
				}
				10 -> {
					latitude = this.nullableDoubleAdapter.fromJson(reader)
					mask0 = mask0 and 0xfffffbff.toInt()
				}
				11 -> {
					accuracy = this.nullableDoubleAdapter.fromJson(reader)
					mask0 = mask0 and 0xfffff7ff.toInt()
				}
				12 -> {
					messageTime = this.nullableDateTimeAdapter.fromJson(reader)
					mask0 = mask0 and 0xffffefff.toInt()
				}
				13 -> {
					message = this.nullableStringAdapter.fromJson(reader)
					mask0 = mask0 and 0xffffdfff.toInt()
				}
				14 -> {
					customDrink = this.nullableStringAdapter.fromJson(reader)
					mask0 = mask0 and 0xffffbfff.toInt()
				}
				15 -> {
					statusText = this.nullableStringAdapter.fromJson(reader)
					mask0 = mask0 and 0xffff7fff.toInt()
				}
				16 -> {
					venueId = this.nullableIntAdapter.fromJson(reader)
					mask0 = mask0 and 0xfffeffff.toInt()
				}
			}
		}
		reader.endObject()
		// Holds only when bits 0, 1 and 3 to 16 are all cleared, leaving email's bit 2 and the
		// unused high bits; a payload missing only alias keeps bit 4 set, giving 0xfffe0014, so it
		// takes the reflective branch.
		if (mask0 == -131068) { // mask0 == 0xfffe0004
			// All parameters with defaults are set, invoke the constructor directly
			return FriendDto(
					id = id!!,
					name = name,
					email = email ?: throw MoshiUtil.missingProperty("email", "email", reader),
					username = username,
					alias = alias,
					lastGlassType = lastGlassType!!,
					statusTime = statusTime,
					endTime = endTime,
					locationTime = positionTime,
					longitude = longitude,
					latitude = latitude,
					accuracy = accuracy,
					messageTime = messageTime,
					message = message,
					customDrink = customDrink,
					statusText = statusText,
					venueId = venueId
			)
		} else {
			var localConstructor = constructorRef
			if (localConstructor == null) {
				// Parameter types mirror FriendDto's seventeen properties, followed by an int for
				// the mask and the marker type that selects the defaults constructor.
				localConstructor = FriendDto::class.java.getDeclaredConstructor(kotlin.Int::class.javaPrimitiveType,
						String::class.java, String::class.java, String::class.java, String::class.java,
						kotlin.Int::class.javaPrimitiveType, DateTime::class.java,
						DateTime::class.java, DateTime::class.java, Double::class.javaObjectType,
						Double::class.javaObjectType, Double::class.javaObjectType,
						DateTime::class.java, String::class.java, String::class.java, String::class.java,
						Int::class.javaObjectType, Int::class.javaPrimitiveType, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER)
				this.constructorRef = localConstructor
			}
			// Absent fields are passed as their initial values and replaced by defaults wherever
			// mask0 still has their bit set; the trailing null fills the marker parameter.
			return localConstructor.newInstance(
					id,
					name,
					email ?: throw MoshiUtil.missingProperty("email", "email", reader),
					username,
					alias,
					lastGlassType,
					statusTime,
					endTime,
					positionTime,
					longitude,
					latitude,
					accuracy,
					messageTime,
					message,
					customDrink,
					statusText,
					venueId,
					mask0,
					null
			)
		}
	}

	override fun toJson(writer: JsonWriter, value_: FriendDto?) {
		if (value_ == null) {
			throw NullPointerException(
					"value_ was null! Wrap in .nullSafe() to write nullable values."
			)
		}
		writer.beginObject()
		writer.name("id")
		this.intAdapter.toJson(writer, value_.id)
		writer.name("name")
		this.nullableStringAdapter.toJson(writer, value_.name)
		writer.name("email")
		this.stringAdapter.toJson(writer, value_.email)
		writer.name("username")
		this.nullableStringAdapter.toJson(writer, value_.username)
		writer.name("alias")
		this.nullableStringAdapter.toJson(writer, value_.alias)
		// These names mirror the option table, so a written object reads back into the same
		// properties.
		writer.name("status")
		this.intAdapter.toJson(writer, value_.lastGlassType)
		writer.name("statusTime")
		this.nullableDateTimeAdapter.toJson(writer, value_.statusTime)
		writer.name("endTime")
		this.nullableDateTimeAdapter.toJson(writer, value_.endTime)
		writer.name("positionTime")
		this.nullableDateTimeAdapter.toJson(writer, value_.locationTime)
		writer.name("longitude")
		this.nullableDoubleAdapter.toJson(writer, value_.longitude)
		writer.name("latitude")
		this.nullableDoubleAdapter.toJson(writer, value_.latitude)
		writer.name("accuracy")
		this.nullableDoubleAdapter.toJson(writer, value_.accuracy)
		writer.name("messageTime")
		this.nullableDateTimeAdapter.toJson(writer, value_.messageTime)
		writer.name("message")
		this.nullableStringAdapter.toJson(writer, value_.message)
		writer.name("customDrink")
		this.nullableStringAdapter.toJson(writer, value_.customDrink)
		writer.name("statusText")
		this.nullableStringAdapter.toJson(writer, value_.statusText)
		writer.name("venueId")
		this.nullableIntAdapter.toJson(writer, value_.venueId)
		writer.endObject()
	}
}
