package com.jm.shuabu.api.entity

/**
 * One ad answer for a scene. ad_type: -1 none, 0 Pangle, 2 self video, 3 GDT, 4 self picture;
 * ad_info holds the type's own JSON. time is when it was cached, in seconds.
 */
class AdInfo {
    var ad_type: Int = -1
    var ad_scene: String = ""
    var ad_info: String? = null
    var video_id: String = ""
    var pic_id: String = ""
    var source_type: String = ""
    var time: Long = 0
}
