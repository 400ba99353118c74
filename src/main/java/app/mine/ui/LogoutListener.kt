/*
 * Callback that is invoked to carry out logging out.
 */
package app.mine.ui

/**
 * 退出登录回调执行方法
 * 
 */
interface LogoutListener {
    fun logout()
}
