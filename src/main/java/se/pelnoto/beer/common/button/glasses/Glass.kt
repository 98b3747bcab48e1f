/*
 * Base type for drink glasses. Each subclass supplies drawable, colour and string resources plus
 * frame arrays, and this class turns a drinking period into the frame to show, loads and caches
 * scaled bitmaps, and steps through animation frames. pickFrameId is the core path: missing or
 * past times fall back to a fixed icon, and otherwise the current time picks an index into a frame
 * array. DrinkType ties glasses to the server's numeric codes, and Factory maps a type to a shared
 * instance.
 */
package se.pelnoto.beer.common.button.glasses

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import com.squareup.moshi.JsonClass
import app.util2.RangeMath
import kotlinx.coroutines.delay
import org.joda.time.DateTime

abstract class Glass {

    abstract fun getFrameCount(): Int
    abstract val emptyRes: Int
    abstract val colorRes: Int
    abstract val drinkType: DrinkType
    abstract val labelRes: Int
    abstract val isDrinkingLabelRes: Int

    abstract fun getFrameId(frameIndex: Int): Int

    protected abstract fun getFallbackIconRes(isButton: Boolean): Int

    abstract fun getIconRes(isButton: Boolean): Int

    /**
     * Returns the drawable id to show for the drink at the current moment, picked by how far the
     * current time lies between the start and the end of drinking.
     *
     * @param drinkTimeStart When drinking started
     * @param drinkTimeEnd When drinking ends
     * @param isButton Whether to return the icon or button icon
     * @return The drawable id of the drink
     */
    @DrawableRes
    fun pickFrameId(
        drinkTimeStart: DateTime?,
        drinkTimeEnd: DateTime?,
        isButton: Boolean,
    ): Int {
        // Without both ends of the period, or once it has ended, no fraction can be taken, so the
        // subclass's fixed icon is shown instead.
        if (drinkTimeStart == null || drinkTimeEnd == null) {
            return getFallbackIconRes(isButton)
        }
        if (drinkTimeEnd.isBeforeNow) {
            return getFallbackIconRes(isButton)
        }

        // The current time, start and end go to RangeMath in milliseconds. toIndex maps the result
        // onto the size of whichever array isButton selects, so button and plain views can have
        // different frame counts, for example 7 and 6 for beer.
        val timeFraction: Double = RangeMath.normalize(
            DateTime.now().millis,
            drinkTimeStart.millis, drinkTimeEnd.millis
        )

        val ids = getFrameIds(isButton)
        val index = RangeMath.toIndex(timeFraction, ids.size)

        return ids[index]
    }

    protected abstract fun getFrameIds(isButton: Boolean): IntArray

    override fun hashCode() =
        (((getFrameCount() * 31 + emptyRes) * 31 + isDrinkingLabelRes) * 31 + colorRes) * 31 + drinkType.hashCode()
    /**
     * Equality rests on drinkType alone, so two separately created glasses of one type compare
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Glass) return false
        return drinkType == other.drinkType
    }

    override fun toString() = drinkType.toString()

    fun getLocalizedName(context: Context): String = context.getString(labelRes)

    fun getBitmapAt(context: Context, drinkTimeStart: DateTime?, drinkTimeEnd: DateTime?): Bitmap =
        context.getCachedBitmap(pickFrameId(drinkTimeStart, drinkTimeEnd, isButton = false))

    fun getDefaultBitmap(context: Context): Bitmap = context.getCachedBitmap(getIconRes(isButton = false))

    /**
     * Bitmaps are keyed by drawable id in bitmapCache. Each resource is decoded and scaled only on
     * its first miss, and the same Bitmap is returned after that.
     */
    private fun Context.getCachedBitmap(@DrawableRes resource: Int): Bitmap {
        val cached = bitmapCache.get(resource)
        return if (cached != null) cached else {
            val bitmap = loadScaledBitmap(resource)
            bitmapCache.put(resource, bitmap)
            bitmap
        }
    }

    private fun Context.loadScaledBitmap(@DrawableRes icon: Int): Bitmap {
        // The cast fails with ClassCastException for drawables that are not BitmapDrawable, such
        // as vectors. The copy is scaled by scaleMatrix, so a 200 by 300 px image becomes 140 by
        // 210.
        val scaledDrawable = ResourcesCompat.getDrawable(resources, icon, null) as BitmapDrawable
        val originalBitmap = scaledDrawable.bitmap!!
        return Bitmap.createBitmap(
            originalBitmap, 0, 0,
            originalBitmap.width, originalBitmap.height, scaleMatrix, false
        )
    }

    /**
     * This touches the ImageView between delays without switching dispatcher, so call it from a
     * coroutine on the main thread. Cancelling the coroutine stops it at the next delay.
     */
    suspend fun animateFrames(icon: ImageView) {
        for (i in 0 until getFrameCount()) {
            icon.setImageResource(getFrameId(i))
            delay(400)
        }
    }

    @JsonClass(generateAdapter = false)
    enum class DrinkType(val serverConstant: Int, val tag: String) {
        None(1, "None"),
        Beer(2,  "Beer"),
        WineRed(3,  "Red wine"),
        Champagne(4, "Champagne"),
        Grog(5,  "Grog"),
        Whisky(6, "Whisky"),
        Cocktail(7, "Cocktail"),
        Shot(8, "Shot"),
        Cider(9, "Cider"),
        BeerWheat(10, "Wheat beer"),
        BeerMass(11, "Mass"),
        CiderRibbed(12, "Ribbed cider"),
        WineWhite(13, "White wine"),
        WineMulled(14, "Mulled wine"),
        BeerGoassMass(16, "GoassMass"),
        Weinschorle(17, "Weinschorle"),
        Spritzer(18, "Spritzer"),
        WineRose(19, "Rose wine"),
        BeerStout(20, "Stout"),
        GrogGT(21, "GT"),
        BrandyVeterano(22, "Veterano"),
        GrogCubaLibre(23, "Cuba libre"),
        Rum(24, "Rum"),
        Cognac(25, "Cognac"),
        BeerKolsch(26, "Kolsch"),
        Seltzer(27, "Seltzer");

        companion object {
            /**
             * Unknown codes, including 15, which no constant uses, map to None rather than
             * failing.
             */
            fun lookup(serverStatus: Int) = values().firstOrNull { type ->
                type.serverConstant == serverStatus
            } ?: None
        }
    }

    companion object Factory {
        // Drink bitmaps are shown at 70% of their resource size
        private val scaleMatrix = Matrix().apply { preScale(0.7f, 0.7f) }

        /**
         * A null type yields a new BeerGlass on each call. Any other type must have an entry in
         * glassCache, or the !! throws.
         */
        fun fromType(drinkType: DrinkType?): Glass =
            if (drinkType == null) BeerGlass() else glassCache[drinkType]!!
    }
}
