/*
 * Starts the app the way a launcher would and records its main screen. The test resolves the
 * package's launch intent, checks that it names MainActivity and builds that activity with
 * Robolectric. It then idles the main looper until the home status layout reports 0 and a user is
 * logged in. After that it counts the tabs, prints every visible text, and draws the decor view
 * into a PNG file. Native graphics mode is what lets the draw produce real pixels.
 */
package com.jm.shuabu.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.user.UserManager
import com.jm.shuabu.R
import com.jm.shuabu.home.R as HomeR
import com.wall_e.multiStatusLayout.MultiStatusConstraintLayout
import com.jm.shuabu.widget.xtablayout.XTabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app as a user starts it: the manifest's launcher activity against the backend stand-in.
 * Prints the texts on the main screen and writes a screenshot (the README's start command).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreenTest {

    @Test
    fun startsFromTheManifestAndShowsFiveTabs() {
        val app = RuntimeEnvironment.getApplication()
        // The intent comes from the manifest's launcher entry, not from the class, so a manifest
        // that points elsewhere fails the assertion on the next line.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        // setup() drives the activity through create, start and resume before the wait begins.
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(launch)).setup().get()
        // The guest login of the first start, then the home data it reloads.
        idleUntil { activity.findViewById<MultiStatusConstraintLayout>(HomeR.id.home_status)?.status == 0 && UserManager.isLogin() }

        val tabs = activity.findViewById<XTabLayout>(R.id.tab_layout)
        // Indices 0 to 5 probe six slots. Exactly five must be filled, so a sixth tab at index 5
        // fails the test, and so does a missing one.
        assertEquals(5, (0..5).count { tabs.getTabAt(it) != null })
        val root = activity.window.decorView
        val texts = ArrayList<String>().also { collectTexts(root, it) }
        println("Main screen texts: $texts")

        // The root is measured and laid out by hand at exactly the bitmap's size, so the draw
        // fills the 1080x1920 bitmap and matches nothing about the host's screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The screenshot.dir system property picks the folder. Without it, the path is relative to
        // the working directory.
        val file = File(System.getProperty("screenshot.dir", "target/screenshots"), "main.png")
        file.parentFile!!.mkdirs()
        // PNG is lossless, so the quality of 100 has no effect. use closes the stream even if
        // compress throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    /**
     * Walks the views depth first in child order. A view that is not VISIBLE ends its whole
     * branch, so a VISIBLE child inside a GONE parent is skipped. Blank texts are dropped.
     */
    private fun collectTexts(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
    }
}
