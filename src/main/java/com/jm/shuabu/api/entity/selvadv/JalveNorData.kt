/*
 * Holds one self-run ad as mutable fields with defaults, so an ad_info JSON can be mapped onto it
 * key by key. request_id and material_content start non-null and the other fields start null. The
 * nested MaterialContent carries what the ad shows and the target_url a tap leads to.
 */
package com.jm.shuabu.api.entity.selvadv

/**
 * A self-run ad (ad_info of ad types 2 and 4) and the fields its statistics report.
 */
class JalveNorData {
    var request_id: String = ""
    var reward_source: String? = null
    var plan_id: String? = null
    var seller_id: String? = null
    var put_source: String? = null
    var put_platform_id: String? = null
    var put_ad_type_id: String? = null
    var material_type: String? = null
    var material_id: String? = null
    var balance_type: String? = null
    var ad_activity_type: String? = null
    var two_cost_expend: String? = null
    var two_cost: String? = null
    var material_content: MaterialContent = MaterialContent()

    class MaterialContent {
        var name: String? = null
        var desc: String? = null
        var type: String? = null
        var logo: String? = null
        var cover_img: String? = null
        var video_url: String? = null
        var show_id: String? = null
        var target_url: String = ""
        var bottom_button_text: String? = null
    }
}
