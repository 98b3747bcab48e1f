/*
 * Drives ChatTemplateFragment inside a plain AppCompatActivity under Robolectric. Koin supplies a
 * UserStore, a ChatRepository over in-memory databases, and ChatViewModel. The test checks when
 * the create menu item is enabled as the question and answers change. It then selects that item
 * and reads the saved template straight from the chat DAO. Koin is started inside the test, and
 * tearDown stops it and closes both databases.
 */
package app.chat.dao

import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuBuilder
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.analytics.AnalyticsEvents
import app.network.BeerApiClient
import app.user.UserStore
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.pelnoto.beer.R
import se.pelnoto.beer.app.chat.ChatDatabase
import se.pelnoto.beer.app.chat.ChatTemplate
import se.pelnoto.beer.room.FriendDatabase

@RunWith(RobolectricTestRunner::class)
class ChatTemplateFragmentTest {
    private val context: Application = ApplicationProvider.getApplicationContext<Application>()
        .also { FirebaseApp.initializeApp(it) }
    private val chatDb = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).build()
    private val friendDb = Room.inMemoryDatabaseBuilder(context, FriendDatabase::class.java).build()

    @After
    fun tearDown() {
        // Koin is stopped after every test, so the next test's startKoin does not find an already
        // started context.
        stopKoin()
        chatDb.close()
        friendDb.close()
    }

    @Test
    fun aTemplateIsCreatedOnlyWithAQuestionAndAnAnswer() {
        val analytics = AnalyticsEvents(FirebaseAnalytics.getInstance(context))
        startKoin {
            modules(module {
                single { UserStore(context.getSharedPreferences("user", Context.MODE_PRIVATE), FirebaseCrashlytics.getInstance()) }
                single { ChatRepository(chatDb.messageDao, friendDb.friendDao(), BeerApiClient(analytics), analytics) }
                viewModel { ChatViewModel(context, get()) }
            })
        }
        // The theme is set before setup() runs onCreate, so the fragment's views are inflated
        // under the app theme.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .apply { get().setTheme(R.style.AppTheme) }.setup().get()
        val fragment = ChatTemplateFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Idling the main looper runs posted work, such as view-model emissions, before the views
        // are inspected.
        shadowOf(Looper.getMainLooper()).idle()
        // Filling a MenuBuilder through onCreatePanelMenu lets the fragment add its options items
        // without a real action bar. Item 0 is the create action.
        val menu: Menu = MenuBuilder(activity).also { activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, it) }
        val create = menu.getItem(0)
        val view = fragment.requireView()
        val question = view.findViewById<EditText>(R.id.editMessageView)
        // The answer rows are the children of answerOptionView's first child. Each row holds an
        // answerText field.
        val answers = (view.findViewById<ViewGroup>(R.id.answerOptionView)).getChildAt(0) as ViewGroup
        fun answer(i: Int) = answers.getChildAt(i).findViewById<EditText>(R.id.answerText)

        // Three default answers fill every slot; without a question nothing can be created.
        assertEquals(3, answers.childCount)
        // With all three slots filled, the button for adding another answer is hidden.
        assertEquals(View.GONE, view.findViewById<View>(R.id.addNewAnswerButton).visibility)
        assertFalse(create.isEnabled)
        question.setText("Beer at six?")
        assertTrue(create.isEnabled)
        // Blank answers don't count: with none left it can't be created either.
        (0 until 3).forEach { answer(it).setText(" ") }
        assertFalse(create.isEnabled)
        answer(1).setText("Yes")
        assertTrue(create.isEnabled)

        // Selecting the item dispatches it through the activity to the fragment's options handler.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, create)
        shadowOf(Looper.getMainLooper()).idle()
        // The save completes asynchronously, so this waits up to 5000 ms for the first non-empty
        // list of templates.
        val stored = runBlocking { withTimeout(5000) { chatDb.messageDao.observeTemplates().first { it.isNotEmpty() } } }
        // Only the non-blank answer "Yes" is stored, and the new template gets id 1.
        assertEquals(listOf(ChatTemplate(1, "Beer at six?", listOf("Yes"))), stored)
    }
}
