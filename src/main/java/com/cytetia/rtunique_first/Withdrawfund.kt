package com.cytetia.rtunique_first

import androidx.appcompat.app.AppCompatActivity

/** A screen that the home and wallet screens open; nothing more is known of it. */
class Withdrawfund : AppCompatActivity()
