/*
 * Logs the message of each login response at debug level; exchangeToken attaches it to the view
 * model's login call.
 */
package se.pelnoto.beer.app.user

import android.util.Log

import androidx.lifecycle.Observer

import se.pelnoto.beer.common.dto.LoginRspDto
import se.pelnoto.beer.data.Resource

internal object LoginRspObserver : Observer<Resource<LoginRspDto>> {
    override fun onChanged(rspResource: Resource<LoginRspDto>) {
        Log.d("BeerTime", "loginUser: ${rspResource.message}")
    }
}
