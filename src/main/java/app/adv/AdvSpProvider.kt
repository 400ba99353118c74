package app.adv

import com.shuabu.tool.SpTool

/**
 * Being a function object, it can be passed straight to lazy. Each invoke builds a new SpTool, but
 * lazy calls it once.
 */
object AdvSpProvider : () -> SpTool {
    override fun invoke(): SpTool {
        return SpTool("adv_sp")
    }
}
