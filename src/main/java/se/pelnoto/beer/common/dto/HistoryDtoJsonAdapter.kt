/*
 * Converts HistoryDto to and from a JSON object with Moshi, using one adapter per value type taken
 * from the given Moshi instance. As no parameter has a default, fromJson calls the constructor
 * directly and needs no presence mask or reflection. toJson writes the six keys back under the
 * names the option table reads.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import org.joda.time.DateTime

class HistoryDtoJsonAdapter(moshi: Moshi) : JsonAdapter<HistoryDto>() {

	/**
	 * Index order here is what selectName returns to the when in fromJson.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("id", "drinkStatus",
			"time", "longitude", "latitude", "accuracy")

	private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType!!,
			emptySet(), "id")

	private val dateTimeAdapter: JsonAdapter<DateTime> = moshi.adapter<DateTime>(DateTime::class.java,
			emptySet(), "time")

	private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter<Double?>(Double::class.javaObjectType,
			emptySet(), "longitude")

	override fun toString(): String = buildString(32) {
		append("GeneratedJsonAdapter(").append("HistoryDto").append(')') }

	/**
	 * id, drinkStatus and time are required: a JSON null throws unexpectedNull inside the loop,
	 * and an absent key throws missingProperty when the object is built; unknown keys are skipped
	 * and a repeated key keeps its last value.
	 */
	override fun fromJson(reader: JsonReader): HistoryDto {
		var id: Int? = null
		var drinkStatus: Int? = null
		var time: DateTime? = null
		var longitude: Double? = null
		var latitude: Double? = null
		var accuracy: Double? = null
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(this.options)) {
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
				0 -> {
					id = this.intAdapter.fromJson(reader)
					if (id == null) {
						throw MoshiUtil.unexpectedNull("id", "id", reader)
					}
				}
				1 -> {
					drinkStatus = this.intAdapter.fromJson(reader)
					if (drinkStatus == null) {
						throw MoshiUtil.unexpectedNull("drinkStatus", "drinkStatus", reader)
					}
				}
				2 -> {
					time = this.dateTimeAdapter.fromJson(reader)
					if (time == null) {
						throw MoshiUtil.unexpectedNull("time", "time", reader)
					}
				}
				// The three doubles accept both null and absence, each leaving null.
				3 -> longitude = this.nullableDoubleAdapter.fromJson(reader)
				4 -> latitude = this.nullableDoubleAdapter.fromJson(reader)
				5 -> accuracy = this.nullableDoubleAdapter.fromJson(reader)
			}
		}
		reader.endObject()
		return HistoryDto(
				id = id ?: throw MoshiUtil.missingProperty("id", "id", reader),
				drinkStatus = drinkStatus ?: throw MoshiUtil.missingProperty("drinkStatus", "drinkStatus", reader),
				time = time ?: throw MoshiUtil.missingProperty("time", "time", reader),
				longitude = longitude,
				latitude = latitude,
				accuracy = accuracy
		)
	}

	/**
	 * A null HistoryDto is rejected with a message pointing at nullSafe; every property is
	 * written, null coordinates included.
	 */
	override fun toJson(writer: JsonWriter, value_: HistoryDto?) {
		if (value_ == null) {
			throw NullPointerException(
					"value_ was null! Wrap in .nullSafe() to write nullable values."
			)
		}
		writer.beginObject()
		writer.name("id")
		this.intAdapter.toJson(writer, value_.id)
		writer.name("drinkStatus")
		this.intAdapter.toJson(writer, value_.drinkStatus)
		writer.name("time")
		this.dateTimeAdapter.toJson(writer, value_.time)
		writer.name("longitude")
		this.nullableDoubleAdapter.toJson(writer, value_.longitude)
		writer.name("latitude")
		this.nullableDoubleAdapter.toJson(writer, value_.latitude)
		writer.name("accuracy")
		this.nullableDoubleAdapter.toJson(writer, value_.accuracy)
		writer.endObject()
	}
}
