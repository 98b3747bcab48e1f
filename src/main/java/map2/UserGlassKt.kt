package map2

import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Bitmap
import app.user.User
import se.pelnoto.beer.common.button.glasses.Glass
import s7.d_2

/**
 * Uses the same glass lookup as DrinkItem, driven by the user's last glass and drink times.
 */
fun glassBitmapFor(context: Context, user: User): Bitmap {
  return createGlassBitmap(context, user)
}

val d_2.animatorSet: AnimatorSet
  get() = this.toAnimatorSet()

private fun createGlassBitmap(context: Context, user: User): Bitmap {
  val glass = Glass.factory.fromType(user.lastGlassType)
  return glass.getBitmapAt(context, user.drinkTimeStart, user.drinkTimeEnd)
}

/**
 * Throws ClassCastException if b() returns anything other than an AnimatorSet.
 */
private fun d_2.toAnimatorSet(): AnimatorSet {
  return b() as AnimatorSet
}
