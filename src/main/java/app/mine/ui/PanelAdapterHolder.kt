/*
 * Supplies the list adapter for the personal centre panel. Each item row shows the panel text and
 * icon. A tap records a click under the panel text and then navigates to the panel URL, wrapped by
 * needLogin.
 */
package app.mine.ui

import android.widget.ImageView
import android.widget.TextView
import app.adapter.AdapterFactory
import app.adapter.DslAdapter
import app.router.RouterDispatcher
import app.router.needLogin
import app.ui.ext.load
import app.ui.ext.click
import app.user.ExposureTracker
import com.jm.shuabu.mine.R
import com.shuabu.entity.UserDomain

/**
 * 个人中心面板列表适配器
 * 
 */
class PanelAdapterHolder {

    /**
     * PanelBinder sets the row layout and the item bind function when the adapter is created.
     */
    private val adapter = AdapterFactory.create(PanelBinder)

    fun getAdapter() = adapter

    /**
     * Gives the row layout resource to the adapter as a function object.
     */
    object MineListLayout : () -> Int {
        override fun invoke(): Int {
            return R.layout.mine_mine_list_layout
        }

    }

    /**
     * Binding is repeated for each row, so the click listener is set again whenever a row is
     * reused.
     */
    object PanelItemBinder {
        fun bindItem(
            position: Int,
            holder: DslAdapter.ViewHolder,
            item: UserDomain.Panel
        ) {
            val view = holder.itemView
            val textView = view.findViewById<TextView>(R.id.tv_name)
            textView.text = item.txt

            val img = view.findViewById<ImageView>(R.id.image)
            img.load(item.icon)
            view.click {
                ExposureTracker.trackClick(
                    "个人中心",
                    item.txt
                )
                // Panel URLs always pass through needLogin before reaching the router.
                RouterDispatcher.instance.navigate(item.url.needLogin(), false)
            }
        }

    }

    /**
     * Registers the layout first and then the bind function on the adapter it is given.
     */
    object PanelBinder : (DslAdapter<UserDomain.Panel>) -> Unit {
        override fun invoke(adapter: DslAdapter<UserDomain.Panel>) {
            adapter.layout(MineListLayout)
            adapter.bind(PanelItemBinder::bindItem)
        }
    }
}
