package app.adv

import app.boot.AppInit
import com.shuabu.tool.SimplePref as SpTool

/**
 * Being a function object, it can be passed straight to lazy. Each invoke builds a new SpTool, but
 * lazy calls it once.
 */
object AdvSpProvider : () -> SpTool {
    override fun invoke(): SpTool {
        return SpTool(AppInit.context, "adv_sp")
    }
}
