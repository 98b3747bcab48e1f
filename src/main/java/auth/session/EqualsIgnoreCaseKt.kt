/*
 * A case-insensitive string equality helper that delegates to equals with ignoreCase set.
 */
package auth.session

internal fun String.equalsIgnoreCase(other: String): Boolean {
    return equals(other, ignoreCase = true)
}
