/*
 * Runs the screen that loads the stored user, wires the header and drawer views to click handlers,
 * and asks the server for config and for the game result list. onCreate reads the user from the
 * MyPrf preferences and sends fetchConfig, whose reply goes to HomeCallback. onResume reloads the
 * countdown flag and calls fetchData each time the screen comes back. fetchData's response fills
 * the status fields and caches several of them in MyPrf. It can then send the user to login or to
 * the maintenance screen, hide the betting views, or rebuild the result adapter. resultList is
 * shared by that callback and by the refresh and resume handlers that clear it.
 */
package com.cytetia.rtunique_first

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.shared.core.HomeCallback
import app.shared.core.adapter.ResultAdapter
import app.shared.core.model.ResultItem
import app.shared.core.network.ApiClient

import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject

import com.google.android.material.bottomsheet.BottomSheetDialog

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ss.com.bannerslider.Slider

class MainActivity : AppCompatActivity() {
    /**
     * Read from preferences in onCreate and sent as user_id by fetchData. It is null when the key
     * is not stored.
     */
    var userId: String? = ""
    /**
     * onResume replaces this with the stored "countdown" value, which is "0" when absent.
     */
    var countdown: String? = "0"
    var userName: String? = ""
    /**
     * Starts as the stored mobileno and is replaced by mobile_no from each fetchData response.
     * IndexedClickListener reads it for WhatsApp and for dialling.
     */
    var mobileNo: String? = ""
    var walletAmount: String? = ""
    /**
     * fetchData sets this from account_block_status. The value "0" clears the login keys and
     * returns to the login screen.
     */
    var accountStatus: String? = ""
    /**
     * fetchData sets this from maintainence_msg_status. The value "1" opens the maintenance screen
     * and finishes this one.
     */
    var maintenanceStatus: String? = ""
    /**
     * The value "servernotrespond" hides the wallet, history, rates, play and drawer views. The
     * value is also handed to ResultAdapter.
     */
    var bettingStatus: String? = ""
    var maintenanceMsg: String? = ""
    var appLink: String? = ""
    var shareMsg: String? = ""
    var withdrawStatus: String = ""
    var transferPointStatus: String = ""
    /**
     * Sent as player_id by fetchData. This class never assigns it.
     */
    var playerId: String = ""

    lateinit var slider: Slider
    /**
     * Cleared before the config request. This class never adds to it.
     */
    lateinit var imageList: ArrayList<String>
    lateinit var usernameText: TextView
    lateinit var balanceText: TextView
    lateinit var walletImage: ImageView
    lateinit var whatsAppLayout: RelativeLayout
    lateinit var callLayout: RelativeLayout
    lateinit var textCall: TextView
    lateinit var textWtsp: TextView
    private lateinit var mainRelay: RelativeLayout

    lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var drawerLayout: DrawerLayout
    lateinit var drawerButton:ImageView
    lateinit var walletLayout:LinearLayout
    lateinit var winHistoryLayout:LinearLayout
    lateinit var bidHistoryLayout:LinearLayout
    lateinit var contactLayout:LinearLayout
    lateinit var ratesLayout:LinearLayout
    lateinit var changePasswordLayout:LinearLayout
    lateinit var playLayout:LinearLayout
    lateinit var logoutLayout:LinearLayout
    lateinit var nameText:TextView
    lateinit var mobileText:TextView
    lateinit var myProfileText:TextView
    private lateinit var navHeader: View
    lateinit var rateLayout:LinearLayout
    lateinit var shareLayout:LinearLayout
    lateinit var historyImage:ImageView
    /**
     * Stays true for two seconds after a first back press. A second press within that window
     * exits.
     */
    private var exitPending = false
    private lateinit var progressDialog: ProgressDialog
    /**
     * The list handed to ResultAdapter. fetchData's callback appends to it, and the refresh and
     * resume handlers clear it.
     */
    val resultList = ArrayList<ResultItem>()
    companion object{
        const val defaultIndex=0
    }

    /**
     * Views are bound first because the listener setup and preference reads below use them. Every
     * IndexedClickListener receives this activity as its target.
     */
    @SuppressLint("InflateParams", "UseCompatLoadingForDrawables", "SetTextI18n", "WrongViewCast")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        usernameText = findViewById(R.id.tvusernamee)
        balanceText = findViewById(R.id.tvbalance)
        walletImage = findViewById(R.id.walletimage)
        slider = findViewById(R.id.banner_slider)

