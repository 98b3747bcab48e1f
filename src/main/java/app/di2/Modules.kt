package app.di2

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The definitions every flavour shares: databases, DAOs, repositories, helpers and view models,
 * built from the definition bodies of this package. Built eagerly when this file loads; the two
 * lazy modules below add the sign-in, push token, location and map bindings of one flavour.
 */
val singletonModule = module {
    single(definition = chatDaoFactory)
    single(definition = FriendDatabaseFactory.instance)
    single(definition = friendDaoFactory)
    single(definition = friendDaoSecondaryFactory)
    single(definition = friendDaoTertiaryFactory)
    single(definition = historyDatabaseFactory)
    single(definition = historyDaoFactory)
    single(definition = venuesDatabaseFactory)
    single(definition = preferencesFactory)
    single(definition = crashlyticsFactory)
    single(definition = toastHelperFactory)
    single(definition = qrCodeGeneratorFactory)
    single(definition = notificationManagerFactory)
    single(definition = imageLoaderFactory)

    viewModel(definition = mainViewModelFactory)
}

/** Devices with Google services: Firebase Auth, FCM, fused location and Google Maps. */
val viewModelModule: Module by lazy { module { } }

/** Devices with Huawei services: the Firebase Auth REST sign-in, HMS push, location and Map Kit. */
val repositoryModule: Module by lazy { module { } }
