/*
 * Reads and writes LookupProvidersRspDto as JSON through Moshi, where allProviders is a nullable
 * list of strings that defaults to null. When the key appears, fromJson clears bit 0 of mask0 and
 * then calls the public constructor. If the key was absent, it uses a cached reflected constructor
 * that applies the default. toJson writes the single field whatever its value.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class LookupProvidersRspDtoJsonAdapter(moshi: Moshi) : JsonAdapter<LookupProvidersRspDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("allProviders")

    /**
     * Built from List<String> as a parameterized type so list elements are read and written as
     * strings.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
            String::class.java), emptySet(), "allProviders")

    @Volatile
    private var constructorRef: Constructor<LookupProvidersRspDto>? = null

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("LookupProvidersRspDto").append(')')
    }

    override fun fromJson(reader: JsonReader): LookupProvidersRspDto {
        var allProviders: List<String>? = null
        // Bits are cleared for defaulted parameters that were present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    allProviders = this.nullableListOfStringAdapter.fromJson(reader)
                    // Cleared even when the value is JSON null, since an explicit null still
                    // counts as supplied: -1 and not 1 gives -2.
                    mask0 = mask0 and 0x00000001.inv()
                }
            }
        }
        reader.endObject()
        // -2 means the key was present, e.g. {"allProviders":["a"]}; {} leaves -1 and goes through
        // the reflected constructor below.
        if (mask0 == -2) {
            return LookupProvidersRspDto(
                allProviders = allProviders)
        }

        val constructorRef = this.constructorRef ?:
        LookupProvidersRspDto::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // With bit 0 still set, the constructor substitutes the default for the null passed as
        // allProviders.
        return constructorRef.newInstance(allProviders, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: LookupProvidersRspDto?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("allProviders")
        this.nullableListOfStringAdapter.toJson(writer, value_.allProviders)
        writer.endObject()
    }
}
