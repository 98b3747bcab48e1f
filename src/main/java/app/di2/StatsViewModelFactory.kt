/*
 * Builds HistoryViewModel from the Application, the user and history repositories, and a
 * Crashlytics instance, all resolved by Koin.
 */
package app.di2

import app.history.HistoryViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.core.definition.Definition

val historyViewModelFactory: Definition<HistoryViewModel> = { params -> HistoryViewModel(app = androidApplication(), userRepository = get(), historyRepository = get(), firebaseCrashlytics = get()) }
