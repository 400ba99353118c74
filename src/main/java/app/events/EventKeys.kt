/*
 * Holds fixed event key strings, exposed as read-only companion properties that each return a
 * private backing variable.
 */
package app.events

class EventKeys {

    companion object {
        /**
         * Each getter reads its private variable on every access. The shown code never reassigns
         * these variables, so every getter returns the same string each time.
         */
        val login: String
            get() {
                return LOGIN
            }

        val unlogin: String
            get() {
                return UNLOGIN
            }

        val appToHome: String
            get() {
                return APP_TO_HOME
            }

        val appToForeground: String
            get() {
                return APP_TO_FOREGROUND
            }

        val notificationClick: String
            get() {
                return NOTIFICATION_CLICK
            }

        private var LOGIN = "login"
        private var UNLOGIN = "unlogin"
        private var APP_TO_HOME = "appToHome"
        private var APP_TO_FOREGROUND = "appToForeground"

        /**
         * app内部通知关于消息
         */

        private var NOTIFICATION_CLICK = "notificationClick"
    }
}
