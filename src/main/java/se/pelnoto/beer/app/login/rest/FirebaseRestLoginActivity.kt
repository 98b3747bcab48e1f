package se.pelnoto.beer.app.login.rest

/**
 * Keys for a Facebook sign-in error and its message; the writer and reader must use the same
 * values.
 */
const val FIREBASE_FACEBOOK_ERROR = "fb_error"

const val FACEBOOK_ERROR_MESSAGE = "fb_error_message"
