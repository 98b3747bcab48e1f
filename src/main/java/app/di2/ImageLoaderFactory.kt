package app.di2

import coil.Coil
import coil.ImageLoader
import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.Definition

/**
 * Bound under type ImageLoader, so consumers must request get<ImageLoader>() to receive it.
 */
val imageLoaderFactory: Definition<ImageLoader> = { params -> Coil.imageLoader(androidContext()) }
