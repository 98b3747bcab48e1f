/*
 * Supplies the construction bodies for the app's Koin bindings. Each nested object has one invoke
 * that receives the resolving Scope and the call's ParametersHolder, pulls its dependencies out of
 * the scope by class with no qualifier, and returns a new instance. Resolution chains across
 * objects: VenueDao feeds VenueRepository, which feeds NearbyVenuesViewModel, while
 * ChatRepository, FriendsRepository and BeerSessionManager are each consumed by several view model
 * bodies. A dependency with no binding in the scope makes the get call fail with Koin's
 * missing-definition error at resolution time.
 */
package app.di2

import app.analytics.AnalyticsEvents
import app.chat.dao.MessageDao
import app.chat.dao.ChatRepository
import app.chat.dao.defaultTemplates
import app.chat.dao.ChatViewModel
import app.contact.SignalViewModel
import app.createdrink.CreateDrinkViewModel
import app.lanrorel.DrinkOrderViewModel
import app.friend_request.dao.FriendRequestSync
import app.friend_request.dao.IncomingFriendRequestDao
import app.friend_request.dao.OutgoingFriendRequestDao
import app.friends.db.FriendChatViewModel
import app.friends.db.FriendDao
import app.history.HistoryDao
import app.history.HistoryRepository
import app.map.NearbyFriendsViewModel
import app.nearby.NearbyVenuesViewModel
import app.nearby.VenueDao
import app.nearby.VenueRepository
import app.network.BeerApiClient
import app.converters.PreferenceStore
import app.push.TokenProvider
import app.ui.QrCodeGenerator
import account.UserRepository
import app.username.BeerSessionManager
import app.username.UsernameViewModel
import app.user.UserStore
import se.pelnoto.beer.app.chat.ChatDatabase
import se.pelnoto.beer.app.friends.FriendsRepository
import se.pelnoto.beer.app.venues.VenuesDatabase
import se.pelnoto.beer.common.button.config.LanroRelSyncer
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Holds no state of its own, so calling a body twice builds a second instance unless Koin caches
 * the result as a single.
 */
object CoreDefinitions {

