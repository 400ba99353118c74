/*
 * Holds a nullable center banner and a nullable list, both HomeActEntity.
 */
package com.jm.shuabu.home.entity

import com.shuabu.network.http.BaseRsp
import java.util.ArrayList

class HomeActResponse : BaseRsp() {
    var home_center_banner: HomeActEntity? = null
    var activity: ArrayList<HomeActEntity>? = null
}
