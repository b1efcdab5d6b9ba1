/*
 * Closes the dialog it was built with when the view it is attached to is tapped.
 */
package com.cytetia.rtunique_first

import android.app.Dialog
import android.view.View

class DismissClickListener(private val dialog:Dialog) :View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
