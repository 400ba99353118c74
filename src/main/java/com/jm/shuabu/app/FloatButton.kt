/*
 * A floating button view that inflates its own layout, optionally loads a remote icon and places
 * itself on top of an activity's decor view. attachToActivity must run before removeButton,
 * because it stores the decor view that removeButton searches. Both methods find the button
 * through the R.id.floating_button id that is assigned during attach. getCachedView memoizes child
 * lookups by resource id.
 */
package com.jm.shuabu.app

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.jm.shuabu.R
import app.boot.AppInit
import app.ui.ext.isNotEmpty
import app.ui.ext.load
import com.shuabu.tool.LogUtil
import com.shuabu.util.ScreenUtil

/**
 * 浮动按钮
 */
class FloatButton(
    context: Context = AppInit.context,
    iconUrl: String,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    /**
     * Set by attachToActivity and null until then, so removeButton does nothing on a button that
     * was never attached.
     */
    private var decorView: FrameLayout? = null
    private var viewCache: HashMap<Int, View?>? = null

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.float_button, this)
        iconUrl.isNotEmpty {
            val iconView = getCachedView(R.id.icon) as ImageView
            iconView.load(iconUrl)
        }
    }

    /**
     * Pins the first child to the top-left corner at its measured size; the other children and the
     * given bounds are not used for placement.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val view = getChildAt(0)

        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 测量子控件
        measureChildren(widthMeasureSpec, heightMeasureSpec)

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun attachToActivity(activity: Activity, onClick: View.OnClickListener) {
        val window = activity.window
        decorView = window.decorView as FrameLayout
        decorView?.let {
            // 同一个页面只添加一次
            if (it.findViewById<View>(R.id.floating_button) == null) {
                decorView!!.post {
                    // Runs on the decor view's message queue; y puts the button at 80% of the
                    // screen height, e.g. 1600 px on a 2000 px screen.
                    x = 0f
                    y = ScreenUtil.getScreenHeight() * 0.8f
                    // The duplicate check above and removeButton both look for this id.
                    id = R.id.floating_button
                    val layoutParams =
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    decorView!!.addView(this, layoutParams)
                    setOnClickListener(onClick)
                    LogUtil.log("floatButton", "添加返回按钮!")
                }
            } else {
                LogUtil.log("floatButton", "已经添加过浮动按钮了")
            }
        }
    }

    fun removeButton() {
        decorView?.let {
            // Removes whatever view carries the floating-button id in that decor view, which is
            // not necessarily this instance.
            val floatButton = it.findViewById<View>(R.id.floating_button)
            if (floatButton != null) {
                LogUtil.log("floatButton", "移除浮动按钮!")
                decorView?.removeView(floatButton)
            }
        }
    }

    // 按 id 缓存子控件的查找结果
    fun getCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A miss, including a stored null, falls through to findViewById, so a child that was not
        // found is searched for again on each call.
        var view = viewCache!![resId]
        if (view == null) {
            view = findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }

}
