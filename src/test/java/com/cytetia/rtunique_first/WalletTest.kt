/*
 * Robolectric tests of the Wallet screen, run against Backend's mock server. Opening the screen
 * sends getWalletBalance and getTransactionHistory for the signed-in user. The tests check the
 * balance, the bound rows and a pull-to-refresh. They also check which buttons start which
 * screens, given the stored withdrawstatus and the fetched transfer_point_status, and how each
 * kind of error is reported.
 */
package com.cytetia.rtunique_first

import android.content.Intent
import android.widget.TextView
import lib.app.core.adapter.TransactionAdapter
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    /**
     * transfer_point_status "0" makes the transfer button refuse with a toast instead of starting
     * a screen.
     */
    private fun balance(transfer: String = "1") =
        "getWalletBalance" to """{"status":"true","wallet_amt":"450","transfer_point_status":"$transfer"}"""

    /**
     * Two transactions; the second one, TX2, is the row that the bind check reads.
     */
    private val history = "getTransactionHistory" to """{"status":"true","transaction_history":[
        {"transaction_id":"1","amount":"500","transaction_type":"1","transaction_note":"Added","transfer_note":"",
         "amount_status":"1","insert_date":"15 Dec 2026","tx_request_number":"TX1"},
        {"transaction_id":"2","amount":"50","transaction_type":"2","transaction_note":"Bid","transfer_note":"",
         "amount_status":"2","insert_date":"16 Dec 2026","tx_request_number":"TX2"}]}"""

    /**
     * withdrawstatus is stored before the activity is built, since Wallet reads it from
     * preferences rather than from the server.
     */
    private fun open(withdraw: String = "1"): Wallet {
        Backend.signIn("withdrawstatus" to withdraw)
        val activity = Robolectric.buildActivity(Wallet::class.java).setup().get()
        settle()
        return activity
    }

    /**
     * Returns the next started intent, or null when the click only toasted or finished the screen.
     */
    private fun click(activity: Wallet, id: Int): Intent? {
        activity.findViewById<android.view.View>(id).performClick()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun openWalletShowsBalanceAndTransactionsAndRefreshReloadsThem() {
        Backend.reset(balance(), history)
        val activity = open()
        assertEquals("450", activity.findViewById<TextView>(R.id.tvbalance).text.toString())
        assertEquals(listOf("TX1", "TX2"), activity.transactions.map { it.txRequestNumber })
        val adapter = activity.transactionsList.adapter as TransactionAdapter
        val holder = adapter.createViewHolder(activity.transactionsList, 0)
        // Row 1 binds TX2: amount 50, note "Bid", status "2" shown raw.
        adapter.bindViewHolder(holder, 1)
        assertEquals(listOf("50", "Bid", "16 Dec 2026", "2", "TX2"),
            listOf(holder.amount, holder.note, holder.date, holder.status, holder.request).map { it.text.toString() })
        // Whichever call reached the server first must carry the stored user_id 7 in its body.
        assertTrue(Backend.requests.first().body.readUtf8().contains("\"user_id\":\"7\""))

        Backend.pull(activity)
        // Opening sent two requests and the pull sent two more, which makes four. The list still
        // holds two entries, so it was replaced rather than appended to, and the refresh spinner
        // was turned off.
        assertEquals(4, Backend.requests.size)
        assertEquals(2, activity.transactions.size)
        assertFalse(activity.swipeRefreshLayout.isRefreshing)
    }

    @Test
    fun buttonsFollowTheStoredAndFetchedFlags() {
        Backend.reset(balance(), history)
        val allowed = open()
        assertEquals(AddFunds::class.java.name, click(allowed, R.id.addfundsbtn)!!.component!!.className)
        assertEquals(Withdrawfund::class.java.name, click(allowed, R.id.withdrawbuttons)!!.component!!.className)
        assertEquals(transferpoints::class.java.name, click(allowed, R.id.transferbtn)!!.component!!.className)
        // The back image finishes the screen without starting another one.
        click(allowed, R.id.imgback)
        assertTrue(allowed.isFinishing)

        Backend.reset(balance(transfer = "0"), history)
        // The two refusals come from different places: withdrawstatus "0" is read from
        // preferences, and transfer "0" comes from the server.
        val refused = open(withdraw = "0")
        click(refused, R.id.withdrawbuttons)
        // The leading space is part of the expected toast text.
        assertEquals(" You can only withdraw in given time", ShadowToast.getTextOfLatestToast())
        click(refused, R.id.transferbtn)
        assertEquals("You are not authorised to Transfer Points, Please Contact to Admin", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun errorsAreTold() {
        // Status "false" shows the server's own msg in a snackbar, unlike the home screen, which
        // toasts a fixed text.
        Backend.reset("getWalletBalance" to """{"status":"false","msg":"Unknown user"}""", history)
        assertEquals("Unknown user", Backend.snackbar(open()))

        Backend.reset(history)
        // HTTP 500 on the balance call gives the fixed 500 toast.
        Backend.answers["getWalletBalance"] = MockResponse().setResponseCode(500)
        open()
        assertEquals("Internal server error", ShadowToast.getTextOfLatestToast())

        // Only the balance is answered, so the history call gets a 404, and that call produces the
        // generic toast.
        Backend.reset(balance())
        open()
        assertEquals("Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
            ShadowToast.getTextOfLatestToast())

        // An empty balance body fails to parse, so the exception's message is toasted.
        Backend.reset("getWalletBalance" to "", history)
        open()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("End of input"))

        Backend.reset(balance(), history)
        // When offline, the screen shows a snackbar and sends no requests at all.
        Backend.offline()
        val offline = open()
        assertEquals("No Internet Connection", Backend.snackbar(offline))
        assertTrue(Backend.requests.isEmpty())
    }
}
