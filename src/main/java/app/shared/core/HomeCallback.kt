/*
 * Handles the answer to fetchConfig for the home screen. Whatever the outcome, it dismisses the
 * progress dialog first, then either rebuilds the banner list and passes it to the slider, or
 * shows a toast that explains the error. It writes into the activity's imageList and slider, so it
 * must run on the main thread, which ApiClient's callback executor provides by posting every
 * callback to the main looper.
 */
package app.shared.core

import android.widget.Toast
import com.cytetia.rtunique_first.MainActivity
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * fetchConfig's callback: fills the activity's imageList from "banners" and hands it to the
 * slider. A status other than "true", an error code or a failure is told as fetchData tells them.
 */
class HomeCallback(private val activity: MainActivity) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        activity.getProgressDialog().dismiss()
        val body = response.body()
        // A successful HTTP code is not enough on its own: the JSON status must also be the exact
        // string "true", or the error branch runs.
        if (response.isSuccessful && body!!.get("status").asString == "true") {
            // The list is cleared before it is refilled, so a repeated fetch replaces the banners
            // instead of appending copies of them.
            activity.imageList.clear()
            body.getAsJsonArray("banners").forEach { activity.imageList.add(it.asString) }
            activity.slider.setImages(activity.imageList)
        } else {
            // Only code 500 gets its own text. A 2xx answer whose status is not "true", or any
            // other error code such as 404, gets the generic message.
            val message = if (response.code() == 500) {
                "Internal server error"
            } else {
                "Server has encountered a problem and needs to close. We are sorry for the inconvenience."
            }
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        activity.getProgressDialog().dismiss()
        Toast.makeText(activity, t.message, Toast.LENGTH_SHORT).show()
    }
}
