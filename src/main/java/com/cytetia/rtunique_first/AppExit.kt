/*
 * No lifecycle callbacks run; the process stops at once.
 */
package com.cytetia.rtunique_first

import android.os.Process

/** Ends the app: its process is killed. */
object AppExit {
    fun exit() {
        Process.killProcess(Process.myPid())
    }
}
