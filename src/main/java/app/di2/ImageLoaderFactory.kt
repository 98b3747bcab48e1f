package app.di2

import l4.a_2
import l4.e_2
import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.Definition

/**
 * Bound under type e_2, so consumers must request get<e_2>() to receive it.
 */
val imageLoaderFactory: Definition<e_2> = { params -> a_2.a(androidContext()) }
