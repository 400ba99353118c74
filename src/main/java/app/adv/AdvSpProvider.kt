package app.adv

import app.boot.AppInit
import com.shuabu.tool.SimplePref

/**
 * Being a function object, it can be passed straight to lazy. Each invoke builds a new SimplePref,
 * but lazy calls it once.
 */
object AdvSpProvider : () -> SimplePref {
    override fun invoke(): SimplePref {
        return SimplePref(AppInit.context, "adv_sp")
    }
}