    object ChatDatabaseDefinition {
        fun invoke(scope: Scope, params: ParametersHolder): ChatDatabase {
            // Opens or creates the Room file bwm_chat.db in the app context, and attaches the
            // callback before build so that it sees the file's first creation.
            return Room.databaseBuilder(
                scope.androidContext(),
                ChatDatabase::class.java,
                "bwm_chat.db"
            )
                .addCallback(object : RoomDatabase.Callback() {
                    // Room calls onCreate only when the database file is first created, not on
                    // later opens, so the templates are seeded once per fresh database file.
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        super.onCreate(db)

                        // Populate default templates
                        MainScope().launch {
                            // Resolving ChatDatabase again from the scope, rather than capturing a
                            // reference, relies on singletonModule registering it as a single, so
                            // this get returns the instance this builder produced.
                            scope.get<ChatDatabase>(ChatDatabase::class, null, null).messageDao.storeTemplates(
                                defaultTemplates(scope.androidContext())
                            )
                        }
                    }
                })
                .build()
        }
    }

    object ChatViewModelDefinition {
        /**
         * Ignores params, because the Application and the shared BeerSessionManager are all a
         * UsernameViewModel is given.
         */
        fun invoke(scope: Scope, params: ParametersHolder): UsernameViewModel {
            return UsernameViewModel(
                scope.androidApplication(),
                scope.get<BeerSessionManager>(BeerSessionManager::class, null, null)
            )
        }
    }

    object VenuesDaoDefinition {
        fun invoke(scope: Scope, params: ParametersHolder): VenueDao {
            // The DAO comes from the VenuesDatabase single, so every VenueDao resolved here is
            // bound to that one database.
            return scope.get<VenuesDatabase>(VenuesDatabase::class, null, null).venueDao()
        }
    }

    object ListRepositoryDefinition {
        /**
         * Returns a ChatViewModel backed by ChatRepository, so ChatRepository must be resolvable
         * from scope.
         */
        fun invoke(scope: Scope, params: ParametersHolder): ChatViewModel {
            return ChatViewModel(
                scope.androidApplication(),
                scope.get<ChatRepository>(ChatRepository::class, null, null)
            )
        }
    }

    object ChatRepositoryDefinition {
        fun invoke(scope: Scope, params: ParametersHolder): FriendRequestSync {
            // Resolution order only decides which singletons get created first; the constructor
            // then receives them in its own order: incoming, API client, analytics, outgoing.
            val apiClient = scope.get<BeerApiClient>(BeerApiClient::class, null, null)
            val analytics = scope.get<AnalyticsEvents>(AnalyticsEvents::class, null, null)
            val incoming = scope.get<IncomingFriendRequestDao>(IncomingFriendRequestDao::class, null, null)
            val outgoing = scope.get<OutgoingFriendRequestDao>(OutgoingFriendRequestDao::class, null, null)
            return FriendRequestSync(
                incoming,
                apiClient,
                analytics,
                outgoing
            )
        }
    }

    object FriendsViewModelDefinition {
        fun invoke(scope: Scope, params: ParametersHolder): NearbyFriendsViewModel {
            // Shares the BeerSessionManager and FriendsRepository singles with the other view
            // models that request them.
            return NearbyFriendsViewModel(
                scope.androidApplication(),
                scope.get<BeerSessionManager>(BeerSessionManager::class, null, null),
                scope.get<FriendsRepository>(FriendsRepository::class, null, null)
            )
        }
    }

    object FriendsRepositoryDefinition {
        /**
         * ItemViewModelDefinition and FriendsViewModelDefinition both pull the FriendsRepository
         * built here, which singletonModule registers as a single.
         */
        fun invoke(scope: Scope, params: ParametersHolder): FriendsRepository {
            val context = scope.androidContext()
            val analytics = scope.get<AnalyticsEvents>(AnalyticsEvents::class, null, null)
            val apiClient = scope.get<BeerApiClient>(BeerApiClient::class, null, null)
            val friendDao = scope.get<FriendDao>(FriendDao::class, null, null)
            return FriendsRepository(
                context,
                friendDao,
                apiClient,
                analytics
            )
        }
    }

    object EmptyStateDefinition {
        fun invoke(scope: Scope, params: ParametersHolder): SignalViewModel {
            // SignalViewModel takes no constructor arguments, so neither the scope nor params are
            // read.
            return SignalViewModel()
        }
    }

    object ListDefinition {
        /**
         * ChatRepository depends on MessageDao, so MessageDao must be resolvable whenever
         * this runs.
         */
        fun invoke(scope: Scope, params: ParametersHolder): ChatRepository {
            // The same ChatRepository single is also consumed by ListRepositoryDefinition and
            // ItemViewModelDefinition, so both of those view models see one repository.
            return ChatRepository(
                scope.get<MessageDao>(MessageDao::class, null, null),
                scope.get<FriendDao>(FriendDao::class, null, null),
                scope.get<BeerApiClient>(BeerApiClient::class, null, null),
                scope.get<AnalyticsEvents>(AnalyticsEvents::class, null, null)
            )
        }
    }

    object ButtonViewModelDefinition {
        fun invoke(scope: Scope, params: ParametersHolder): DrinkOrderViewModel {
            // DrinkOrderViewModel and CreateDrinkViewModel are built from the same two singles,
            // LanroRelSyncer and BeerSessionManager, passed in the same order.
            return DrinkOrderViewModel(
                scope.get<LanroRelSyncer>(LanroRelSyncer::class, null, null),
                scope.get<BeerSessionManager>(BeerSessionManager::class, null, null)
            )
        }
    }

    object ChatServiceDefinition {
        /**
         * Five view model bodies in this object request the BeerSessionManager built here, and it
         * is registered as a single, so they all share one session manager.
         */
        fun invoke(scope: Scope, params: ParametersHolder): BeerSessionManager {
            val context = scope.androidContext()
            val apiClient = scope.get<BeerApiClient>(BeerApiClient::class, null, null)
            val analytics = scope.get<AnalyticsEvents>(AnalyticsEvents::class, null, null)
            val preferenceStore = scope.get<PreferenceStore>(PreferenceStore::class, null, null)
            val userRepository = scope.get<UserRepository>(UserRepository::class, null, null)
            val tokenProvider = scope.get<TokenProvider>(TokenProvider::class, null, null)
            val userStore = scope.get<UserStore>(UserStore::class, null, null)
            val crashlytics = scope.get<FirebaseCrashlytics>(FirebaseCrashlytics::class, null, null)
            // The constructor order differs from the resolution order above: the user repository
            // comes before the user store, then the token provider, the preference store and
            // finally crashlytics.
            return BeerSessionManager(
                context,
                apiClient,
                analytics,
                userRepository,
                userStore,
                tokenProvider,
                preferenceStore,
                crashlytics,
            )
        }
    }

    object ButtonConfigViewModelDefinition {
        fun invoke(scope: Scope, params: ParametersHolder): CreateDrinkViewModel {
            return CreateDrinkViewModel(
                scope.get<LanroRelSyncer>(LanroRelSyncer::class, null, null),
                scope.get<BeerSessionManager>(BeerSessionManager::class, null, null)
            )
        }
    }

    object SyncServiceDefinition {
        fun invoke(scope: Scope, params: ParametersHolder): HistoryRepository {
            // Pairs the context and HistoryDao with the shared API client and analytics singles.
            return HistoryRepository(
                scope.androidContext(),
                scope.get<HistoryDao>(HistoryDao::class, null, null),
                scope.get<BeerApiClient>(BeerApiClient::class, null, null),
                scope.get<AnalyticsEvents>(AnalyticsEvents::class, null, null)
            )
        }
    }

    object ItemViewModelDefinition {
        fun invoke(scope: Scope, params: ParametersHolder): FriendChatViewModel {
            // The caller must pass an Int as the first injected parameter; for example,
            // parametersOf(42) yields an id of 42. A missing first parameter, or one that is not
            // an Int, makes elementAt fail before the view model is built.
            val id = params.elementAt<Int>(0, Int::class)

            // Each call builds a new view model around that id while reusing the
            // FriendsRepository, ChatRepository and QrCodeGenerator singles.
            return FriendChatViewModel(
                scope.androidApplication(),
                id,
                scope.get<FriendsRepository>(FriendsRepository::class, null, null),
                scope.get<ChatRepository>(ChatRepository::class, null, null),
                scope.get<QrCodeGenerator>(QrCodeGenerator::class, null, null)
            )
        }
    }

    object ChatSyncRepositoryDefinition {
        fun invoke(scope: Scope, params: ParametersHolder): VenueRepository {
            // Takes the VenueDao produced by VenuesDaoDefinition, so this repository and that DAO
            // share the VenuesDatabase single.
            return VenueRepository(
                scope.get<BeerApiClient>(BeerApiClient::class, null, null),
                scope.get<VenueDao>(VenueDao::class, null, null),
                scope.get<FirebaseCrashlytics>(FirebaseCrashlytics::class, null, null)
            )
        }
    }

    object VenuesViewModelDefinition {
        fun invoke(scope: Scope, params: ParametersHolder): NearbyVenuesViewModel {
            val application = scope.androidApplication()
            val sessionManager = scope.get<BeerSessionManager>(BeerSessionManager::class, null, null)
            val venueRepository = scope.get<VenueRepository>(VenueRepository::class, null, null)
            val analytics = scope.get<AnalyticsEvents>(AnalyticsEvents::class, null, null)
            // The constructor takes the repository, then the session manager, then analytics,
            // which differs from the order the locals were resolved in.
            return NearbyVenuesViewModel(
                application,
                venueRepository,
                sessionManager,
                analytics
            )
        }
    }
}
