/*
 * Constructs MainViewModel from the Android Application, the session manager, the friend, chat and
 * history databases, and the QR code generator.
 */
package app.di2

import app.ui.QrCodeGenerator
import app.username.BeerSessionManager
import app.username.MainViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.core.definition.Definition
import se.pelnoto.beer.app.chat.ChatDatabase
import se.pelnoto.beer.app.history.HistoryDatabase
import se.pelnoto.beer.room.FriendDatabase

/**
 * androidApplication() needs Koin started with an Android context; the arguments are positional.
 */
val mainViewModelFactory: Definition<MainViewModel> = { params ->
    MainViewModel(
        androidApplication(),
        get<BeerSessionManager>(),
        get<FriendDatabase>(),
        get<ChatDatabase>(),
        get<HistoryDatabase>(),
        get<QrCodeGenerator>()
    )
}
