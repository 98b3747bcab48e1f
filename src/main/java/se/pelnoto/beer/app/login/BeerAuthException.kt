/*
 * Open base exception that carries an integer error code, which defaults to zero.
 */
package se.pelnoto.beer.app.login

open class BeerAuthException(val errorCode:Int = 0) : Exception()
