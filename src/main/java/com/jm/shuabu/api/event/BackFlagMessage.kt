package com.jm.shuabu.api.event

import android.app.Activity

/** Asks for a float button on [activity]; a tap opens [url]. */
class BackFlagMessage(val activity: Activity?, val url: String? = null, val iconUrl: String = "")
