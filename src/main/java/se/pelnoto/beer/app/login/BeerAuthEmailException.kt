/*
 * Subclass of the base auth exception that adds no members; its error code is always zero.
 */
package se.pelnoto.beer.app.login

class BeerAuthEmailException : BeerAuthException()
