/*
 * Runs one of fifteen tap actions, picked by the index passed at construction, and always treats
 * the target as a MainActivity. MainActivity gives each header and drawer view its own listener
 * with a fixed index. Most branches start another screen, some with a fade transition. Others
 * dial, open WhatsApp, open the drawer, share text or open the app link. The number, message and
 * link are read from the activity's fields at the moment of the tap, not when the listener is
 * built.
 */
package com.cytetia.rtunique_first

import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.core.view.GravityCompat

/**
 * Every branch casts target to MainActivity, so any other object throws ClassCastException on the
 * first tap. An index outside 0 to 14 matches no branch, and the tap does nothing.
 */
class IndexedClickListener(private val index: Int, private val target: Any)
    : View.OnClickListener {

    override fun onClick(v: View?) {
        when (index){
        0->{

                val intent=Intent(target as MainActivity,contactus::class.java)
                target.startActivity(intent)
                target.overridePendingTransition(R.anim.fadein,R.anim.fadeout)

        }
        1->{
                val intent=Intent(target as MainActivity, Gamerates::class.java)
                target.startActivity(intent)
                target.overridePendingTransition(R.anim.fadein,R.anim.fadeout)

        }
        2->{

                val intent=Intent(target as MainActivity, changepasswordinapp::class.java)
                target.startActivity(intent)
                target.overridePendingTransition(R.anim.fadein,R.anim.fadeout)

        }
        3->{
            val intent=Intent(target as MainActivity, howtoplay::class.java)
            target.startActivity(intent)
            target.overridePendingTransition(R.anim.fadein,R.anim.fadeout)

        }
        4->{
                val intent=Intent(target as MainActivity, Bidhistory::class.java)
                // This is the only branch that passes an extra: the string "1" under the key
                // "back".
                intent.putExtra("back","1")
                target.startActivity(intent)
                target.overridePendingTransition(R.anim.fadein,R.anim.fadeout)

        }
            5->{
                // mobileNo comes from the latest fetchData response if one has arrived, and
                // otherwise from preferences. If it is null, the string template puts the text
                // "null" into the URL.
                val url = "https://api.whatsapp.com/send?phone=${(target as MainActivity).mobileNo}"
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                target.startActivity(intent)

        }
            6->{
                // As with WhatsApp, a null mobileNo becomes "tel:null". ACTION_DIAL only opens the
                // dialer with the number filled in and does not place the call.
                val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (target as MainActivity).mobileNo))
                target.startActivity(dialIntent)
        }
            // Opens the navigation drawer from its start edge.
            7->{
                (target as MainActivity).drawerLayout.openDrawer(GravityCompat.START)

        }
            8->{
                val intent=Intent(target as MainActivity, Wallet::class.java)
                target.startActivity(intent)
        }
            9->{
                val intent=Intent(target as MainActivity, WinningHistory::class.java)
                target.startActivity(intent)
        }
            // Indexes 8, 10 and 11 all open the wallet. MainActivity binds them to the drawer's
            // wallet row, the wallet icon and the balance text.
            10->{
                val intent=Intent(target as MainActivity, Wallet::class.java)
                target.startActivity(intent)
        }
            11->{
                val intent=Intent(target as MainActivity, Wallet::class.java)
                target.startActivity(intent)
        }
            12->{
                val intent=Intent(target as MainActivity, Profile::class.java)
                target.startActivity(intent)
                target.overridePendingTransition(R.anim.fadein,R.anim.fadeout)
        }
            13->{
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                // The text is whatever shareMsg holds at tap time, as set from share_msg by
                // fetchData. It is sent straight to startActivity, without a chooser.
                shareIntent.putExtra(Intent.EXTRA_TEXT, (target as MainActivity).shareMsg)
                shareIntent.type = "text/plain"
                target.startActivity(shareIntent)

        }
            // appLink is set only after a response with status "true". Before that it is the empty
            // string, which no screen opens, so the tap does nothing.
            14->{
                if ((target as MainActivity).appLink.isNullOrEmpty()) return
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse((target as MainActivity).appLink)
                target.startActivity(intent)
        }

    }
    }
}
