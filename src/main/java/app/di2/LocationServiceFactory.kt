/*
 * Binds an AddressCache built with no constructor arguments.
 */
package app.di2

import app.geocode.AddressCache
import org.koin.core.definition.Definition

internal val addressCacheFactory: Definition<AddressCache> = { params -> AddressCache() }
