package com.ixrelor.goforwin.prefs

/** The app's preferences file. */
object Prefs {
    @JvmStatic
    fun fileName(): String = "goforwin"
}
