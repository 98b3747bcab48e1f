/*
 * Data class holding one provider's record, with generated equality and copy; only email may be
 * null.
 */
package se.pelnoto.beer.app.login

data class ProviderData(val providerId: String,
                        val isEmailVerified: Boolean,
                        val displayName:String,
                        val email: String?) {
}
