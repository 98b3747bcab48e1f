/*
 * Exception carrying no message or cause; callers can tell it apart only by its type.
 */
package se.pelnoto.beer.app.chat

class PeerNeedsUpgradeException : Exception()
