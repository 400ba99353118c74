package com.jm.shuabu.app

import android.view.MotionEvent
import android.view.View
import app.router.RouterDispatcher
import app.user.UserManager

/**
 * 变现猫按钮登录触摸监听
 */
class BxmLoginTouchListener : View.OnTouchListener {
    /**
     * Returns true to consume any motion event while logged out, so the ad underneath never gets
     * it; the press opens login once. Logged in, it returns false and the touch passes through.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (!UserManager.isLogin()) {
            if (event?.action == MotionEvent.ACTION_DOWN) RouterDispatcher.instance.navigateRaw(
                    RouterDispatcher.instance.getLoginPath()
            )
            return true
        }
        return false
    }
}
