/*
 * Holds one shared log tag, PushHandler's simple class name.
 */
package app.push

import se.pelnoto.beer.backend.PushHandler

object LogTags {
    val TAG: String = PushHandler::class.java.getSimpleName()
}
