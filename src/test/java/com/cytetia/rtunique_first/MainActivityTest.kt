/*
 * Robolectric tests of the home screen (MainActivity), run against Backend's mock server. Each
 * test seeds the fetchConfig and fetchData answers with reset, opens the activity through its full
 * lifecycle, and calls settle so that both callbacks have run. It then checks views, stored
 * preferences, toasts and the intents the screen starts. The user is signed in before every test,
 * and a test that opens the screen several times resets the answers before each open.
 */
package com.cytetia.rtunique_first

import android.content.Intent
import android.os.Looper
import android.os.Process
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import app.shared.core.adapter.ResultAdapter
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Two banners with status "true". HomeCallback copies them, in order, into imageList and the
     * slider.
     */
    private val config = "fetchConfig" to """{"status":"true","banners":["http://x/1.png","http://x/2.png"]}"""
    private val problem = "Server has encountered a problem and needs to close. We are sorry for the inconvenience."

    /**
     * Builds a fetchData answer in which each parameter flips one server flag. The defaults give a
     * normal session: status "true", betting open, no maintenance, and account_block_status "1",
     * which keeps the account usable, whereas "0" sends the user to login.
     */
    private fun home(status: String = "true", betting: String = "open", maintenance: String = "0", block: String = "1") =
        "fetchData" to """{"status":"$status","withdraw_status":"1","maintainence_msg_status":"$maintenance",
            "app_maintainence_msg":"Back soon","share_msg":"Play with us","wallet_amt":"450","mobile_no":"9111111111",
            "betting_status":"$betting","transfer_point_status":"1","account_block_status":"$block",
            "app_link":"http://store/app","user_current_version":"1","user_minimum_version":"1","pop_status":"0",
            "message":"","link":"","link_btn_text":"","action_type":"","action_btn_text":"","app_date":"16 Dec 2026",
            "result":[${row("KALYAN")},${row("MILAN")}]}"""

    /**
     * Builds one game row. Every row gets the same times and results, so only the name tells rows
     * apart.
     */
    private fun row(name: String) = """{"close_result":"5","close_time":"18:00","game_id":"1","game_name":"$name",
        "game_name_hindi":"","game_name_letter":"K","msg":"Betting open","msg_status":1,"open_result":"123",
        "open_time":"16:00","open_time_sort":"1600","web_chart_url":""}"""

    private val prefs get() = myPrf()

    /**
     * setup runs create, start and resume, so the screen sends its requests; settle then waits for
     * their answers and runs the callbacks.
     */
    private fun open(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        return activity
    }

    /** The texts of the first result row as the list binds it, the msg being in the given state. */
    private fun row(activity: MainActivity, msg: Int): List<String> {
        val adapter = activity.recyclerView.adapter as ResultAdapter
        // Binding a fresh holder reads exactly what onBindViewHolder sets for row 0, whichever
        // rows happen to be attached to the list.
        val holder = adapter.createViewHolder(activity.recyclerView, 0)
        adapter.bindViewHolder(holder, 0)
        // msg is either View.VISIBLE or View.GONE, as ResultAdapter chooses from the betting
        // status.
        assertEquals(msg, holder.msg.visibility)
        return listOf(holder.gameName, holder.times, holder.result, holder.msg).map { it.text.toString() }
    }

    /**
     * Each call consumes one started intent, and gives null once none are left.
     */
    private fun next(activity: MainActivity): Intent = shadowOf(activity).nextStartedActivity

    @Before
    fun signIn() = Backend.signIn()

    @Test
    fun openHomeShowsUserBannersBalanceAndResults() {
        Backend.reset(config, home())
        val activity = open()
        assertEquals("Welcome Ravi", activity.usernameText.text.toString())
        assertEquals("Ravi", activity.nameText.text.toString())
        assertEquals("9000000001", activity.mobileText.text.toString())
        // Banner order follows the JSON array.
        assertEquals(listOf("http://x/1.png", "http://x/2.png"), activity.slider.images)
        assertEquals("450", activity.balanceText.text.toString())
        assertEquals("9111111111", activity.textWtsp.text.toString())
        assertEquals(listOf("KALYAN", "MILAN"), activity.resultList.map { it.gameName })
        // The KALYAN row gives "16:00 - 18:00" from its open and close times, and "123-5" from
        // open_result 123 and close_result 5.
        assertEquals(listOf("KALYAN", "16:00 - 18:00", "123-5", "Betting open"), row(activity, View.VISIBLE))
        assertFalse(activity.getProgressDialog().isShowing)
        // The home screen copies server flags into preferences; withdrawstatus is the key that
        // Wallet reads later.
        assertEquals("1", prefs.getString("withdrawstatus", null))
        assertEquals("1", prefs.getString("countdown", null))
        // The stored user_id must be sent inside the fetchData request's JSON body.
        assertTrue(Backend.requests.first { it.path == "/fetchData" }.body.readUtf8().contains("\"user_id\":\"7\""))
    }

    @Test
    fun pullToRefreshReplacesTheRows() {
        Backend.reset(config, home())
        val activity = open()
        // A pull sends fetchData again. With the same answer the list still holds two games, so
        // the rows are replaced, not appended.
        Backend.pull(activity)
        assertEquals(2, Backend.requests.count { it.path == "/fetchData" })
        assertEquals(2, activity.resultList.size)
    }

    @Test
    fun serverFlagsHideBettingOpenMaintenanceAndBlockTheAccount() {
        Backend.reset(config, home(betting = "servernotrespond"))
        val hidden = open()
        // betting_status "servernotrespond" hides the wallet icon, the drawer button and the
        // win-history item.
        assertEquals(View.GONE, hidden.walletImage.visibility)
        assertEquals(View.GONE, hidden.drawerButton.visibility)
        assertEquals(View.GONE, hidden.winHistoryLayout.visibility)
        // The helper also asserts that the msg is GONE for this status.
        row(hidden, View.GONE)

        Backend.reset(config, home(maintenance = "1"))
        val maintenance = open()
        // maintainence_msg_status "1" starts the maintenance screen and finishes the home screen.
        assertEquals(maintenancescreen::class.java.name, next(maintenance).component!!.className)
        assertTrue(maintenance.isFinishing)

        Backend.reset(config, home(block = "0"))
        val blocked = open()
        assertEquals(login::class.java.name, next(blocked).component!!.className)
        // A blocked account loses only user_id; the user's name stays, so the preferences are not
        // wholly cleared.
        assertNull(prefs.getString("user_id", null))
        assertEquals("Ravi", prefs.getString("user_name", null))
    }

    @Test
    fun errorsAreTold() {
        // Status "false" with HTTP 200 gives the generic toast and leaves the result list empty.
        Backend.reset(config, home(status = "false"))
        val refused = open()
        assertEquals(problem, ShadowToast.getTextOfLatestToast())
        assertEquals(0, refused.resultList.size)

        // An empty body fails in the Gson converter, so onFailure toasts the exception's message,
        // which begins "End of input".
        Backend.reset(config, "fetchData" to "")
        open()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("End of input"))

        // A refusal without withdraw_status makes the screen's parsing throw. Its message is
        // toasted, and the progress dialog is still dismissed.
        Backend.reset(config, "fetchData" to """{"status":"false","msg":"Unknown user"}""")
        assertFalse(open().getProgressDialog().isShowing)
        assertEquals("No value for withdraw_status", ShadowToast.getTextOfLatestToast())

        Backend.reset(config, home())
        val failing = open()
        // The answer is changed after opening, so only the refresh gets the 500.
        Backend.answers["fetchData"] = MockResponse().setResponseCode(500)
        Backend.pull(failing)
        assertFalse(failing.getProgressDialog().isShowing)
        assertEquals("Internal server error", ShadowToast.getTextOfLatestToast())

        // fetchConfig is left out of reset and then given a 500 on its own. HomeCallback toasts
        // the 500 text and leaves imageList empty.
        Backend.reset(home())
        Backend.answers["fetchConfig"] = MockResponse().setResponseCode(500)
        val noConfig = open()
        assertEquals("Internal server error", ShadowToast.getTextOfLatestToast())
        assertTrue(noConfig.imageList.isEmpty())

        Backend.reset(config, home())
        // When offline, the screen shows both a snackbar and a toast, and no request reaches the
        // server.
        Backend.offline()
        val offline = open()
        assertEquals("No Internet Connection", Backend.snackbar(offline))
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast())
        assertTrue(Backend.requests.isEmpty())
    }

    @Test
    fun drawerButtonOpensTheDrawerAndItsItemsOpenTheirScreens() {
        Backend.reset(config, home())
        val activity = open()
        activity.drawerButton.performClick()
        // The drawer opens by animation. The test runs the queued work, advances the looper clock
        // by one second, and then lets computeScroll finish the slide.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.drawerLayout.computeScroll() // what the next frame's draw does: the slide settles
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START))
        // Each clickable view is paired with the screen it must start; three different views lead
        // to Wallet.
        val items = mapOf(
            activity.contactLayout to contactus::class.java, activity.ratesLayout to Gamerates::class.java,
            activity.changePasswordLayout to changepasswordinapp::class.java, activity.playLayout to howtoplay::class.java,
            activity.bidHistoryLayout to Bidhistory::class.java, activity.winHistoryLayout to WinningHistory::class.java,
            activity.myProfileText to Profile::class.java, activity.walletLayout to Wallet::class.java,
            activity.walletImage to Wallet::class.java, activity.balanceText to Wallet::class.java
        )
        for ((view, screen) in items) {
            view.performClick()
            val intent = next(activity)
            assertEquals(screen.name, intent.component!!.className)
            // Only bid history gets the extra "back" with the value "1".
            if (screen == Bidhistory::class.java) assertEquals("1", intent.getStringExtra("back"))
        }
    }

    @Test
    fun contactAndShareItemsSendTheirIntents() {
        Backend.reset(config, home())
        val activity = open()
        activity.whatsAppLayout.performClick()
        // The WhatsApp and dial intents use mobile_no from fetchData, not the signed-in user's
        // number.
        assertEquals("https://api.whatsapp.com/send?phone=9111111111", next(activity).data.toString())
        activity.callLayout.performClick()
        next(activity).let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:9111111111", it.data.toString()) }
        activity.shareLayout.performClick()
        // The share text comes from share_msg, and the rate item opens app_link.
        next(activity).let { assertEquals("text/plain", it.type); assertEquals("Play with us", it.getStringExtra(Intent.EXTRA_TEXT)) }
        activity.rateLayout.performClick()
        next(activity).let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("http://store/app", it.data.toString()) }

        Backend.reset(config, home(status = "false"))
        val unset = open()
        // With checkActivities on, an intent that nothing resolves fails as it would on a device.
        // When status is "false" the click must end with nothing started.
        shadowOf(unset.application).checkActivities(true)
        unset.rateLayout.performClick()
        assertNull(shadowOf(unset).nextStartedActivity)
    }

    @Test
    fun logoutAsksThenEmptiesPreferencesAndOpensLogin() {
        Backend.reset(config, home())
        val activity = open()
        activity.logoutLayout.performClick()
        // The confirmation dialog's "no" only closes it and leaves the preferences untouched.
        val no = ShadowDialog.getLatestDialog()
        no.findViewById<TextView>(R.id.no).performClick()
        assertFalse(no.isShowing)
        assertEquals("Ravi", prefs.getString("user_name", null))

        activity.logoutLayout.performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.yes).performClick()
        // "yes" clears every preference, not just the user's, then opens login and finishes the
        // screen.
        assertTrue(prefs.all.isEmpty())
        assertEquals(login::class.java.name, next(activity).component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        Backend.reset(config, home())
        val activity = open()
        // The first back press only shows the hint and opens a two-second window.
        activity.onBackPressed()
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast())
        // After 2.1 seconds the window has lapsed, so the next press only reopens it. The third
        // press falls within the window and kills the process through AppExit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        activity.onBackPressed()
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
        activity.onBackPressed()
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
