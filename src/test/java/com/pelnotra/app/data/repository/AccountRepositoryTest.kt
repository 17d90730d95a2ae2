/*
 * Robolectric tests of AccountRepository and UpdateManager against a local stub server. They cover
 * register, login, profile and logout, a failed session restore, user messages, announcements and
 * the update check. The init block sets the backend.url property before the repository field below
 * is built, and the teardown clears the property and stops the server.
 */
package com.pelnotra.app.data.repository

import com.pelnotra.app.data.update.UpdateCheckResult
import com.pelnotra.app.data.update.UpdateManager
import com.pelnotra.app.data.update.VersionInfo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class AccountRepositoryTest {
    private val server = StubServer.start(0)
    private val context = RuntimeEnvironment.getApplication()

    /**
     * This must come before the repository field, because Kotlin runs initializers in order and
     * the repository has to see the stub's address.
     */
    init {
        System.setProperty("backend.url", "http://127.0.0.1:${server.address.port}")
    }

    private val repository = AccountRepository(context)

    @After
    fun stop() {
        System.clearProperty("backend.url")
        server.stop(0)
    }

    @Test
    fun registerLoginProfileLogoutAndAWrongPassword() = runBlocking {
        val user = repository.register("mei", "mei@example.org", "secret").getOrThrow()
        assertTrue(repository.logout().isSuccess)
        assertFalse(repository.isLoggedIn.value)

        // A wrong password fails with the server's message and leaves no token stored.
        assertEquals("用户名或密码错误", repository.login("mei", "wrong").exceptionOrNull()?.message)
        assertNull(repository.getToken())

        assertEquals(user, repository.login("mei", "secret").getOrThrow())
        assertEquals("mei", repository.getProfile().getOrThrow().username)
        val token = repository.getToken()
        repository.logout()
        assertNull(repository.getToken())
        // Writes the old token back into the preferences by hand, to check that the server itself
        // refuses a token after logout.
        context.getSharedPreferences("account_prefs", 0).edit().putString("auth_token", token).commit()
        assertFalse("a logged-out token is refused", repository.getProfile().isSuccess)
    }

    @Test
    fun anUnreachableServerAtStartKeepsTheStoredToken() = runBlocking {
        repository.register("ann", "ann@example.org", "pw").getOrThrow()
        val token = repository.getToken()
        // Points the backend at port 1 on loopback, away from the stub, for the repository built
        // next.
        System.setProperty("backend.url", "http://127.0.0.1:1")
        // restoreSession reports failure, yet the token stored by the first repository stays.
        assertFalse(AccountRepository(context).restoreSession())
        assertEquals(token, repository.getToken())
    }

    @Test
    fun sentMessagesAreListedAndTheInboxIsMarkedRead() = runBlocking {
        repository.register("li", "li@example.org", "pw").getOrThrow()
        assertEquals(200, repository.sendMessage("播放列表打不开").code)

        val messages = repository.getMessages().data!!
        assertEquals(listOf("播放列表打不开"), messages.outbox!!.map { it.content })
        // Registration leaves one unread inbox message from the admin, so the unread count starts
        // at 1.
        val welcome = messages.inbox!!.single()
        assertTrue(welcome.isFromAdminBool())
        assertEquals(1, repository.getUnreadCount().data)

        // Marking that message read drops the unread count to zero and sets its read flag in the
        // next listing.
        assertEquals(200, repository.markMessageAsRead(welcome.id).code)
        assertEquals(0, repository.getUnreadCount().data)
        assertTrue(repository.getMessages().data!!.inbox!!.single().isReadBool())
    }

    @Test
    fun latestAndAllAnnouncementsAndTheUpdateCheck() = runBlocking {
        assertEquals("服务维护通知", repository.getLatestAnnouncement().data!!.title)
        // Announcements come back with the newest id first.
        assertEquals(listOf(2L, 1L), repository.getAllAnnouncements().data!!.map { it.id })

        val result = UpdateManager(context).checkForUpdate()
        // The update check returns the stub's version info wrapped as UpdateAvailable.
        assertEquals(UpdateCheckResult.UpdateAvailable(VersionInfo("1.1.0", 2)), result)
    }
}
