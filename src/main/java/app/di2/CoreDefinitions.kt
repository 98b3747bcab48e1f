package app.di2

import app.analytics.AnalyticsEvents
import app.chat.dao.ChatRepository
import app.chat.dao.ChatRepository2
import app.chat.dao.ChatTemplates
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
import user.UserRepository
import app.username.BeerSessionManager
import app.username.UsernameViewModel
import app.user.UserStore
import se.pelnoto.beer.app.chat.ChatDatabase
import se.pelnoto.beer.app.friends.FriendsRepository
import se.pelnoto.beer.app.venues.VenuesDatabase
import se.pelnoto.beer.common.button.config.LanroRelSyncer
import com.google.firebase.crashlytics.a_2
import hh.h_2
import hh.m0_2
import n3.v_2
import n3.w_2
import pi.b_2
import r3.g_2

/**
 * Each nested object builds one dependency, resolving what it needs from scope by class with no
 * qualifier. Only ItemViewModelDefinition reads params.
 */
object CoreDefinitions {

    object ChatDatabaseDefinition {
        fun invoke(scope: hj.a_2, params: ej.a_2): ChatDatabase {
            return v_2.a(
                b_2.b(scope),
                ChatDatabase::class.java,
                "bwm_chat.db"
            )
                .a(object : w_2.b_2() {
                    override fun a(db: g_2) {
                        super.a(db)

                        // Populate default templates
                        h_2.d(m0_2.b()) {
                            // ChatDatabase is looked up from scope when this block runs, not taken
                            // from the database being built here. Its definition must therefore be
                            // resolvable from scope by then.
                            scope.e<ChatDatabase>(ChatDatabase::class, null, null).getMessageDao().storeTemplates(
                                ChatTemplates.defaultTemplates(b_2.b(scope))
                            )
                        }
                    }
                })
                .d()
        }
    }

    object ChatViewModelDefinition {
        /**
         * Returns a UsernameViewModel, whatever the object name suggests.
         */
        fun invoke(scope: hj.a_2, params: ej.a_2): UsernameViewModel {
            return UsernameViewModel(
                b_2.a(scope),
                scope.e<BeerSessionManager>(BeerSessionManager::class, null, null)
            )
        }
    }

    object VenuesDaoDefinition {
        fun invoke(scope: hj.a_2, params: ej.a_2): VenueDao {
            // The DAO is taken from VenuesDatabase, so that database has to be registered in scope
            // first.
            return scope.e<VenuesDatabase>(VenuesDatabase::class, null, null).venueDao()
        }
    }

    object ListRepositoryDefinition {
        /**
         * Returns a ChatViewModel backed by ChatRepository2, so ChatRepository2 must be resolvable
         * from scope.
         */
        fun invoke(scope: hj.a_2, params: ej.a_2): ChatViewModel {
            return ChatViewModel(
                b_2.a(scope),
                scope.e<ChatRepository2>(ChatRepository2::class, null, null)
            )
        }
    }

    object ChatRepositoryDefinition {
        /**
         * Returns a FriendRequestSync. Both friend request DAOs must be registered.
         */
        fun invoke(scope: hj.a_2, params: ej.a_2): FriendRequestSync {
            val apiClient = scope.e<BeerApiClient>(BeerApiClient::class, null, null)
            val analytics = scope.e<AnalyticsEvents>(AnalyticsEvents::class, null, null)
            val incoming = scope.e<IncomingFriendRequestDao>(IncomingFriendRequestDao::class, null, null)
            val outgoing = scope.e<OutgoingFriendRequestDao>(OutgoingFriendRequestDao::class, null, null)
            // The lookups above run in a different order from the constructor arguments. The
            // constructor takes incoming, apiClient, analytics, outgoing, so keep these positions
            // when editing.
            return FriendRequestSync(
                incoming,
                apiClient,
                analytics,
                outgoing
            )
        }
    }

    object FriendsViewModelDefinition {
        fun invoke(scope: hj.a_2, params: ej.a_2): NearbyFriendsViewModel {
            return NearbyFriendsViewModel(
                b_2.a(scope),
                scope.e<BeerSessionManager>(BeerSessionManager::class, null, null),
                scope.e<FriendsRepository>(FriendsRepository::class, null, null)
            )
        }
    }

    object FriendsRepositoryDefinition {
        fun invoke(scope: hj.a_2, params: ej.a_2): FriendsRepository {
            val context = b_2.b(scope)
            val analytics = scope.e<AnalyticsEvents>(AnalyticsEvents::class, null, null)
            val apiClient = scope.e<BeerApiClient>(BeerApiClient::class, null, null)
            val friendDao = scope.e<FriendDao>(FriendDao::class, null, null)
            return FriendsRepository(
                context,
                friendDao,
                apiClient,
                analytics
            )
        }
    }

