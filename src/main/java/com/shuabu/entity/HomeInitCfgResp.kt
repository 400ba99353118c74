/*
 * Server settings the app reads at start: flags, ad order and timing, step figures, and nested
 * objects describing a floating button, a floating entry and a menu task. Every field starts as
 * false, 0 or null until the reply fills it.
 */
package com.shuabu.entity

import com.shuabu.network.http.BaseRsp

/**
 * The app's init config (home/get_init_cfg).
 */
class HomeInitCfgResp : BaseRsp() {
    var alpha: Boolean = false
    var ad_type: Int = 0
    /** Seconds an ad id stays cached; -1 stops ad id requests. */
    var ad_id_time: Int = 0
    var ad_id_min_time: Int = 0
    /**
     * Null, not empty, when the reply carries no ad order.
     */
    var ad_order: List<Int>? = null
    var report_steps_rate: Int? = null
    var is_show_ciw: Int = 0
    var init_steps: Int = 0
    var spacing_import_sbao_video: Int = 0
    var first_import_sbao_video: Int = 0
    var step_exchange_step: Int = 0
    var show_lottery_popup_url: String? = null
    val float_button: FloatButton? = null
    val float_index: FloatIndex? = null
    var menu: Menu? = null

    class FloatButton(val task: FloatTask)

    class FloatTask(val show: Int, val ssp: String, val spot_id: String)

    class FloatIndex(val zhuanzhuan: SelfTask)

    class SelfTask(val show: Int, val img: String, val url: String)

    class Menu(val task: MenuTask?)

    class MenuTask(val name: String, val url: String)
}
