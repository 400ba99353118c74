/*
 * Puts text on the system clipboard as a plain-text clip labelled "text".
 */
package app.ad

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipboardHelper {
    fun copy(context: Context?, text: String?) {
        // A null context or a missing clipboard service copies nothing.
        val manager = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        manager.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}
