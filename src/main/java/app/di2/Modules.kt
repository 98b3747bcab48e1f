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
    single { CoreDefinitions.ChatDatabaseDefinition.invoke(this, it) }
    single(definition = chatDaoFactory)
    single { CoreDefinitions.ListDefinition.invoke(this, it) }
    single(definition = FriendDatabaseFactory.instance)
    single(definition = friendDaoFactory)
    single(definition = friendDaoSecondaryFactory)
    single(definition = friendDaoTertiaryFactory)
    single { CoreDefinitions.FriendsRepositoryDefinition.invoke(this, it) }
    single { CoreDefinitions.ChatRepositoryDefinition.invoke(this, it) }
    single(definition = historyDatabaseFactory)
    single(definition = historyDaoFactory)
    single { CoreDefinitions.SyncServiceDefinition.invoke(this, it) }
    single(definition = venuesDatabaseFactory)
    single { CoreDefinitions.VenuesDaoDefinition.invoke(this, it) }
    single { CoreDefinitions.ChatSyncRepositoryDefinition.invoke(this, it) }
    single { CoreDefinitions.ChatServiceDefinition.invoke(this, it) }
    single(definition = preferencesFactory)
    single(definition = crashlyticsFactory)
    single(definition = toastHelperFactory)
    single(definition = qrCodeGeneratorFactory)
    single(definition = notificationManagerFactory)
    single(definition = unreadFactory)
    single(definition = addressCacheFactory)
    single(definition = geocoderLocationFactory)
    factory(definition = conversationsUseCaseFactory)
    single(definition = myCardRepositoryFactory)
    single(definition = imageLoaderFactory)

    viewModel(definition = mainViewModelFactory)
    viewModel(definition = friendsViewModelFactory)
    viewModel { CoreDefinitions.EmptyStateDefinition.invoke(this, it) }
    viewModel { CoreDefinitions.VenuesViewModelDefinition.invoke(this, it) }
    viewModel { CoreDefinitions.ButtonViewModelDefinition.invoke(this, it) }
    viewModel { CoreDefinitions.ButtonConfigViewModelDefinition.invoke(this, it) }
    viewModel { CoreDefinitions.ListRepositoryDefinition.invoke(this, it) }
    viewModel { CoreDefinitions.ChatViewModelDefinition.invoke(this, it) }
    viewModel { CoreDefinitions.FriendsViewModelDefinition.invoke(this, it) }
    viewModel { CoreDefinitions.ItemViewModelDefinition.invoke(this, it) }
    viewModel(definition = historyViewModelFactory)
    viewModel(definition = FriendUseCaseFactory.instance)
    viewModel(definition = FriendViewModelFactory.instance)
    viewModel(definition = feedViewModelFactory)
}

/** Devices with Google services: Firebase Auth, FCM, fused location and Google Maps. */
val viewModelModule: Module by lazy { DataModuleProvider() }

/** Devices with Huawei services: the Firebase Auth REST sign-in, HMS push, location and Map Kit. */
val repositoryModule: Module by lazy { LoginModuleProvider() }
