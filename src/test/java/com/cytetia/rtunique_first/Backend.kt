/*
 * Test helpers shared by the Robolectric tests. They provide a mock HTTP server that answers each
 * API path from a map, a way to seed the signed-in user in the "MyPrf" preferences, and settle,
 * which pumps the main looper until ApiClient's calls finish. Backend must initialise before
 * ApiClient is first touched, because it sets the api.base.url property that ApiClient reads only
 * once. The first use of Backend, such as signIn in a @Before method or reset at a test's start,
 * starts the server and sets that property.
 */
package com.cytetia.rtunique_first

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.shared.core.network.ApiClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The app's "MyPrf" preferences, where the login screen leaves the signed-in user. */
fun myPrf() = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrf", Context.MODE_PRIVATE)

/** Runs the main looper until every call has been answered and its callback has run. */
fun settle() {
    // Allows at most five seconds of wall time. OkHttp runs calls on its own threads, so the loop
    // alternates between running posted callbacks and short sleeps until no call is running.
    val deadline = System.currentTimeMillis() + 5000
    do {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    } while (ApiClient.client.dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < deadline)
    // A last idle runs the callbacks posted by calls that finished during the final sleep.
    shadowOf(Looper.getMainLooper()).idle()
}

/** The server the tests' ApiClient talks to; each test sets the answer of each call. */
object Backend {
    /**
     * Keys are paths without their leading slash, such as "fetchData". The collections are
     * concurrent because the server's thread reads them while the test thread writes them.
     */
    val answers = ConcurrentHashMap<String, MockResponse>()
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                // An API name with no answer gets a 404, which the app treats as a non-500 error.
                return answers[request.path!!.removePrefix("/")] ?: MockResponse().setResponseCode(404)
            }
        }
        start()
        // The property is set after start so that the URL carries the port the server picked. The
        // URL ends in "/", so Retrofit accepts it as a base URL.
        System.setProperty("api.base.url", url("/").toString())
    }

    /**
     * Each pair becomes a 200 response with that body, and any path left out falls through to 404.
     * The recorded requests are cleared as well, so request counts start at zero.
     */
    fun reset(vararg calls: Pair<String, String>) {
        answers.clear()
        requests.clear()
        calls.forEach { answers[it.first] = MockResponse().setBody(it.second) }
    }

    /**
     * Stores user id 7 and the other user fields, plus any extras such as withdrawstatus. commit
     * is synchronous, so an activity built right afterwards reads the values.
     */
    fun signIn(vararg extra: Pair<String, String>) {
        val editor = myPrf().edit()
            .putString("user_id", "7").putString("user_name", "Ravi").putString("mobileno", "9000000001")
        extra.forEach { editor.putString(it.first, it.second) }
        editor.commit()
    }

    fun offline() {
        val manager = RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, ApiClient.isConnected returns false.
        shadowOf(manager).setActiveNetworkInfo(null)
    }

    /** A pull on the screen's SwipeRefreshLayout, as its gesture ends. */
    fun pull(activity: AppCompatActivity) {
        val layout = activity.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)
        // The private listener field is read by reflection and called directly, with no touch
        // events, as if a pull gesture had just ended.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        listener.isAccessible = true
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        settle()
    }

    fun snackbar(activity: AppCompatActivity): String? =
        activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
}
