/*
 * Exception with no message or cause, recognised solely by its class.
 */
package se.pelnoto.beer.common.retrofit

class UserNotAuthenticatedException : Exception()
