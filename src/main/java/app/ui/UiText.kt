package app.ui

import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource

sealed class UiText {
    /**
     * The text is already formatted or built up by concatenating parts, so don't format it
     * but just display it as it is.
     */
    internal data class DynamicString(val value: String) : UiText()

    /**
     * A string resource-based text with optional format arguments.
     */
    data class StringResource(@StringRes val id: Int, val args: List<Any> = emptyList()) : UiText() {
        /**
         * Built once per instance on first use and spread into the vararg; equality compares args,
         * not this array.
         */
        internal val argsArray: Array<Any> by lazy { args.toTypedArray() }
    }

    /**
     * A plural resource-based text with arguments to be formatted at the destination.
     *
     * @param id Plural resource.
     * @param count The number of elements that controls plural formatting.
     * @param args The arguments to be formatted at the destination.
     */
    data class PluralResource(@PluralsRes val id: Int, val count: PluralCount, val args: List<Any>) : UiText() {
        /**
         * count only selects the plural form; if the text shows the number, it must also be in
         * args.
         */
        internal val argsArray: Array<Any> by lazy { args.toTypedArray() }
    }

    /**
     * Convert the text variant to a string.
     */
    @Composable
    fun asString(): String = when (this) {
        is DynamicString -> value
        is StringResource -> stringResource(id, *argsArray)
        is PluralResource -> pluralStringResource(id, count.value, *argsArray)
    }

    /**
     * Empty, but lets extension functions be declared on UiText.Companion.
     */
    companion object
}
