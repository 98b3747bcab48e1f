/*
 * Exercises the Revolver drink wheel on a real activity, backed by an in-memory catalog database.
 * The catalog is saved and read through the DAO and bound to the wheel, with or without a user.
 * The wheel's child DrinkCircleButtons are then read back in circleIndex order. Gesture tests lay
 * the view out at 1000 by 1000 and draw it, then feed synthetic touches at x 500, so a vertical
 * drag opens the sub glasses of the top category. A listener records picks, and LanroRelSyncer
 * writes the pick back as that category's main drink.
 */
package se.pelnoto.beer.common.button

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.room.Room
import app.analytics.AnalyticsEvents
import app.user.User
import com.google.firebase.analytics.FirebaseAnalytics
import drinkmodels.CategoryEntry
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import se.pelnoto.beer.common.button.config.Drink
import se.pelnoto.beer.common.button.config.LanroRelDatabase
import se.pelnoto.beer.common.button.config.LanroRelSyncer
import se.pelnoto.beer.common.button.config.saveCatalog
import se.pelnoto.beer.common.button.glasses.Glass

@RunWith(RobolectricTestRunner::class)
class RevolverTest {

    /**
     * setup() takes the activity through create, start and resume, so the wheel is built on a live
     * activity context.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * Each test instance gets its own in-memory database, which close() releases after the test.
     */
    private val db = Room.inMemoryDatabaseBuilder(activity, LanroRelDatabase::class.java).build()
    private val dao = db.lanroRelDao()
    /**
     * The syncer shares the wheel test's DAO, so setMainDrink writes what getAllDrinks reads back
     * in the last test.
     */
    private val syncer = LanroRelSyncer(activity, dao, AnalyticsEvents(FirebaseAnalytics.getInstance(activity)))
    private val revolver = Revolver(activity)
    /**
     * The listener appends to this list in the order the wheel reports picks.
     */
    private val picked = mutableListOf<Drink>()

    // The home screen's part: the wheel opens sub glasses only for a listener.
    private val recorder = object : Revolver.RevolverListener {
        override fun onGlassFocused(type: Glass.DrinkType) = Unit
        override fun onSubGlassOpened() = Unit
        override fun onSubGlassPicked(drink: Drink) { picked += drink }
        override fun onSubGlassAvailability(hasUpperSubGlass: Boolean, hasDownerSubGlass: Boolean, drink: Drink?) = Unit
        override fun onDrinkSelected(drink: Drink) = Unit
    }

    @After
    fun close() = db.close()

    /**
     * Reads every child, both main glasses and any open sub glasses, as its drink, ordered by
     * circleIndex rather than by child position.
     */
    private fun wheel(): List<Drink> = (0 until revolver.childCount)
        .map { revolver.getChildAt(it) as DrinkCircleButton }
        .sortedBy { it.circleIndex }
        .map { it.drink }

