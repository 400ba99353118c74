/*
 * Shows a RecyclerView of days fed by StepListViewModel.steps. A tap on a day asks the view model
 * for that date's exercise. The answer arrives in exercise and fills a single text line.
 */
package com.jm.shuabu.mine.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.jm.shuabu.mine.R
import com.jm.shuabu.mine.viewmodel.StepListViewModel
import com.shuabu.ui.BaseActivity

import app.mine.ui.StepAdapterHolder

/** The last seven days' steps; a tap on a day shows its distance, calories and time. */
@Route(path = "/mine/activity/step_list")
class StepListActivity : BaseActivity<StepListViewModel>() {
    override fun getLayoutId(): Int = R.layout.mine_activity_step_list

    override fun createViewModel(): StepListViewModel? {
        return obtainViewModel(StepListViewModel::class.java)
    }

    override fun initView() {
        setStatusBar(-1, true)
        findViewById<View>(R.id.include).findViewById<TextView>(R.id.tv_title).text = "我的步数"
        // The tapped day's yyyyMMdd date is the request parameter, and the second argument is
        // ignored.
        val holder = StepAdapterHolder { day, _ -> viewModel?.loadExercise(day.date) }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = holder.adapter
        // The list is replaced as a whole each time the server answers.
        viewModel?.steps?.observe(this) { holder.adapter.setData(it) }
        viewModel?.exercise?.observe(this) {
            // Shows the latest answer; if unit is null, the distance has no suffix.
            findViewById<TextView>(R.id.tv_exercise).text =
                "距离${it.distance}${it.unit.orEmpty()}  消耗${it.calorie}千卡  用时${it.duration}分钟"
        }
    }
}
