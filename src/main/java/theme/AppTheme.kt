package theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import se.pelnoto.beer.R

/**
 * The app's Compose theme: the brand colours on light or dark Material colours.
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    val primary = colorResource(R.color.colorPrimary)
    val secondary = colorResource(R.color.colorSecondary)
    val colors = if (isSystemInDarkTheme()) {
        darkColors(primary = primary, secondary = secondary)
    } else {
        // primaryVariant is set only in the light palette. The dark palette keeps darkColors' own
        // default.
        lightColors(primary = primary, primaryVariant = colorResource(R.color.colorPrimaryDark), secondary = secondary)
    }
    MaterialTheme(colors = colors, content = content)
}
