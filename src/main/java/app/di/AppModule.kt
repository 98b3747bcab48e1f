/*
 * Builds a Koin module of singletons resolved by type: a Room database, default shared
 * preferences, a Firebase Analytics instance and objects built from them. Each single is created
 * on first request, and every get() inside a definition resolves another definition here by type,
 * so the DAO is taken from the database singleton and then passed on to the syncer.
 */
package app.di

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import app.network.BeerApiClient
import app.user.UserStore
import com.google.firebase.analytics.FirebaseAnalytics
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import se.pelnoto.beer.common.button.config.LanroRelDatabase
import se.pelnoto.beer.common.button.config.LanroRelSyncer
import se.pelnoto.beer.common.button.config.saveCatalog
import app.analytics.AnalyticsEvents

object AppModule {

    val module: Module = module {

        single {
            Room.databaseBuilder(androidContext(), LanroRelDatabase::class.java, "bwm_drink_config.db")
                .addCallback(object : RoomDatabase.Callback() {
                    // Room calls this only when the database file is first created, so the catalog
                    // is saved once per fresh database.
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        super.onCreate(db)
                        // Stores the drink catalog through the DAO in the background
                        MainScope().launch { get<LanroRelDatabase>().lanroRelDao().saveCatalog() }
                    }
                })
                .fallbackToDestructiveMigration()
                .build()
        }

        single<SharedPreferences> {
            PreferenceManager.getDefaultSharedPreferences(androidContext())
        }

        single {
            FirebaseAnalytics.getInstance(androidContext())
        }

        single {
            AnalyticsEvents(get())
        }

        single {
            BeerApiClient(get())
        }

        single {
            UserStore(get(), get())
        }

        single {
            get<LanroRelDatabase>().lanroRelDao()
        }

        single {
            LanroRelSyncer(get(), get(), get())
        }

    }
}
