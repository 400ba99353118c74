/*
 * Binds two checkboxes to flags in the "shuabu_info" preferences, and binds a three-button radio
 * group to ApiUrls' host type. Each change is written at once; nothing here applies it to the
 * running app.
 */
package com.jm.shuabu.app

import android.widget.CheckBox
import android.widget.RadioGroup
import app.net.api.ApiUrls
import com.alibaba.android.arouter.facade.annotation.Route
import com.jm.shuabu.R
import com.shuabu.tool.SimplePref
import com.shuabu.ui.BaseActivity
import com.shuabu.ui.BaseViewModel

/** Developer settings: debug mode and the server hosts (both apply from the next start), quick timers. */
@Route(path = "/app/activity/develop")
class DevelopActivity : BaseActivity<BaseViewModel>() {

    override fun getLayoutId(): Int = R.layout.activity_develop

    override fun initView() {
        val pref = SimplePref(this, "shuabu_info")
        val debug = findViewById<CheckBox>(R.id.dev_debug)
        debug.isChecked = pref.get("is_open_debug", false)
        debug.setOnCheckedChangeListener { _, on -> pref.put("is_open_debug", on) }
        val quick = findViewById<CheckBox>(R.id.dev_quick_time)
        quick.isChecked = pref.get("IS_QUICKLY_TIME", false)
        quick.setOnCheckedChangeListener { _, on -> pref.put("IS_QUICKLY_TIME", on) }
        val hosts = intArrayOf(R.id.dev_host_0, R.id.dev_host_1, R.id.dev_host_2)
        val group = findViewById<RadioGroup>(R.id.dev_host)
        // The stored host type is used as an index into hosts, so it must be 0, 1 or 2.
        group.check(hosts[ApiUrls.getHttpHostType()])
        // indexOf maps the checked button back to its type; for example, dev_host_2 saves 2.
        group.setOnCheckedChangeListener { _, id -> ApiUrls.setHttpHostType(hosts.indexOf(id)) }
    }
}
