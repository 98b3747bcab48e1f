/*
 * Builds an https link whose path is the raw "#addfriend" segment, with name and email query
 * parameters.
 */
package app.ui

import android.net.Uri

fun buildFriendLink(name: String, email: String): Uri.Builder = Uri.Builder().apply {
    scheme("https")
    authority("link.app.example")
    appendEncodedPath("#addfriend")
    appendQueryParameter("name", name)
    appendQueryParameter("email", email)
}