        imageList = ArrayList<String>()
        mainRelay = findViewById(R.id.mainrelayapp)
        textCall = findViewById(R.id.textcall)
        textWtsp = findViewById(R.id.textwtsp)
        recyclerView=findViewById(R.id.rcvhome)

        swipeRefreshLayout = findViewById(R.id.swipeToRefresh)
        whatsAppLayout=findViewById(R.id.lvwhatsapp)
        callLayout=findViewById(R.id.lvcallme)
        drawerLayout = findViewById(R.id.drawer_layout)


        val navView:NavigationView=findViewById(R.id.nav_view)

        // The drawer rows sit in the navigation view's first header view, so they are looked up on
        // that view.
        navHeader = navView.getHeaderView(0)


        walletLayout=navHeader.findViewById(R.id.walletll)
        nameText=navHeader.findViewById(R.id.tvname)
        mobileText=navHeader.findViewById(R.id.tvmobile)
        logoutLayout=navHeader.findViewById(R.id.logoutll)

        changePasswordLayout=navHeader.findViewById(R.id.changepasswordll)
        playLayout=navHeader.findViewById(R.id.howtoplayll)
        ratesLayout=navHeader.findViewById(R.id.gameratesll)
        rateLayout=navHeader.findViewById(R.id.ratell)
        shareLayout=navHeader.findViewById(R.id.sharell)
        mobileText=navHeader.findViewById(R.id.tvmobile)
        myProfileText=navHeader.findViewById(R.id.tvmyprofile)
        bidHistoryLayout = navHeader.findViewById(R.id.bidhistoryll)
        contactLayout = navHeader.findViewById(R.id.lvcontactus)
        historyImage=navHeader.findViewById(R.id.imgHistory)
        winHistoryLayout = navHeader.findViewById(R.id.winhistoryll)
        drawerButton = findViewById(R.id.drawer)

        // Each index selects a branch of IndexedClickListener: 7 opens the drawer, 8, 10 and 11
        // open the wallet, and 9 opens win history.
        drawerButton.setOnClickListener(IndexedClickListener(7,this))
        walletLayout.setOnClickListener(IndexedClickListener(8,this))
        winHistoryLayout.setOnClickListener(IndexedClickListener(9,this))
        walletImage.setOnClickListener(IndexedClickListener(10,this))
        balanceText.setOnClickListener(IndexedClickListener(11,this))

        // Logout asks for confirmation in a bottom sheet. Only "yes" clears the stored session and
        // goes to login.
        logoutLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val dialog1 = BottomSheetDialog(this@MainActivity)
                val inflater1 =
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view1 = inflater1.inflate(R.layout.dialoglogout, null, false)
                dialog1.window?.setBackgroundDrawableResource(android.R.color.transparent)
                view1.setBackground(resources.getDrawable(R.drawable.roundalert))
                dialog1.setContentView(view1)
                // These lookups return null if the inflated layout lacks the ids, and the !! calls
                // below would then throw.
                val txt_yes = dialog1.findViewById<TextView>(R.id.yes)
                val txt_no = dialog1.findViewById<TextView>(R.id.no)
                dialog1.show()

