// Stand-in for the ad pages that ad jumps open (reward videos, self ad, Shuabao ad): a plain page that shows the scene and posts "video_adv_finish" with it when closed.
package com.jm.adver

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.jeremyliao.liveeventbus.LiveEventBus

open class AdPageActivity : Activity() {
    private val scene: String get() = intent.getStringExtra("ad_scene") ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = LinearLayout(this)
        page.orientation = LinearLayout.VERTICAL
        page.addView(TextView(this).apply { text = "Ad: $scene" })
        page.addView(Button(this).apply { text = "Close"; setOnClickListener { finish() } })
        setContentView(page)
    }

    override fun finish() {
        LiveEventBus.get<String>("video_adv_finish").post(scene)
        super.finish()
    }
}

@Route(path = "/adver/reward/adver")
class CsjRewardAdPage : AdPageActivity()

@Route(path = "/adver/gdt_reward/adver")
class GdtRewardAdPage : AdPageActivity()

@Route(path = "/jalvenor/adv")
class JalveNorAdPage : AdPageActivity()

@Route(path = "/shuabao/adv")
class ShuabaoAdPage : AdPageActivity()
