/*
 * Lets fragment code reach the views of mine_fragment_mine as properties; each read calls find,
 * which looks the id up in requireView(). Reading one before the view exists or after it is
 * destroyed throws, since requireView does, and each read repeats the lookup.
 */
package kotlinx.android.synthetic.main.mine_fragment_mine

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jm.shuabu.mine.R
import com.wall_e.multiStatusLayout.MultiStatusConstraintLayout

// The views of mine_fragment_mine, each looked up by its id in the fragment's view.

private fun <T : View> Fragment.find(id: Int): T = requireView().findViewById(id)

/**
 * Same id name as the placeholder BaseFragment.initStatusBarHeight resizes.
 */
val Fragment.status_bar_view: View get() = find(R.id.status_bar_view)
/**
 * Of the type BaseFragment.setStatusLayout takes, so the page can pass it there.
 */
val Fragment.statusLayout: MultiStatusConstraintLayout get() = find(R.id.statusLayout)
val Fragment.swipe_refresh: SwipeRefreshLayout get() = find(R.id.swipe_refresh)
val Fragment.recyclerView: RecyclerView get() = find(R.id.recyclerView)
val Fragment.iv_setting: ImageView get() = find(R.id.iv_setting)
val Fragment.iv_head: ImageView get() = find(R.id.iv_head)
val Fragment.iv_edit: ImageView get() = find(R.id.iv_edit)
val Fragment.tv_name: TextView get() = find(R.id.tv_name)
val Fragment.visitor_login: TextView get() = find(R.id.visitor_login)
val Fragment.tv_phone_num: TextView get() = find(R.id.tv_phone_num)
val Fragment.tv_nickName: TextView get() = find(R.id.tv_nickName)
val Fragment.tv_copy: TextView get() = find(R.id.tv_copy)
val Fragment.ll_coin: View get() = find(R.id.ll_coin)
val Fragment.tv_gold_coin: TextView get() = find(R.id.tv_gold_coin)
val Fragment.ct_money: View get() = find(R.id.ct_money)
val Fragment.tv_money: TextView get() = find(R.id.tv_money)
val Fragment.tv_money_unit: TextView get() = find(R.id.tv_money_unit)
val Fragment.tv_money_draw: TextView get() = find(R.id.tv_money_draw)
val Fragment.mine_share_banner: ImageView get() = find(R.id.mine_share_banner)
/**
 * Typed ViewGroup, so a caller can add child views into it.
 */
val Fragment.layout_mine_text_pic_adv: ViewGroup get() = find(R.id.layout_mine_text_pic_adv)
