package app.ad

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.net.api.ApiUrls
import app.net.api.HttpClient
import app.net.api.callback.ResponseCallback
import app.router.RouterDispatcher
import app.ui.ext.click
import app.ui.ext.load
import app.user.ExposureTracker
import com.shuabu.network.http.Response

/**
 * The share banners of the logged-in config; the mine tab shows ex_user_center_banner.
 */
object ShareBannerHelper {

    class Banner {
        var img: String = ""
        var url: String = ""
    }

    class BannerData {
        var ex_user_center_banner: Banner? = null
    }

    private val bannerData = MutableLiveData<BannerData>()

    fun getBannerData(): LiveData<BannerData> = bannerData

    /** Asks the server again; a failure keeps the last banners. */
    fun refresh() {
        HttpClient.get(ApiUrls.getLoggedInCfgUrl(), object : ResponseCallback<BannerData>() {
            override fun onSuccess(response: Response<BannerData>) {
                response.data?.let { bannerData.value = it }
            }
        })
    }

    /** Shows the banner, whose tap reports the place type and opens its url; no banner hides the view. */
    fun bindBanner(type: String, view: ImageView, banner: Banner?) {
        if (banner == null || banner.img.isEmpty()) {
            view.visibility = View.GONE
            return
        }
        view.visibility = View.VISIBLE
        view.load(banner.img)
        view.click {
            ExposureTracker.trackClick("分享banner", type)
            RouterDispatcher.instance.navigate(banner.url, false)
        }
    }
}
