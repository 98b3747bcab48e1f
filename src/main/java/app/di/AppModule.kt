package app.di

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import app.network.BeerApiClient
import app.user.UserStore
import com.google.firebase.analytics.FirebaseAnalytics
import hh.h_2
import hh.m0_2
import n3.v_2
import n3.w_2
import org.koin.android.ext.koin.androidContext
import app.di.module.Module
import org.koin.dsl.module
import r3.g_2
import se.pelnoto.beer.common.button.config.LanroRelDatabase
import se.pelnoto.beer.common.button.config.LanroRelSyncer
import se.pelnoto.beer.common.button.config.saveCatalog
import app.analytics.AnalyticsEvents

object AppModule {

    /**
     * Koin resolves each get() by type when a definition is first requested, so the order of these
     * declarations does not matter.
     */
    val module: Module = module {

        single {
            v_2.a(androidContext(), LanroRelDatabase::class.java, "bwm_drink_config.db")
                .a(object : w_2.b_2() {
                    override fun a(db: g_2) {
                        super.a(db)
                        // Stores the drink catalog through the DAO in the background
                        h_2.d(m0_2.b()) { saveCatalog(get<LanroRelDatabase>().lanroRelDao()) }
                    }
                })
                .e()
                .d()
        }

        // The explicit SharedPreferences type lets get() calls that ask for that interface resolve
        // to this instance.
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

        // Taking the DAO from the database single means every consumer shares the one database
        // built above.
        single {
            get<LanroRelDatabase>().lanroRelDao()
        }

        single {
            LanroRelSyncer(get(), get(), get())
        }

    }
}
