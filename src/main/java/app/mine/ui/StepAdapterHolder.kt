/*
 * Builds a list adapter for daily step records. Each row feeds a histogram view with a short date
 * label, the day's walked steps and the current user's step target. Taps are passed to the
 * constructor callback.
 */
package app.mine.ui

import app.adapter.AdapterFactory
import app.ui.ext.click
import app.user.UserManager
import com.jm.shuabu.mine.MultiGroupHistogramView
import com.jm.shuabu.mine.R
import com.jm.shuabu.mine.entity.HistogramData
import com.jm.shuabu.mine.entity.StepDomain

/**
 * 步数列表展示适配器
 * 
 */
class StepAdapterHolder(callback: (data: StepDomain, adapterPos: Int) -> Unit) {

    object StepLayoutProvider : () -> Int {
        override fun invoke(): Int {
            return R.layout.mine_step_list_layout
        }

    }

    val adapter = AdapterFactory.create<StepDomain> {
        layout(StepLayoutProvider)

        bind {
            _, holder, item ->
            holder.itemView.click {
                // The position is read when the tap happens, not when the row is bound, so it
                // follows later moves of the row.
                callback(item, holder.adapterPosition)
            }
            val histogramView = holder.getView(R.id.histogramView) as MultiGroupHistogramView
            // When no user is loaded, the target passed to the histogram is 0.
            val stepTarget = UserManager.getUser()?.step_target ?: 0
            var dateDes = item.date
            // 去掉年份，再把月日格式化为 MM/dd
            if (dateDes.length > 4) {
                dateDes = dateDes.substring(4)
            }
            if (dateDes.length > 2) {
                dateDes = dateDes.substring(0, 2) + "/" + dateDes.substring(2)
            }
            histogramView.setDataList(HistogramData(dateDes, item.walk_steps, stepTarget))
        }
    }

}