    object EmptyStateDefinition {
        /**
         * Needs nothing from scope or params.
         */
        fun invoke(scope: hj.a_2, params: ej.a_2): SignalViewModel {
            return SignalViewModel()
        }
    }

    object ListDefinition {
        /**
         * ChatRepository2 depends on ChatRepository, so ChatRepository must be resolvable whenever
         * this runs.
         */
        fun invoke(scope: hj.a_2, params: ej.a_2): ChatRepository2 {
            return ChatRepository2(
                scope.e<ChatRepository>(ChatRepository::class, null, null),
                scope.e<FriendDao>(FriendDao::class, null, null),
                scope.e<BeerApiClient>(BeerApiClient::class, null, null),
                scope.e<AnalyticsEvents>(AnalyticsEvents::class, null, null)
            )
        }
    }

    object ButtonViewModelDefinition {
        fun invoke(scope: hj.a_2, params: ej.a_2): DrinkOrderViewModel {
            return DrinkOrderViewModel(
                scope.e<LanroRelSyncer>(LanroRelSyncer::class, null, null),
                scope.e<BeerSessionManager>(BeerSessionManager::class, null, null)
            )
        }
    }

    object ChatServiceDefinition {
        fun invoke(scope: hj.a_2, params: ej.a_2): BeerSessionManager {
            val context = b_2.b(scope)
            val apiClient = scope.e<BeerApiClient>(BeerApiClient::class, null, null)
            val analytics = scope.e<AnalyticsEvents>(AnalyticsEvents::class, null, null)
            val preferenceStore = scope.e<PreferenceStore>(PreferenceStore::class, null, null)
            val userRepository = scope.e<UserRepository>(UserRepository::class, null, null)
            val tokenProvider = scope.e<TokenProvider>(TokenProvider::class, null, null)
            val userStore = scope.e<UserStore>(UserStore::class, null, null)
            val crashlytics = scope.e<a_2>(a_2::class, null, null)
            // preferenceStore is resolved fourth but passed seventh, after userStore, to match the
            // constructor's parameter order.
            return BeerSessionManager(
                context,
                apiClient,
                analytics,
                userRepository,
                tokenProvider,
                userStore,
                preferenceStore,
                crashlytics,
            )
        }
    }

    object ButtonConfigViewModelDefinition {
        fun invoke(scope: hj.a_2, params: ej.a_2): CreateDrinkViewModel {
            return CreateDrinkViewModel(
                scope.e<LanroRelSyncer>(LanroRelSyncer::class, null, null),
                scope.e<BeerSessionManager>(BeerSessionManager::class, null, null)
            )
        }
    }

    object SyncServiceDefinition {
        /**
         * Returns a HistoryRepository, not a service.
         */
        fun invoke(scope: hj.a_2, params: ej.a_2): HistoryRepository {
            return HistoryRepository(
                b_2.b(scope),
                scope.e<HistoryDao>(HistoryDao::class, null, null),
                scope.e<BeerApiClient>(BeerApiClient::class, null, null),
                scope.e<AnalyticsEvents>(AnalyticsEvents::class, null, null)
            )
        }
    }

    object ItemViewModelDefinition {
        fun invoke(scope: hj.a_2, params: ej.a_2): FriendChatViewModel {
            // The id is read from position 0 of params as an Int, so every caller has to pass it
            // as the first parameter.
            val id = params.a<Int>(0, Int::class)

            return FriendChatViewModel(
                b_2.a(scope),
                id,
                scope.e<FriendsRepository>(FriendsRepository::class, null, null),
                scope.e<ChatRepository2>(ChatRepository2::class, null, null),
                scope.e<QrCodeGenerator>(QrCodeGenerator::class, null, null)
            )
        }
    }

    object ChatSyncRepositoryDefinition {
        /**
         * Returns a VenueRepository. Its VenueDao comes from VenuesDaoDefinition.
         */
        fun invoke(scope: hj.a_2, params: ej.a_2): VenueRepository {
            return VenueRepository(
                scope.e<BeerApiClient>(BeerApiClient::class, null, null),
                scope.e<VenueDao>(VenueDao::class, null, null),
                scope.e<a_2>(a_2::class, null, null)
            )
        }
    }

    object VenuesViewModelDefinition {
        fun invoke(scope: hj.a_2, params: ej.a_2): NearbyVenuesViewModel {
            val application = b_2.a(scope)
            val sessionManager = scope.e<BeerSessionManager>(BeerSessionManager::class, null, null)
            val venueRepository = scope.e<VenueRepository>(VenueRepository::class, null, null)
            val analytics = scope.e<AnalyticsEvents>(AnalyticsEvents::class, null, null)
            // venueRepository is passed before sessionManager, the reverse of the order they are
            // resolved in above.
            return NearbyVenuesViewModel(
                application,
                venueRepository,
                sessionManager,
                analytics
            )
        }
    }
}
