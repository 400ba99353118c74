/*
 * Adds extension helpers for views, strings and disposables: visibility shortcuts, empty and null
 * guards, and click binding with optional debounce and click tracking. It also covers toasts on
 * the app context, Glide image loading, horizontal lists, fake-bold and underlined text, and quiet
 * disposal.
 */
package app.ui.ext

import android.graphics.Paint
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import app.widget.DebounceClickListener
import app.boot.AppInit
import io.reactivex.disposables.Disposable

fun View.visible() {
    this.visibility = View.VISIBLE
}

fun View.invisible() {
    this.visibility = View.INVISIBLE
}

fun View.gone() {
    this.visibility = View.GONE
}

fun View.makeVisible() = visible()

fun View.makeGone() = gone()

/**
 * block runs only for a string with at least one character.
 */
fun String.isNotEmpty(block: (String) -> Unit) {
    if (!TextUtils.isEmpty(this)) {
        block.invoke(this)
    }
}

fun <T> T.ifNull(block:() -> Unit){
    if(this == null){
        block.invoke()
    }
}

/**
 * With isDebounce, DebounceClickListener decides which taps reach block; otherwise every tap runs
 * block.
 */
fun View.click(isDebounce:Boolean = false, block: () -> Unit) {
    if(isDebounce){
        this.setOnClickListener(object : DebounceClickListener(){
            override fun onClick() {
                block.invoke()
            }
        })
    }else{
        this.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View) {
                block.invoke()
                // Tracking follows block, so a tap whose block throws is not reported.
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
    }
}

/**
 * Nothing is shown unless the text has characters and AppInit.isDebugOpen is set.
 */
fun String.showDebugToast() {
    if (!TextUtils.isEmpty(this) && AppInit.isDebugOpen) {
        Toast.makeText(AppInit.context, this, Toast.LENGTH_SHORT).show()
    }
}

fun String.showShortToast() {
    if (!TextUtils.isEmpty(this)) {
        Toast.makeText(AppInit.context, this, Toast.LENGTH_SHORT).show()
    }
}

fun ImageView.load(url: String?, isGif: Boolean = false) {
    val glide = Glide.with(this.context).load(url)
    // GIFs skip Glide's transformations through dontTransform.
    if (isGif)
        glide.dontTransform().into(this)
    else
        glide.into(this)
}

fun RecyclerView.horizontal() {
    val manager = LinearLayoutManager(context)
    manager.orientation = LinearLayoutManager.HORIZONTAL
    layoutManager = manager
}

fun TextView.middleFont() {
    // Assigning flags replaces every existing paint flag, so anti-aliasing has to be set again on
    // the next line.
    paint.flags = Paint.FAKE_BOLD_TEXT_FLAG
    paint.isAntiAlias = true
}

fun TextView.underline(text: String?) {
    // A null text returns here and leaves the current text unchanged.
    if (text == null) return
    val content = SpannableString(text)
    content.setSpan(UnderlineSpan(), 0, text.length, 0)
    this.text = content
}

fun disposeQuietly(disposable:Disposable?) {
    // Null and already disposed values are skipped.
    disposable?.run {
        if (!this.isDisposed) {
            this.dispose()
        }
    }
}
