/*
 * Builds MyCardRepository from the Android context and three dependencies inferred from parameter
 * types; internal keeps this definition inside the Kotlin module.
 */
package app.di2

import app.feed.MyCardRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.Definition

internal val myCardRepositoryFactory: Definition<MyCardRepository> = { params ->
    MyCardRepository(
        context = androidContext(),
        userRepository = get(),
        friendsRepository = get(),
        getAddressUseCase = get()
    )
}
