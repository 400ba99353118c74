/*
 * Loads one Pangle feed ad for a code id and shows it as a description plus an image in the
 * caller's container, replacing what the container held. loadFeedAd sets the shared context and
 * requests the ad. On success it inflates a layout, fills a FeedHolder and calls bindViewAd, which
 * sets the text and registers the whole view for click and exposure tracking. A load error hides
 * the container.
 */
package ads.loader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.jm.shuabulib.R;

import com.common.ad.sdk.pangle.setup.AdInitializer;
import app.boot.AppInit;
import com.shuabu.tool.LogUtil;
import app.user.ExposureTracker;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class FeedAdLoader {

    public static volatile FeedAdLoader instance;

    public FeedAdLoader() {
    }

    public static FeedAdLoader getInstance() {
        if (instance == null) {
            synchronized (FeedAdLoader.class) {
                if (instance == null) {
                    instance = new FeedAdLoader();
                }
            }
        }
        return instance;
    }

    private WeakHashMap<ViewGroup, FeedHolder> mFeedHolderCache = new WeakHashMap<>();
    public Context context;

    /**
     * Requests one ad with deep links allowed and a 640x320 accepted image size; posId only labels
     * tracking events and the debug toast.
     */
    public void loadFeedAd(final String codeId, final String posId, final ViewGroup container) {
        context = AppInit.getContext();

        LogUtil.d("csj", "加载广告:" + codeId);
        TTAdNative mTTAdNative = AdInitializer.getInstance().createAdNative(context);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1)
                .build();

        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.d("csj", "onError : " + code + " : " + message);
                if (AppInit.INSTANCE.isDebugOpen()) {
                    Toast.makeText(context, posId + " 穿山甲图文广告加载错误:" + code + " : " + message + " : " + codeId, Toast.LENGTH_SHORT).show();
                }
                container.setVisibility(View.GONE);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                LogUtil.i("csj", "onFeedAdLoad");
                // A null or empty result returns without touching the container, so it keeps its
                // previous content and visibility.
                if (ads == null || ads.isEmpty()) {
                    return;
                }
                final TTFeedAd ad = ads.get(0);
                if (ad == null) {
                    return;
                }

                // Only the description and image views are looked up, so this layout needs just
                // those two ids.
                View mFeedContainer = LayoutInflater.from(context).inflate(R.layout.adv_dialog_view_style, null);

                final FeedHolder mFeedHolder = new FeedHolder();
                mFeedHolder.descView = mFeedContainer.findViewById(R.id.tv_listitem_ad_desc);
                mFeedHolder.imageView = mFeedContainer.findViewById(R.id.iv_listitem_image);

                // Old children are removed first, so repeated loads replace the ad rather than add
                // another.
                container.removeAllViews();
                container.addView(mFeedContainer);
                container.setVisibility(View.VISIBLE);
                bindViewAd(mFeedContainer, posId, mFeedHolder, ad);

                // Only the first image is shown, and only if the SDK marks it valid; otherwise the
                // image view keeps what the layout gives it.
                if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
                    TTImage image = ad.getImageList().get(0);
                    if (image != null && image.isValid()) {
                        LogUtil.i("csj", "imgUrl : " + image.getImageUrl());
                        Glide.with(context).load(image.getImageUrl()).into(mFeedHolder.imageView);
                    }
                }
            }
        });
    }

    /**
     * The whole inflated view goes into both the click list and the creative list, so a tap
     * anywhere on it counts as a creative action. Clicks and creative clicks are both reported to
     * ExposureTracker under posId, and a show is reported as an exposure.
     */
    public final void bindViewAd(View convertView, final String posId, FeedHolder mFeedHolder, TTFeedAd ad) {
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(convertView);
        List<View> creativeViewList = new ArrayList<>();

        // 需要设置点击事件的view,不包含dislike以及下载状态展示的view
        creativeViewList.add(convertView);
        mFeedHolder.descView.setText(ad.getDescription());
        LogUtil.v("adv", "csj pic Description:" + ad.getDescription());


        ad.registerViewForInteraction((ViewGroup) convertView, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                ExposureTracker.trackClick("广告", posId, "");
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                ExposureTracker.trackClick("广告", posId, "");
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                ExposureTracker.trackExposure("广告", posId, "");
            }
        });
    }

    //ViewHolder 封装类
    public static class FeedHolder {
        public TextView descView;
        public ImageView imageView;
    }
}