    private fun layOut() {
        // EXACTLY at 1000 fixes the size, so the centre sits at 500, which the touch x and the tap
        // y arithmetic below rely on.
        val spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY)
        revolver.measure(spec, spec)
        revolver.layout(0, 0, 1000, 1000)
    }

    /**
     * After a gesture ends, callers draw 20 times before reading the wheel.
     */
    private fun draw(times: Int = 1) = repeat(times) {
        revolver.draw(Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)))
    }

    private fun touch(action: Int, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Builds the event with meta state 0 and x fixed at the horizontal centre, so only y
        // varies between touches.
        val event = MotionEvent.obtain(now, now, action, 500f, y, 0)
        revolver.onTouchEvent(event)
        event.recycle()
    }

    @Test
    fun wheelShowsTheMainDrinksAndTheFrameOfTheUsersDrink() = runBlocking {
        dao.saveCatalog()
        val configs = dao.getAllDrinks()
        // The second category's main drink becomes the user's current drink, giving one glass
        // whose frame depends on drinking time.
        val wine = configs[1].getMainDrink()!!
        // The drink started an hour ago and ends in an hour, so the user is halfway through it.
        val start = DateTime.now().minusHours(1)
        val end = DateTime.now().plusHours(1)
        val user = User(1, null, "Ann", null, start, end, wine.glassType, wine.name, false, true, null, null, null, null)

        revolver.bindDrinks(configs, user)

        // One glass per category: its main drink.
        assertEquals(configs.map { it.getMainDrink() }, wheel())
        // The user's glass shows the frame for halfway through the drink.
        val button = (0 until revolver.childCount).map { revolver.getChildAt(it) as DrinkCircleButton }
            .single { it.drink == wine }
        // The expected frame comes from Glass.pickFrameId with the same times and the button flag
        // set, so the test follows that method's mapping.
        assertEquals(Glass.fromType(wine.glassType).pickFrameId(start, end, true), button.imageResource)
    }

    /** The catalog on a laid-out, drawn wheel whose listener is [recorder]; returns the catalog. */
    private suspend fun catalogWheel(): List<CategoryEntry> {
        dao.saveCatalog()
        val configs = dao.getAllDrinks()
        // Set before any gesture, because without a listener the wheel opens no sub glasses.
        revolver.listener = recorder
        // With a null user, no glass carries a user's drinking frame.
        revolver.bindDrinks(configs, null)
        layOut()
        draw()
        return configs
    }

    @Test
    fun aCancelledDragClosesTheSubGlasses() = runBlocking {
        val configs = catalogWheel()
        // A 200 px upward drag at the centre, from y 800 to 600, on the glass at the top.
        touch(MotionEvent.ACTION_DOWN, 800f)
        touch(MotionEvent.ACTION_MOVE, 600f)
        layOut()
        draw()
        // While open, the wheel holds one child per category plus one per sub drink of the first
        // category.
        assertEquals(configs.size + configs[0].getSubDrinks().size, revolver.childCount)

        // The system takes the gesture away, e.g. a parent starts scrolling.
        touch(MotionEvent.ACTION_CANCEL, 600f)
        // Unlike ACTION_UP in the next test, a cancel makes the wheel return to main drinks only.
        draw(20)

        assertEquals(configs.map { it.getMainDrink() }, wheel())
    }

    @Test
    fun pickedSubGlassBecomesTheCategorysMainDrink() = runBlocking {
        val configs = catalogWheel()

        // A vertical drag on the glass at the top opens the other drinks of its category.
        val subDrinks = configs[0].getSubDrinks()
        // Finds the main drink's position among the sub drinks. Taps below are measured relative
        // to this position.
        val main = subDrinks.indexOfFirst { it.isTheSameDrink(configs[0].getMainDrink()) }
        touch(MotionEvent.ACTION_DOWN, 800f)
        touch(MotionEvent.ACTION_MOVE, 600f)
        assertEquals(configs.size + subDrinks.size, revolver.childCount)
        layOut()
        draw()
        touch(MotionEvent.ACTION_UP, 600f)
        draw(20)

        // Sub glasses stand 500 px apart; a tap one step above the centre picks the next one.
        val next = if (main + 1 < subDrinks.size) main + 1 else main - 1
        // For next = main + 1 the tap lands at y 10. For next = main − 1 it lands at 500 + 500 +
        // 10 = 1010.
        val y = 500f - 500f * (next - main) + 10f
        touch(MotionEvent.ACTION_DOWN, y)
        touch(MotionEvent.ACTION_UP, y)

        // Exactly one pick is reported, and it is the tapped sub drink.
        assertEquals(listOf(subDrinks[next]), picked)
        // The picked drink takes the first wheel slot right away, before anything is written to
        // the database.
        assertEquals(subDrinks[next], wheel()[0])
        // What the home screen does with the pick: it becomes the category's main drink.
        syncer.setMainDrink(picked.single())
        // Re-reads the catalog, so this checks the stored main drink rather than the wheel's
        // in-memory state.
        assertTrue(dao.getAllDrinks()[0].getMainDrink()!!.isTheSameDrink(subDrinks[next]))
    }
}
