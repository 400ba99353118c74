package com.jm.shuabu.app

import android.view.MotionEvent
import android.view.View
import app.router.RouterDispatcher
import app.user.UserManager

/**
 * 自服务按钮登录触摸监听
 */
class SelfLoginTouchListener : View.OnTouchListener {
    /**
     * Returns true to consume any motion event while logged out and opens login on the press.
     * Logged in, it returns false and the button underneath gets the touch.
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
