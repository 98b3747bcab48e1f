/*
 * Tests BeerSessionManager login and logout against SessionFixture's backend. A login with an
 * identity token from the fixture's sign-up starts a session whose user data and push token reach
 * the backend, and a logout removes the JWT. A token the sign-in never issued yields Unauthorized,
 * and no JWT is stored.
 */
package app.username

import app.analytics.Outcome
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BeerSessionManagerTest {
    private val fixture = SessionFixture()

    @Before
    fun setUp() = fixture.start()

    @After
    fun tearDown() = fixture.stop()

    @Test
    fun loginStartsTheSessionAndLogoutEndsIt() {
        val session = fixture.session

        // Runs the suspend login through onDevice and keeps its Outcome for the assertions.
        val login = fixture.onDevice { session.login(listOf("password"), fixture.idToken("ann@example.com")) }

        assertTrue(login is Outcome.Success)
        assertTrue(session.user.hasJwtToken())
        // filled in by the session start (GET me), which also registered the push token
        assertEquals("ann@example.com", session.user.email)
        assertEquals(SessionFixture.FixedToken.TOKEN, fixture.backend.pushToken("ann@example.com"))

        val logout = fixture.onDevice { session.logout() }

        assertTrue(logout is Outcome.Success)
        assertFalse(session.user.hasJwtToken())
    }

    @Test
    fun loginWithATokenTheSignInDidNotIssueIsRefused() {
        val login = fixture.onDevice { fixture.session.login(listOf("password"), "not-a-token") }

        // The refusal is compared by equality against Outcome.Failure.Unauthorized.
        assertEquals(Outcome.Failure.Unauthorized, login)
        assertFalse(fixture.session.user.hasJwtToken())
    }
}
