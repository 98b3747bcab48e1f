/*
 * Draws the user's last glass type as a bitmap filled for their drink start and end times, and
 * reads an AnimatorSet stored in a map Circle's tag.
 */
package map2

import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Bitmap
import app.user.User
import se.pelnoto.beer.common.button.glasses.Glass
import com.google.android.gms.maps.model.Circle

fun glassBitmapFor(context: Context, user: User): Bitmap {
  return createGlassBitmap(context, user)
}

/**
 * Every read casts the tag again, so the property holds no state of its own.
 */
val Circle.animatorSet: AnimatorSet
  get() = this.toAnimatorSet()

private fun createGlassBitmap(context: Context, user: User): Bitmap {
  val glass = Glass.fromType(user.lastGlassType)
  return glass.getBitmapAt(context, user.drinkTimeStart, user.drinkTimeEnd)
}

/**
 * Throws ClassCastException if the tag is anything other than an AnimatorSet.
 */
private fun Circle.toAnimatorSet(): AnimatorSet {
  return tag as AnimatorSet
}
