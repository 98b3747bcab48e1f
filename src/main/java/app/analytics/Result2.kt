/*
 * State of a generic operation: idle, loading, completed with data, or failed.
 */
package app.analytics

sealed class Result2<T> {
    class Idle<T>: Result2<T>()
    data class Loading<T>(val message: String): Result2<T>()
    data class Complete<T>(val data: T, val message: String = ""): Result2<T>()
    data class Failed<T>(val message: String): Result2<T>()
}
