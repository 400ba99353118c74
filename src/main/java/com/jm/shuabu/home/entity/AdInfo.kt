/*
 * Serializable pair of ad position ids, both defaulting to empty strings.
 */
package com.jm.shuabu.home.entity

import java.io.Serializable

class AdInfo : Serializable {
    var img_position_id: String = ""
    var video_position_id: String = ""
}
