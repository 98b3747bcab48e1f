/*
 * Creates an AddressResolver with a new Geocoder for the default locale read when the definition
 * runs, plus the resolved address cache and venues repository.
 */
package app.di2

import android.location.Geocoder
import app.geocode.AddressResolver
import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.Definition
import java.util.Locale

internal val geocoderLocationFactory: Definition<AddressResolver> = { params ->
    AddressResolver(context = androidContext(), addressCache = get(), geoCoder = Geocoder(androidContext(), Locale.getDefault()), venuesRepository = get())
}
