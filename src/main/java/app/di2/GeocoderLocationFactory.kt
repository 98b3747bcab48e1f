package app.di2

import android.location.Geocoder
import app.geocode.AddressResolver
import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.Definition
import java.util.Locale

/**
 * Geocoder takes the device default locale current when this definition runs.
 */
val geocoderLocationFactory: Definition<AddressResolver> = { params ->
    AddressResolver(context = androidContext(), cache = get(), geocoder = Geocoder(androidContext(), Locale.getDefault()), venueRepository = get())
}
