/*
 * Wraps the Android context in NotificationManagerCompat so notifications go through the compat
 * API.
 */
package app.di2

import androidx.core.app.NotificationManagerCompat
import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.Definition

val notificationManagerFactory: Definition<NotificationManagerCompat> = { params -> NotificationManagerCompat.from(androidContext()) }
