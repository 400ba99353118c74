/*
 * show packs the claim reply and a reward type into the fragment's arguments. onCreateDialog reads
 * the reply back and builds the popup through rewardDialog, which NewCoinRewardDialog also uses.
 * The message joins prefix, amount and suffix, e.g. "Got ", 50 and " coins" give "Got 50 coins".
 */
package com.jm.reward

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.adv.AdvApi
import app.user.AdvCacheStore
import com.jm.shuabu.home.R
import com.jm.shuabu.home.entity.CoinRewardResponse

/** Shows the coins a claim brought: prefix, amount and suffix, with the reply's button or ad button text. */
class CoinRewardDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This must be the CoinRewardResponse that show stored; anything else fails the cast.
        val data = requireArguments().getSerializable("data") as CoinRewardResponse
        val dialog = rewardDialog(this, "${data.msg_prefix}${data.amount}${data.msg_suffix}",
            if (data.is_ad == 1) data.ad_button_text else data.button_text, data.cancel_txt)
        // With is_ad 1 the button plays the reply's video; its finish claims the extra coins.
        if (data.is_ad == 1) {
            // The listener is swapped only after show, once the dialog's window holds the inflated
            // view. It replaces the close-only listener that rewardDialog set.
            dialog.setOnShowListener {
                dialog.findViewById<TextView>(R.id.tv_reward_button).setOnClickListener {
                    dismissAllowingStateLoss()
                    // The reply is cached before the ad loads, so whatever handles the finished
                    // video can read it.
                    AdvCacheStore.put("coin_reward_data", data)
                    AdvApi.loadAd(data.ad_scene)
                }
            }
        }
        return dialog
    }

    companion object {
        @JvmStatic
        fun show(manager: FragmentManager, data: CoinRewardResponse, rewardType: Int): CoinRewardDialog =
            CoinRewardDialog().apply {
                arguments = bundleOf("data" to data, "reward_type" to rewardType)
                show(manager, "coin_reward_dialog")
            }

        /** The reward layout with msg, a button that closes it and an optional cancel text. */
        internal fun rewardDialog(fragment: DialogFragment, msg: String, button: String, cancel: String): Dialog {
            val view = View.inflate(fragment.requireContext(), R.layout.dialog_coin_reward, null)
            view.findViewById<TextView>(R.id.tv_reward_msg).text = msg
            view.findViewById<TextView>(R.id.tv_reward_button).apply {
                // An empty text keeps the layout's own button text.
                if (button.isNotEmpty()) text = button
                setOnClickListener { fragment.dismissAllowingStateLoss() }
            }
            view.findViewById<TextView>(R.id.tv_reward_cancel).apply {
                text = cancel
                // An empty cancel text hides the cancel view.
                visibility = if (cancel.isEmpty()) View.GONE else View.VISIBLE
                setOnClickListener { fragment.dismissAllowingStateLoss() }
            }
            return AlertDialog.Builder(fragment.requireContext()).setView(view).create()
        }
    }
}
