/*
 * Sets up process-wide services when the app starts. The base context is swapped for the one
 * returned by LocaleWrapper, and that helper is kept in a companion field. onCreate then picks a
 * maps SDK by checking Google services first and Huawei services second, and initializes Firebase.
 * It builds the Koin module list with the same check and starts Koin. Last, it installs a Coil
 * image loader with a disk cache under the app cache directory.
 */
package se.pelnoto.beer

import android.app.Application
import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.multidex.MultiDex
import app.di.AppModule
import app.di2.LocaleWrapper
import app.di2.repositoryModule
import app.di2.singletonModule
import app.di2.viewModelModule
import app.ui.UiHelper
import com.google.android.gms.maps.MapsInitializer.Renderer
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.huawei.hms.maps.MapsInitializer
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import app.analytics.CrashlyticsLogger
import coil.Coil
import coil.ImageLoader
import coil.disk.DiskCache
import okhttp3.OkHttpClient

class MyApplication : Application() {

    /**
     * Runs before onCreate. The context returned by wrapContext, not base, becomes this
     * Application's base context.
     */
    override fun attachBaseContext(base: Context) {
        localeHelper = LocaleWrapper(base)
        super.attachBaseContext(localeHelper.wrapContext(base))
        MultiDex.install(this)
    }

    override fun onCreate() {
        val uiHelper = UiHelper
        if (uiHelper.isGmsAvailable(this)) {
            // The callback reports the renderer the SDK actually chose, which may not be the
            // requested LATEST.
            com.google.android.gms.maps.MapsInitializer.initialize(applicationContext, Renderer.LATEST) { renderer: Renderer ->
                logRendererVersion(
                    renderer
                )
            }
        } else if (uiHelper.isHmsAvailable(this)) {
            MapsInitializer.initialize(this)
        }
        FirebaseApp.initializeApp(this)

        System.setProperty("kotlinx.coroutines.debug", "on")

        // Set up the dependency injection modules
        val modules = mutableListOf(singletonModule, AppModule.module)
        // Same check order as above: when both services are present only the Google branch runs.
        // When neither is present, Koin still starts with just the two base modules after the
        // toast and the logged error.
        if (uiHelper.isGmsAvailable(this)) {
            modules.add(viewModelModule)
        } else if (uiHelper.isHmsAvailable(this)) {
            modules.add(repositoryModule)
        } else {
            Toast.makeText(applicationContext, "Google/Huawei services error", Toast.LENGTH_LONG)
                .show()
            CrashlyticsLogger.logError(FirebaseCrashlytics.getInstance(), "No GMS or HMS detected", RuntimeException("GMS/HMS error"))
        }

        // Start Koin dependency injection with the modules
        startKoin {
            androidLogger(Level.ERROR)
            androidContext(this@MyApplication)
            modules(modules)
        }

        // Initialize image library
        val imageLoader = ImageLoader.Builder(this).diskCache {
                // mkdir creates the folder on first launch and simply returns false when it
                // already exists. The size limit is 5 * 1024 = 5120 bytes.
                DiskCache.Builder()
                    .directory(cacheDir.resolve("bwm_image_cache").apply { mkdir() })
                    .maxSizeBytes(5 * 1024L)
                    .build()
            }
            .crossfade(true)
            .okHttpClient { OkHttpClient.Builder().build() }
            .build()

        Coil.setImageLoader(imageLoader)
        super.onCreate()
    }

    /**
     * Only logs; any other renderer value falls into the empty else branch.
     */
    private fun logRendererVersion(activeRenderer: Renderer) {
        when (activeRenderer) {
            Renderer.LATEST -> Log.d("MapsDemo", "The latest version of the renderer is used.")
            Renderer.LEGACY -> Log.d("MapsDemo", "The legacy version of the renderer is used.")
            else -> {}
        }
    }

    companion object {
        /**
         * Assigned in attachBaseContext, so reading it before the application is attached throws
         * for an uninitialized lateinit.
         */
        lateinit var localeHelper: LocaleWrapper
    }
}