                txt_yes!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        dialog1.dismiss()
                        // Because of clear(), the edit empties the whole MyPrf file, including
                        // cached wallet and app_link values, not just the three keys named.
                        val preferences1 = getSharedPreferences("MyPrf", MODE_PRIVATE)
                        val editor = preferences1!!.edit()
                        editor!!.remove("user_id")
                        editor!!.remove("security")
                        editor!!.remove("mobile")
                        editor.clear()
                        editor.apply()
                        val intent=Intent(this@MainActivity,login::class.java)
                        startActivity(intent)
                        overridePendingTransition(R.anim.fadein,R.anim.fadeout)
                        // Finishing removes this screen, so pressing back from login does not
                        // return to it.
                        finish()
                    }
                })
                txt_no!!.setOnClickListener(DismissClickListener(dialog1))
            }
        })

        // 12 opens the profile, 13 shares shareMsg and 14 opens appLink. 0 to 4 open contact, game
        // rates, change password, how to play and bid history.
        myProfileText.setOnClickListener(IndexedClickListener(12,this))
        shareLayout.setOnClickListener(IndexedClickListener(13,this))
        rateLayout.setOnClickListener(IndexedClickListener(14,this))
        contactLayout.setOnClickListener(IndexedClickListener(0,this))
        ratesLayout.setOnClickListener(IndexedClickListener(1,this))
        changePasswordLayout.setOnClickListener(IndexedClickListener(2,this))
        playLayout.setOnClickListener(IndexedClickListener(3,this))
        bidHistoryLayout.setOnClickListener(IndexedClickListener(4,this))
        swipeRefreshLayout.setColorSchemeResources(R.color.black)
        swipeRefreshLayout.isRefreshing = false

        // The dialog is shown once so its transparent background and custom layout can be set,
        // then it is dismissed at once. Each request below shows it again. Any exception thrown
        // while styling it is ignored.
        progressDialog = ProgressDialog(this)
        try {
            progressDialog.show()
            progressDialog.setCancelable(false)
            progressDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            progressDialog.setContentView(R.layout.layout_progress)
        } catch (e: Exception) {
        }
        progressDialog.dismiss()


        whatsAppLayout.setOnClickListener(IndexedClickListener(5,this))
        // fetchData only enqueues the request, so the clear right after runs before the response
        // arrives. The response then adds its rows to an empty list. The spinner is stopped at
        // once, not when the data comes back.
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                fetchData()
                resultList.clear()
                swipeRefreshLayout.isRefreshing = false
            }
        })

        // Orientation 1 is VERTICAL for both the divider and the layout manager.
        recyclerView.addItemDecoration(DividerItemDecoration(this, 1))
        recyclerView.layoutManager = LinearLayoutManager(this, 1, false)
        val preferences2 = getSharedPreferences("MyPrf", MODE_PRIVATE)
        // A missing key yields null. A null userName shows as "Welcome null" through the template
        // below.
        userId = preferences2.getString("user_id", null)
        mobileNo = preferences2.getString("mobileno", null)
        userName = preferences2.getString("user_name", null)
        usernameText.text = "Welcome $userName"
        nameText.setText(userName)
        mobileText.setText(mobileNo)
        callLayout.setOnClickListener(IndexedClickListener(6,this))

        // A blocked account is sent back to the login screen
        if (accountStatus.equals("0")) {
            val preferences3 = getSharedPreferences("MyPrf", MODE_PRIVATE)
            val editor = preferences3!!.edit()
            editor.remove("user_id")
            editor.remove("mobile")
            editor.apply()
            val intent = Intent(this, login::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }


        imageList.clear()
            // Offline, the dialog is hidden and a snackbar on the main layout reports it. No retry
            // is scheduled. Online, only app_key is sent, and HomeCallback is given this activity
            // to handle the reply.
            if (ApiClient.NetworkChecker.isOnline(this)) {
               progressDialog.show()
               val data = JsonObject()
               data.addProperty("app_key", "YOUR_APP_KEY")
                data.let { it ->
                    ApiClient.getApi().fetchConfig(it)
                }.enqueue(HomeCallback(this@MainActivity))

            } else {
                progressDialog.dismiss()
                Snackbar.make(mainRelay, "No Internet Connection", Snackbar.LENGTH_SHORT).show()
            }
    }

    /**
     * The first press only arms exitPending and posts a reset. For example, a press at 0 ms arms
     * it and a press at 1500 ms exits through AppExit. A press at 2500 ms instead arms it again.
     */
    override fun onBackPressed() {
        if (exitPending) {
            AppExit.exit()
            return
        }

        exitPending = true
        // Created on the main thread, this Handler runs the reset there too.
        val handler = Handler()
        handler.postDelayed({ exitPending = false }, 2000)
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show()
    }

    /**
     * Offline, it only hides the dialog and shows a toast. Online, it posts app_key, user_id and
     * player_id and applies the reply in the callback. Retrofit's enqueue delivers that callback
     * on Android's main thread, so it can touch views directly.
     */
    fun fetchData() {
        if (ApiClient.NetworkChecker.isOnline(this)) {
            progressDialog.show()
            val data = JsonObject()
            data.addProperty("app_key", "YOUR_APP_KEY")
            data.addProperty("user_id", userId)
            data.addProperty("player_id", playerId)

            ApiClient.getApi().fetchData(data)
                .enqueue(object : Callback<JsonObject?> {
                    override fun onResponse(
                        call: Call<JsonObject?>,
                        response: Response<JsonObject?>
                    ) {
                        // 2xx responses are parsed. Any other code hides the dialog and the
                        // spinner and is told by a toast.
                        if (response.isSuccessful) try {
                            progressDialog.dismiss()
                            // The Gson tree is turned back into text and parsed again with
                            // org.json, so that getString can read it.
                            val dataObj = response.body()!!.toString()
                            val jsonObject = JSONObject(dataObj)
                            Log.e("ttttt",jsonObject.toString())
                            // Each key read with getString must be present. A missing key throws
                            // JSONException, which the catch below tells as a failed call.
                            withdrawStatus = jsonObject.getString("withdraw_status")
                            maintenanceStatus = jsonObject.getString("maintainence_msg_status")
                            maintenanceMsg = jsonObject.getString("app_maintainence_msg")
                            shareMsg =jsonObject.getString("share_msg")
                            walletAmount = jsonObject.getString("wallet_amt")
                            mobileNo = jsonObject.getString("mobile_no")
                            bettingStatus = jsonObject.getString("betting_status")
                            transferPointStatus = jsonObject.getString("transfer_point_status")
                            accountStatus = jsonObject.getString("account_block_status")
                            // The balance and both contact labels show the values just parsed.
                            balanceText.setText(walletAmount)
                            textCall.setText(mobileNo)
                            textWtsp.setText(mobileNo)

                            // Removes only user_id and mobile, so other cached values stay.
                            // finish() does not end this callback, so it returns here.
                            if (accountStatus.equals("0")) {
                                val preferences3 = getSharedPreferences("MyPrf", MODE_PRIVATE)
                                val editor = preferences3!!.edit()
                                editor.remove("user_id")
                                editor.remove("mobile")
                                editor.apply()
                                val intent = Intent(this@MainActivity, login::class.java)
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                startActivity(intent)
                                overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                                finish()
                                return
                            }



                            // Caches the parsed values under keys that differ from the JSON names.
                            // For example, mobile_no is stored as whatappnumber and
                            // withdraw_status as withdrawstatus.
                            val preference: SharedPreferences =
                                this@MainActivity!!.getSharedPreferences(
                                    "MyPrf",
                                    Context.MODE_PRIVATE
                                )
                            val editor = preference.edit()
                            editor.putString("withdrawstatus", withdrawStatus)
                            editor.putString("wallet_amt", walletAmount)
                            editor.putString("whatappnumber", mobileNo)
                            editor.putString("maintenancemsg", maintenanceMsg)
                            editor.putString("transfer_point_status", transferPointStatus)
                            editor.putString("share_msg", shareMsg)
                            editor.apply()
                            editor.apply()
                            // Unlike the blocked branch, this branch has no return. After finish()
                            // the callback keeps running and still updates the views and
                            // resultList.
                            if (maintenanceStatus == "1") {
                                val intent2 =
                                    Intent(
                                        this@MainActivity,
                                        maintenancescreen::class.java
                                    )
                                startActivity(intent2)
                                finish()
                            }
                            // Betting features are hidden while the server does not respond
                            if (bettingStatus.equals("servernotrespond")) {
                                walletImage.visibility = View.GONE
                                balanceText.visibility= View.GONE
                                walletLayout.visibility = View.GONE
                                winHistoryLayout.visibility = View.GONE
                                bidHistoryLayout.visibility = View.GONE
                                historyImage.visibility = View.GONE
                                ratesLayout.visibility = View.GONE
                                playLayout.visibility = View.GONE
                                drawerButton.visibility = View.GONE


                            } else {
                                walletImage.visibility = View.VISIBLE
                                balanceText.visibility= View.VISIBLE
                                walletLayout.visibility = View.VISIBLE
                                winHistoryLayout.visibility = View.VISIBLE
                                bidHistoryLayout.visibility = View.VISIBLE
                                historyImage.visibility = View.VISIBLE
                                ratesLayout.visibility = View.VISIBLE
                                playLayout.visibility = View.VISIBLE
                                drawerButton.visibility = View.VISIBLE
                                drawerLayout.visibility = View.VISIBLE
                            }
                            swipeRefreshLayout.isRefreshing = false
                            progressDialog.dismiss()

                            // status is checked only after the fields above are applied. So a
                            // reply with "false" still updates the balance, the caches and the
                            // visibility before the error toast.
                            if (jsonObject.getString("status").equals("true")) {
                                appLink=jsonObject.getString("app_link")
                                // Each of these keys must be present. A missing one throws
                                // JSONException, which skips the result list and the adapter.
                                val userCurrentVersion=jsonObject.getString("user_current_version")
                                val userMinimumVersion=jsonObject.getString("user_minimum_version")
                                val popStatus=jsonObject.getString("pop_status")
                                val message=jsonObject.getString("message")
                                val link=jsonObject.getString("link")
                                val linkBtnText = jsonObject.getString("link_btn_text")
                                val actionType=jsonObject.getString("action_type")
                                val actionBtnText=jsonObject.getString("action_btn_text")
                                val appDate=jsonObject.getString("app_date")
                                val preference2: SharedPreferences =
                                    this@MainActivity.getSharedPreferences(
                                        "MyPrf",
                                        Context.MODE_PRIVATE
                                    )
                                val editor2 = preference2.edit()
                                editor2.putString("app_link", appLink)
                                editor2.putString("maintenancemsg", maintenanceMsg)
                                editor2.apply()
                                editor2.apply()
                                Log.e("mmaa", editor2.toString())
                                // countdown goes from "0" to "1" once and is stored, so onResume
                                // reads "1" from then on. Nothing in this class sets it back.
                                if (countdown.equals("0")) {

                                    val preference: SharedPreferences =
                                        getSharedPreferences("MyPrf", Context.MODE_PRIVATE)
                                    val editor = preference.edit()
                                    editor.putString("countdown", "1")
                                    editor.apply()
                                    editor.commit()

                                    countdown = "1"
                                }
                                // Each entry needs all twelve keys, and org.json also accepts a
                                // numeric string for msg_status. A bad entry stops the loop, and
                                // the adapter is not replaced.
                                val jsonArray = jsonObject.getJSONArray("result")
                                for (i in 0 until jsonArray.length()) {
                                    val jobject = jsonArray.getJSONObject(i)

                                    // Rows are appended, not replaced. The list starts fresh only
                                    // when resume or refresh has cleared it before this response
                                    // arrives.
                                    resultList.add(
                                        ResultItem(
                                            jobject.getString("close_result"),
                                            jobject.getString("close_time"),
                                            jobject.getString("game_id"),
                                            jobject.getString("game_name"),
                                            jobject.getString("game_name_hindi"),
                                            jobject.getString("game_name_letter"),
                                            jobject.getString("msg"),
                                            jobject.getInt("msg_status"),
                                            jobject.getString("open_result"),
                                            jobject.getString("open_time"),
                                            jobject.getString("open_time_sort"),
                                            jobject.getString("web_chart_url")
                                        )
                                    )
                                }
                                // A new adapter is set on every successful reply. bettingStatus
                                // cannot be null here because getString never returns null.
                                val resultAdapter = ResultAdapter(this@MainActivity, resultList,bettingStatus!!)
                                recyclerView.adapter = resultAdapter
                            } else {
                                // Reached when status is not "true". isSuccessful already held, so
                                // the code is in the 2xx range here.
                                val message = if (response.raw().code == 500) {
                                    progressDialog.dismiss()
                                    "Internal server error"
                                } else {
                                    progressDialog.dismiss()
                                    "Server has encountered a problem and needs to close." +
                                            " We are sorry for the inconvenience."
                                }
                                Toast.makeText(this@MainActivity, message, Toast.LENGTH_SHORT)
                                    .show()
                            }
                        } catch (e: JSONException) {
                            // A malformed body or a missing key lands here and shows the parser's
                            // message.
                            progressDialog.dismiss()
                            swipeRefreshLayout.isRefreshing = false
                            Toast.makeText(this@MainActivity, e.message, Toast.LENGTH_SHORT).show()
                        } else {
                            // For a non-2xx code, 500 gets its own text and every other code gets
                            // the generic one.
                            progressDialog.dismiss()
                            swipeRefreshLayout.isRefreshing = false
                            val message = if (response.code() == 500) "Internal server error" else
                                "Server has encountered a problem and needs to close. We are sorry for the inconvenience."
                            Toast.makeText(this@MainActivity, message, Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                        // Network errors and response conversion failures end here and show the
                        // throwable's message.
                        progressDialog.dismiss()
                        swipeRefreshLayout.isRefreshing = false
                        Toast.makeText(
                            this@MainActivity,
                            t.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                })
        } else {
            progressDialog.dismiss()
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * On first launch this runs right after onCreate, so the fetchConfig and fetchData requests
     * are in flight together. resultList is cleared after fetchData only enqueues, so each resume
     * rebuilds the list from empty.
     */
    override fun onResume() {
        val preference: SharedPreferences =
            getSharedPreferences("MyPrf", MODE_PRIVATE)
        countdown = preference.getString("countdown", "0")
        fetchData();
        super.onResume()
        resultList.clear()
    }

    /**
     * Exposes this activity's single progress dialog to other classes. It is set only in onCreate,
     * so calling this earlier throws.
     */
    fun getProgressDialog(): ProgressDialog {
        return progressDialog
    }


}
