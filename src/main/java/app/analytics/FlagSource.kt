/*
 * Declares one yes-or-no check, isActive, for implementers to answer.
 */
package app.analytics

interface FlagSource {
    fun isActive(): Boolean
}
