// The views of home_layout_bottom, as the synthetic-view import names them: each looks its view up by id.
package kotlinx.android.synthetic.main.home_layout_bottom.view

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.jm.shuabu.home.R
import com.shuabu.widgets.round.widget.RoundImageView

/**
 * Each property calls findViewById on every read, so it costs a lookup each time; the declared
 * type must match the view that the id has in the layout.
 */
val View.rl_hot: View get() = findViewById(R.id.rl_hot)
val View.tv_hot_tip: TextView get() = findViewById(R.id.tv_hot_tip)
/**
 * Typed FrameLayout, so a caller can add child views into it.
 */
val View.layout_home_text_pic_adv: FrameLayout get() = findViewById(R.id.layout_home_text_pic_adv)
/**
 * The three activity slots share one pattern: a container, a RoundImageView, a title and an action
 * text, suffixed one, two and three.
 */
val View.cl_activity_one: View get() = findViewById(R.id.cl_activity_one)
val View.iv_activity_one: RoundImageView get() = findViewById(R.id.iv_activity_one)
val View.tv_activity_one: TextView get() = findViewById(R.id.tv_activity_one)
val View.tv_action_one: TextView get() = findViewById(R.id.tv_action_one)
val View.cl_activity_two: View get() = findViewById(R.id.cl_activity_two)
val View.iv_activity_two: RoundImageView get() = findViewById(R.id.iv_activity_two)
val View.tv_activity_two: TextView get() = findViewById(R.id.tv_activity_two)
val View.tv_action_two: TextView get() = findViewById(R.id.tv_action_two)
val View.cl_activity_three: View get() = findViewById(R.id.cl_activity_three)
val View.iv_activity_three: RoundImageView get() = findViewById(R.id.iv_activity_three)
val View.tv_activity_three: TextView get() = findViewById(R.id.tv_activity_three)
val View.tv_action_three: TextView get() = findViewById(R.id.tv_action_three)
/**
 * Only slots two and three have a timer text.
 */
val View.tv_activity_timer_two: TextView get() = findViewById(R.id.tv_activity_timer_two)
val View.tv_activity_timer_three: TextView get() = findViewById(R.id.tv_activity_timer_three)
