/*
 * Creates a FriendNotifier from the Android context plus five dependencies that Koin resolves from
 * each named parameter's type.
 */
package app.di2

import app.notifications.FriendNotifier
import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.Definition

val unreadFactory: Definition<FriendNotifier> = { params ->
    FriendNotifier(context = androidContext(), appPreferences = get(), friendDao = get(), notificationManager = get(), firebaseLog = get(), locationManager = get())
}
