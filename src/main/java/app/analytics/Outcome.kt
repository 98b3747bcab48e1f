package app.analytics

sealed class Outcome<out T> {

    data class Success<T>(val data: T) : Outcome<T>()

    /**
     * Outcome is covariant in T, so a Failure, an Outcome<Nothing>, is an Outcome<T> for every T
     * (the network mapping and the repositories return it as such).
     */
    sealed class Failure(val message: String) : Outcome<Nothing>() {
        object Unauthorized : Failure("Unauthorized")
        object BadRequest : Failure("Bad request")
        object NotFound : Failure("Not found")
        object AlreadyExists : Failure("Already exists")
        class CodedError(private val code: Int?, message: String) : Failure(message) {
            /**
             * CodedError(404, "x") prints "message 'x', code: 404"; a null code prints "code:
             * null".
             */
            override fun toString(): String = super.toString() + ", code: $code"
        }

        class MessageError(message: String) : Failure(message)

        class ExceptionError(message: String, private val exception: Throwable? = null) : Failure(message)

        class UnknownError(message: String) : Failure(message)

        override fun toString() = "message '${this.message}'"
    }
}
