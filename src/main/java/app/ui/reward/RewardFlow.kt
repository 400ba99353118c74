package app.ui.reward

import android.app.Dialog
import android.content.Context
import android.widget.Button
import androidx.fragment.app.Fragment
import app.adv.AdvApi
import com.jm.shuabu.R

/**
 * The lucky-coin reward dialog of the task tab: its button plays the reward video of the
 * random-reward scene.
 */
class RewardFlow(context: Context) : Dialog(context) {

    fun init() {
        setContentView(R.layout.dialog_reward_flow)
        findViewById<Button>(R.id.btn_reward_video).setOnClickListener {
            AdvApi.loadAd(AdvApi.randomReward)
            dismiss()
        }
    }

    /** Holds nothing beyond the dialog, which the window releases when dismissed. */
    fun release() = Unit

    companion object {
        fun get(fragment: Fragment) = RewardFlow(fragment.requireContext())
    }
}
