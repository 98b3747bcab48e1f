/*
 * Turns venue transfer objects into Venue records and fetches a venue logo as a circle-cropped
 * bitmap through Coil. The public loadLogo and toVenue only delegate to private helpers. A logo
 * load yields null when the url is blank, when Coil returns an ErrorResult (logged to Crashlytics)
 * or when anything inside the load throws.
 */
package app.nearby

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import app.analytics.CrashlyticsLogger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import se.pelnoto.beer.app.venues.Venue
import se.pelnoto.beer.common.dto.VenueDto
import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.transform.CircleCropTransformation

object VenueMapper {

    suspend fun loadLogo(context: Context, url: String, crashlytics: FirebaseCrashlytics) =
            loadBitmap(context, url, crashlytics)

    private suspend fun loadBitmap(context: Context, url: String, crashlytics: FirebaseCrashlytics): Bitmap? {
        if (url.isBlank()) {
            return null
        }
        return runCatching {
            // Hardware bitmaps are turned off so the result is an ordinary software Bitmap whose
            // pixels can be read.
            val request = ImageRequest.Builder(context)
                    .data(url)
                    .allowHardware(false)
                    .transformations(CircleCropTransformation())
                    .build()
            val response = Coil.imageLoader(context).execute(request)
            // A successful drawable is cast to BitmapDrawable; any other drawable type makes the
            // cast throw, which runCatching turns into null.
            when (response) {
                is SuccessResult -> (response.drawable as BitmapDrawable).bitmap
                is ErrorResult -> {
                    CrashlyticsLogger.logError(
                            crashlytics, "Failed fetching bitmap", response.throwable)
                    null
                }
            }
        }.getOrNull()
    }

    fun toVenue(dto: VenueDto): Venue = convertToVenue(dto)

    /**
     * The nested location is flattened into separate latitude and longitude fields.
     */
    private fun convertToVenue(dto: VenueDto): Venue = Venue(
            id = dto.id,
            name = dto.name,
            city = dto.city,
            country = dto.country,
            description = dto.description,
            modified = dto.modified,
            latitude = dto.location.latitude,
            longitude = dto.location.longitude,
            logo = dto.logo
    )
}
