/*
 * Lets a logged-in user edit and save their nickname; a missing or logged-out user closes the
 * screen at once. initView fills the name field from UserManager, moves the cursor to the end, and
 * uses a text watcher to show the clear icon and recolor the save action. Tapping save runs
 * submitNickname, which sends the name to the server. On success it updates UserManager, posts
 * "update_user_nickname" so PersonInfoActivity can refresh its label, and closes the screen.
 */
package com.jm.shuabu.mine.ui

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.shuabu.mine.R
import com.shuabu.network.http.Response
import com.shuabu.network.http.exception.ServerException
import com.shuabu.ui.BaseActivity
import com.shuabu.ui.BaseViewModel

import app.user.UserManager
import app.net.api.ApiUrls
import app.net.api.HttpClient
import app.net.api.callback.ResponseCallback
import app.ui.ext.makeGone
import app.ui.ext.makeVisible
import app.ui.ext.click
import app.base.util.ToastUtil

import java.util.HashMap

@Route(path = "/mine/activity/modify_name")
class ModifyNameActivity : BaseActivity<BaseViewModel>() {
    override fun getLayoutId(): Int = R.layout.mine_activity_modify_name

    /**
     * Set only in the logged-in branch of initView, and every use of it is wired inside that
     * branch.
     */
    lateinit var tv_right: TextView

    @SuppressLint("ResourceAsColor")
    override fun initView() {
        val user = UserManager.getUser()
        // Without a logged-in user nothing below is wired up and the activity finishes.
        if (user != null && user.is_login) {
            setStatusBar(
                -1,
                true
            )
            findViewById<View>(R.id.include).findViewById<TextView>(R.id.tv_title).text = "修改昵称"
            tv_right = findViewById<View>(R.id.include).findViewById<TextView>(R.id.tv_right)
            // The save action starts grey and turns to base_20D9A6 only once afterTextChanged sees
            // text.
            tv_right.setTextColor(resources.getColor(R.color.base_999))
            // Clearing through the delete icon empties the field and sets the save action back to
            // grey.
            findViewById<ImageView>(R.id.iv_delete).click(block = {
                findViewById<EditText>(R.id.et_name).text.clear()
                tv_right.setTextColor(resources.getColor(R.color.base_999))
            })
            tv_right.makeVisible()
            tv_right.text = "保存"
            tv_right.click(block = {
                submitNickname()
            })
            findViewById<EditText>(R.id.et_name).setText(user.nickname)
            val len = user.nickname?.length
            // Puts the cursor after the last character, so a nickname "abc" gives setSelection(3);
            // a null or empty nickname skips this.
            if (len != null && len != 0) {
                findViewById<EditText>(R.id.et_name).setSelection(len)
            }
            findViewById<EditText>(R.id.et_name)
                .addTextChangedListener(object : TextWatcher {
                    // beforeTextChanged and onTextChanged are left empty because TextWatcher
                    // requires them; all the work is in afterTextChanged.
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {

                    }

                    override fun afterTextChanged(s: Editable?) {
                        if (s != null) {
                            // The delete icon shows while there is text and hides when the field
                            // is empty; the save color is changed only in the non-empty case.
                            if (s.isNotEmpty()) {
                                findViewById<ImageView>(R.id.iv_delete).makeVisible()
                                tv_right.setTextColor(resources.getColor(R.color.base_20D9A6))
                            } else {
                                findViewById<ImageView>(R.id.iv_delete).makeGone()
                            }
                        }
                    }
                })
        } else {
            finish()
        }
    }

    private fun submitNickname() {
        val nickname = findViewById<EditText>(R.id.et_name).text.toString()
        // Only a fully empty string is rejected, so a name of just spaces, such as " ", is still
        // sent.
        if (nickname.isEmpty()) {
            ToastUtil.show(this@ModifyNameActivity, "昵称不能为空")
        } else {
            val params: HashMap<String, String> = HashMap()
            params["nickname"] = nickname
            HttpClient.request(ApiUrls.setNicknameUrl, params, object : ResponseCallback<Any>(this@ModifyNameActivity) {
                override fun onSuccess(response: Response<Any>) {
                    // The local copy is updated before the event is posted, so a screen reading
                    // UserManager after the event sees the new name.
                    UserManager.setNickname(nickname)
                    /**这里发送这个事件用于通知PersonInfoActivity*/
                    LiveEventBus.get<String>("update_user_nickname").post(nickname)
                    ToastUtil.show(this@ModifyNameActivity, "修改成功")
                    // Finishing returns to the previous screen only after the update and the
                    // event.
                    finish()
                }

                override fun onFailure(exception: ServerException) {}
            })
        }
    }
}
