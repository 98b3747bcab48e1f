/*
 * Bundles an optional close callback taking a T; null means no callback.
 */
package app.inject

data class Callbacks<T>(
	val onClose: ((T) -> Unit)? = null,
)
