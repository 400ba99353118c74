/*
 * Holds the signed-in user's profile as an in-memory copy backed by JSON in preferences. The
 * profile is refreshed from the user-center endpoint and updated field by field by the setters.
 * Login and guest flags come from a separate preference store, not from the profile, so clearUser
 * leaves isLogin unchanged.
 */
package app.user

import androidx.annotation.IntRange
import androidx.lifecycle.LifecycleOwner
import com.shuabu.ui.BaseViewModel
import app.boot.AppInit
import app.net.api.ApiUrls
import app.net.api.HttpClient
import app.net.api.callback.ResponseCallback
import com.shuabu.entity.UserDomain
import com.shuabu.network.http.Response
import com.shuabu.network.http.exception.ServerException
import com.shuabu.tool.JsonUtil
import com.shuabu.tool.PrefsManager
import com.shuabu.tool.SimplePref

object UserManager {

    private var cachedUser: UserDomain? = null

    internal var user: UserDomain?
        get() {
            if (cachedUser == null)
                cachedUser = JsonUtil.fromJson(
                    PrefsManager.get(AppInit.context)
                        .getString("MINE_USER_DOMAIN", ""), UserDomain::class.java
                )
            return cachedUser
        }
        set(value) {
            cachedUser = value
            PrefsManager.get(AppInit.context).putString(
                "MINE_USER_DOMAIN",
                JsonUtil.toJson(value)
            )
        }

    val simplePref: SimplePref by lazy {
        SimplePref(AppInit.context, "shuabu_user_info")
    }

    fun clearUser() {
        cachedUser = null
        PrefsManager.get(AppInit.context).remove("MINE_USER_DOMAIN")
    }

    fun fetchUserInfo(lifecycleOwner: LifecycleOwner) {
        HttpClient.get(ApiUrls.getUserCenterIndexUrl(),
            object : ResponseCallback<UserDomain>(lifecycleOwner) {
                override fun onSuccess(response: Response<UserDomain>) {
                    // Only success replaces the user; an error leaves the stored profile as it
                    // was.
                    user = response.data
                }

                override fun onError(exception: ServerException) {
                }
            }
        )
    }

    /** [done] gets the new user, or null when the request fails. */
    fun fetchUserInfo(viewModel: BaseViewModel, done: (UserDomain?) -> Unit = {}) {
        HttpClient.get(ApiUrls.getUserCenterIndexUrl(),
            object : ResponseCallback<UserDomain>(viewModel) {
                override fun onSuccess(response: Response<UserDomain>) {
                    user = response.data
                    done(response.data)
                }

                override fun onError(exception: ServerException) {
                    done(null)
                }
            }
        )
    }

    fun isLogin(): Boolean {
        return simplePref.getBoolean("user_is_login", false)
    }

    /**
     * Reads through user, so it may trigger the load from preferences.
     */
    fun getUser(): UserDomain? = user

    /** A guest login stores this flag beside user_is_login. */
    fun isVisitor(): Boolean = simplePref.getBoolean("user_is_guest_login", false)

    fun getUid(): String? {
        return user?.uid
    }

    fun getSex(): String {
        return user?.sex ?: ""
    }

    fun setSex(@IntRange(from = 0, to = 2) sex: Int) {
        user?.sex = sex.toString()
        // Reassigning runs the setter, which writes the changed profile back to preferences;
        // without it the change would stay only in memory. Each setter below does the same.
        user = user
    }

    fun getAge(): String {
        return user?.age ?: ""
    }

    fun setAge(age: String) {
        user?.age = age
        user = user
    }

    @JvmStatic
    fun getWeightValue(): Int {
        return try {
            // A missing user or weight gives 0. A non-integer string such as "62.5" throws in
            // toInt and also gives 0.
            user?.weight?.toInt() ?: 0
        } catch (e: Exception) {
            0
        }
    }

    fun setWeight(weight: String) {
        user?.weight = weight
        user = user
    }


    fun setHeight(height: String) {
        user?.height = height
        user = user
    }

    fun setNickname(name: String) {
        user?.nickname = name
        user = user
    }

    fun setStepTarget(stepTarget: Int) {
        user?.step_target = stepTarget
        user = user
    }
}
