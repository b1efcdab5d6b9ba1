/*
 * A runnable walkthrough that asserts nothing. It signs a user in from system properties, opens
 * the home screen against whatever server api.base.url names, and prints the welcome, balance,
 * contact number, banner and each result row. It then drains the intents the home screen started,
 * clicks the wallet icon, and opens Wallet with the intent that the click produced, printing
 * Wallet's balance, message and rows. Backend is never touched, so no mock server starts, and
 * ApiClient's localhost default applies unless the property is given.
 */
package com.cytetia.rtunique_first

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.R as MaterialR
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The start (stubs/start.sh): does the host's part only. It signs a user in as the login screen
 * would, opens the home screen through its real lifecycle against the server that api.base.url
 * names, prints what it shows, then opens the wallet the way a click does and prints that too.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class StartExample {
    /**
     * Collects the non-empty TextView texts depth-first, so a row prints its fields in layout
     * order.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun show(screen: String, rows: RecyclerView, vararg shown: Pair<String, CharSequence?>) {
        // Gives posted work 100 ms of looper time before the rows are read. Only rows currently
        // attached to the list are printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        println("== $screen")
        shown.forEach { println("${it.first}: ${it.second}") }
        (0 until rows.childCount).forEach { println("  row: " + texts(rows.getChildAt(it)).joinToString(" | ")) }
        println("toast: ${ShadowToast.getTextOfLatestToast()}")
    }

    @Test
    fun run() {
        // Each value falls back to a default when its property is unset; user_id, for example,
        // becomes "1".
        myPrf().edit()
            .putString("user_id", System.getProperty("user_id", "1"))
            .putString("user_name", System.getProperty("user_name", "Asha"))
            .putString("mobileno", System.getProperty("mobileno", "9000000001"))
            .commit()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        show("Home", home.recyclerView, "welcome" to home.usernameText.text, "balance" to home.balanceText.text,
            "call / WhatsApp" to home.textCall.text, "banner" to home.slider.text)

        // Drains every intent the home screen started while opening, so that the intent read after
        // the click below is the click's own.
        generateSequence { shadowOf(home).nextStartedActivity }.forEach { println("opened: ${it.component!!.className}") }
        // Clears the toast history so that Wallet's output does not repeat a toast from the home
        // screen.
        ShadowToast.reset()
        home.walletImage.performClick()
        // Building with the started intent hands Wallet whatever extras the click put into it.
        val wallet = Robolectric.buildActivity(Wallet::class.java, shadowOf(home).nextStartedActivity).setup().get()
        settle()
        show("Wallet", wallet.transactionsList, "balance" to wallet.balanceText.text,
            "message" to wallet.findViewById<TextView>(MaterialR.id.snackbar_text)?.text)
    }
}
