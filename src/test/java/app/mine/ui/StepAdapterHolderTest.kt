/*
 * Puts a StepAdapterHolder's adapter into a real RecyclerView and checks a bound row. The row is a
 * MultiGroupHistogramView whose bar takes its label and value from the StepDomain and its target
 * from the stored user. A tap reaches the holder's callback with the day and its position.
 */
package app.mine.ui

import android.app.Application
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.user.UserManager
import com.jm.shuabu.mine.MultiGroupHistogramView
import com.jm.shuabu.mine.entity.StepDomain
import com.shuabu.tool.PrefsManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StepAdapterHolderTest {

    @Test
    fun rowShowsItsDayAndStepsAgainstTheTargetAndPassesTaps() {
        val app: Application = RuntimeEnvironment.getApplication()
        UserManager.clearUser()
        // The 8000 target is read from the stored user JSON, with the in-memory user cleared
        // first.
        PrefsManager.get(app).putString("MINE_USER_DOMAIN", """{"step_target":8000}""")
        val taps = mutableListOf<Pair<String, Int>>()
        val holder = StepAdapterHolder { day, position -> taps += day.date to position }
        val list = RecyclerView(app).apply { layoutManager = LinearLayoutManager(app); adapter = holder.adapter }
        holder.adapter.setData(listOf("20240315" to 4000, "20240316" to 9000).map { (date, steps) ->
            StepDomain().apply { this.date = date; walk_steps = steps }
        })
        // Measuring and laying out makes the list create and bind holders. Without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)

        val row = list.findViewHolderForAdapterPosition(1)!!.itemView as MultiGroupHistogramView
        val bar = row.data!!
        // The label keeps the month and day of the yyyyMMdd date. The 9000 steps stay as they are
        // even though they exceed the target.
        assertEquals(listOf("03/16", 9000, 8000), listOf(bar.label, bar.value, bar.target))
        row.performClick()
        assertEquals(listOf("20240316" to 1), taps)
    }
}
