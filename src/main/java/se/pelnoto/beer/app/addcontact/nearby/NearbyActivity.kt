/*
 * Shows the nearby-contacts screen. onCreate inflates the layout that holds NearbyFragment and
 * adds a toolbar with an up button. start passes the user's name and email as extras for the
 * fragment to read. A result for request code 2 restarts that fragment's messaging.
 */
package se.pelnoto.beer.app.addcontact.nearby

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.widget.Toolbar
import app.contact.LocationActivity
import se.pelnoto.beer.R

class NearbyActivity : LocationActivity() {

  /**
   * Restarts nearby messaging in [NearbyFragment] once the connection problem has been resolved.
   */
  @Deprecated("Deprecated in Java")
  protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Only request code 2 is handled here. Any other code goes to the superclass implementation.
    if (requestCode == 2) {
      if (resultCode == Activity.RESULT_OK) {
        // The cast is nullable, so if no fragment is found, messaging is not restarted.
        val f =
          supportFragmentManager.findFragmentById(R.id.fragment_nearby) as NearbyFragment?

        f?.startNearbyMessaging()
      } else {
        Log.e("BeerTime", "GoogleApiClient connection failed. Unable to resolve.")
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_nearby)

    val toolbar: Toolbar = findViewById(R.id.toolbar)
    setSupportActionBar(toolbar)

    supportActionBar?.let { actionBar ->

      actionBar.setDisplayHomeAsUpEnabled(true)
      actionBar.setTitle(R.string.add_friend_nearby_title)
    }
  }

  companion object {
    fun start(
      fromActivity: Activity,
      shareName: String?,
      shareEmail: String?
    ) {
      val intent = Intent(fromActivity, NearbyActivity::class.java)
      // These keys must match the ones NearbyFragment.onCreate reads. Null values are stored as
      // null extras, which the fragment reads back as null.
      intent.putExtra("extra_name", shareName)
      intent.putExtra("extra_email", shareEmail)
      fromActivity.startActivity(intent)
    }
  }
}
