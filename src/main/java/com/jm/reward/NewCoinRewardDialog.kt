/*
 * show finds the current activity through AppRuntime and adds the dialog to that activity's
 * fragment manager. onCreateDialog reads the config back and builds the shared reward layout.
 */
package com.jm.reward

import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.adv.AdvApi
import com.jm.common.core.app.runtime.AppRuntime
import com.jm.shuabu.home.R

/**
 * A reward pop over the current activity. With an ad_scene its button plays that scene's video;
 * the finished video is what claims the reward.
 */
class NewCoinRewardDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val config = requireArguments().getSerializable("config") as CoinRewardConfig
        // Only enable_close 1 lets back or an outside tap close the dialog; with any other value
        // only the buttons do.
        isCancelable = config.enable_close == 1
        val dialog = CoinRewardDialog.rewardDialog(this, config.msg, config.button_text, config.cancel_text)
        // With an empty ad_scene, the button keeps rewardDialog's close-only listener.
        if (config.ad_scene.isNotEmpty()) {
            dialog.setOnShowListener {
                dialog.findViewById<TextView>(R.id.tv_reward_button).setOnClickListener {
                    dismissAllowingStateLoss()
                    AdvApi.loadAd(config.ad_scene)
                }
            }
        }
        return dialog
    }

    companion object {
        @JvmStatic
        fun show(config: CoinRewardConfig) {
            // When no FragmentActivity is attached, the application context comes back and nothing
            // is shown.
            val activity = AppRuntime.getInstance().getContext() as? FragmentActivity ?: return
            NewCoinRewardDialog().apply { arguments = bundleOf("config" to config) }
                .show(activity.supportFragmentManager, "new_coin_reward_dialog")
        }
    }
}
