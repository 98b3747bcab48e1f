/*
 * Holds a contact's name and email and carries them either through an Android Parcel or as a JSON
 * string. Both fields may be null, and equality and hashing use both, so two contacts match only
 * when name and email both match. A contact written by toJson and read back by fromJson loses its
 * nulls: a null field is left out of the JSON object and then read back as an empty string.
 */
package se.pelnoto.beer.app.addcontact.nearby

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import org.json.JSONException
import org.json.JSONObject

class NearbyContact(val name: String?, val email: String?) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NearbyContact) return false
        return name == other.name && email == other.email
    }

    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (email?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NearbyContact{" +
                "email='" + email + '\''.toString() +
                ", name='" + name + '\''.toString() +
                '}'.toString()
    }

    /**
     * On a JSONException the error is logged and whatever was put so far is returned, at worst an
     * empty JSON object.
     */
    fun toJson(): String {
        val obj = JSONObject()
        try {
            obj.put("name", name)
            obj.put("email", email)
        } catch (e: JSONException) {
            Log.e("BeerTime", "Failed convert to json", e)
        }

        return obj.toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Order matters: createFromParcel reads the name first and the email second.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(email)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<NearbyContact> = object : Parcelable.Creator<NearbyContact> {
            override fun createFromParcel(source: Parcel): NearbyContact? {
                return NearbyContact(
                    source.readString(),
                    source.readString()
                )
            }

            override fun newArray(size: Int): Array<NearbyContact?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns null for null input or for text that is not a JSON object; otherwise returns a
         * contact whose missing keys become empty strings.
         */
        fun fromJson(messageAsString: String?): NearbyContact? {
            var result: NearbyContact? = null

            try {
                if (null != messageAsString) {
                    val obj = JSONObject(messageAsString)
                    result = NearbyContact(
                        getStringOrEmpty("name", obj),
                        getStringOrEmpty("email", obj)
                    )
                }
            } catch (e: JSONException) {
                Log.e("BeerTime", "Failed convert to NearbyContact", e)
            }

            return result
        }

        /**
         * Gives an empty string when name is null or the key is absent, so fromJson never builds a
         * contact with null fields.
         */
        fun getStringOrEmpty(name: String?, item: JSONObject): String {
            var result = ""
            try {
                result = name?.let { item.getString(it) } ?: ""
            } catch (e: JSONException) {
                // missing key: fall back to the empty string
            }

            return result
        }
    }

}
