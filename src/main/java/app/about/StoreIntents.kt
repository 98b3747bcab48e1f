/*
 * Opens the app's store listing and builds plain view intents for links. The store scheme depends
 * on Google Mobile Services availability; if no app handles it, the matching web listing opens
 * instead, with the same flags.
 */
package app.about

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.ui.UiHelper

// The store listing opens as its own document, kept out of the back stack.
private const val STORE_INTENT_FLAGS =
    Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK

internal fun openAppPage(context: Context) {
    startStoreListing(context)
}

internal fun viewUrlIntent(url: String): Intent = buildUriIntent(url)

private fun startStoreListing(context: Context) {
    val storeBaseUrl =
        when {
            UiHelper.isGmsAvailable(context) -> "market://details"
            else -> "appmarket://details"
        }

    try {
        context.startActivity(buildStoreIntent(context, storeBaseUrl))
    } catch (error: ActivityNotFoundException) {
        context.startActivity(buildUriIntent(fallbackStoreUrl(context)).addFlags(STORE_INTENT_FLAGS))
    }
}

private fun fallbackStoreUrl(context: Context): String =
    when {
        UiHelper.isGmsAvailable(context) -> "https://play.google.com/store/apps/details?id=com.example.drinks"
        else -> "https://appgallery.huawei.com/#/app/APPGALLERY_APP_ID"
    }

private fun buildStoreIntent(context: Context, baseUrl: String): Intent {
    var packageNameWithoutFlavour = context.applicationContext.packageName
    if (packageNameWithoutFlavour.endsWith(".dev")) {
        // Example: com.example.drinks.dev becomes com.example.drinks, giving
        // details?id=com.example.drinks after the base URL.
        packageNameWithoutFlavour = Regex(".dev").replaceFirst(packageNameWithoutFlavour, "")
    }
    return Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", baseUrl, packageNameWithoutFlavour)))
        .apply {
            addFlags(STORE_INTENT_FLAGS)
        }
}

private fun buildUriIntent(uri: String): Intent =
    Intent(Intent.ACTION_VIEW).apply {
        // No flags are set here; the store fallback adds them afterwards, while intents from
        // viewUrlIntent stay unflagged.
        data = Uri.parse(uri)
    }
