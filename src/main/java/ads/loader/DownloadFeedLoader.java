/*
 * Loads a single Pangle feed ad for a code id, inflates a picture-ad layout into the caller's
 * container, and wires the ad's views, texts and tracking callbacks. loadFeedAd requests the ad.
 * On success it builds a FeedItemHolder, swaps the container's children and calls bindViewAd,
 * which for download-type ads goes on to bindDownloadListener and bindDownloadButtons. The context
 * field set by loadFeedAd is read by all later steps, including Glide loads and toasts, so
 * loadFeedAd must run before the bind methods. downloadListeners records which listener currently
 * owns each holder, so older listeners ignore download callbacks.
 */
package ads.loader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DownloadStatusController;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.jm.shuabulib.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.common.ad.sdk.pangle.setup.AdInitializer;
import app.boot.AppInit;
import com.shuabu.tool.LogUtil;
import app.core.log.ErrorReporter;
import app.user.ExposureTracker;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.lang.ref.WeakReference;

public class DownloadFeedLoader {

    /**
     * Process-wide singleton, declared volatile so the double-checked creation in getInstance
     * hands other threads a fully built object.
     */
    public static volatile DownloadFeedLoader instance;

    public DownloadFeedLoader() {

    }

    public static DownloadFeedLoader getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (DownloadFeedLoader.class) {
                if (instance == null) {
                    instance = new DownloadFeedLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Application context from AppInit, overwritten on every loadFeedAd call and read by
     * bindViewAd, bindDownloadButtons and the Glide loads.
     */
    public Context context;

    /**
     * Keeps the views of one inflated ad layout so the bind methods can reach them; stopButton is
     * null-checked before each use, while the other views are used without checks, so the layout
     * must supply them.
     */
    public static class FeedItemHolder {
        public TextView titleView;
        public TextView descView;
        public ImageView imageView;
        public TextView sourceView;
        public TextView creativeView;
        public ImageView iconView;
        public ImageView dislikeView;
        public Button stopButton;
        public Button removeButton;
    }

    /**
     * Requests one ad for codeId with deep links allowed and a 640x320 accepted image size; posId
     * is only used for tracking and debug messages, and the container is hidden on failure or
     * filled on success.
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
                // Hiding the container keeps an empty ad slot from taking space when nothing
                // loaded; the toast above appears only when AppInit reports debug mode.
                container.setVisibility(View.GONE);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                LogUtil.i("csj", "onFeedAdLoad");
                // A null or empty result returns without hiding or changing the container, and
                // only the first ad is used since the slot asked for one.
                if (ads == null || ads.isEmpty()) {
                    return;
                }
                // Rendering errors are caught, so a bad view lookup or ad object shows a toast and
                // goes to ErrorReporter instead of escaping the SDK callback.
                try {
                    final TTFeedAd ad = ads.get(0);
                    if (ad == null) {
                        return;
                    }

                    View mFeedContainer = LayoutInflater.from(context).inflate(R.layout.layout_csj_pic_adv, null);

                    final FeedItemHolder mFeedHolder = new FeedItemHolder();
                    mFeedHolder.titleView = mFeedContainer.findViewById(R.id.tv_listitem_ad_title);
                    mFeedHolder.descView = mFeedContainer.findViewById(R.id.tv_listitem_ad_desc);
                    mFeedHolder.sourceView = mFeedContainer.findViewById(R.id.tv_listitem_ad_source);
                    mFeedHolder.imageView = mFeedContainer.findViewById(R.id.iv_listitem_image);
                    mFeedHolder.iconView = mFeedContainer.findViewById(R.id.iv_listitem_icon);
                    mFeedHolder.dislikeView = mFeedContainer.findViewById(R.id.iv_listitem_dislike);
                    mFeedHolder.creativeView = mFeedContainer.findViewById(R.id.btn_listitem_creative);
                    mFeedHolder.stopButton = mFeedContainer.findViewById(R.id.btn_listitem_stop);
                    mFeedHolder.removeButton = mFeedContainer.findViewById(R.id.btn_listitem_remove);

                    // Removing old children first means each successful load replaces the previous
                    // ad view instead of adding a second one.
                    container.removeAllViews();
                    container.addView(mFeedContainer);
                    mFeedHolder.descView.setTextColor(Color.BLACK);
                    container.setVisibility(View.VISIBLE);
                    // Binding runs once the view is in the container; the main image is then
                    // loaded from the first image only, and only when the SDK marks it valid.
                    bindViewAd(mFeedContainer, posId, mFeedHolder, ad);

                    if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
                        TTImage image = ad.getImageList().get(0);
                        if (image != null && image.isValid()) {
                            LogUtil.i("csj", "imgUrl : " + image.getImageUrl());
                            Glide.with(context).load(image.getImageUrl()).into(mFeedHolder.imageView);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "穿山甲图文广告渲染错误", Toast.LENGTH_SHORT).show();
                    ErrorReporter.report("adv", "穿山甲图文广告渲染错误", e);
                }
            }
        });
    }

    /**
     * Registers convertView with the SDK for both plain clicks and creative actions, fills title,
     * description, source and icon, then picks the creative label and visible buttons from the
     * ad's interaction type.
     */
    public final void bindViewAd(final View convertView, final String posId, FeedItemHolder holder, final TTFeedAd ad) {

        // The dislike icon is hidden on every bind, so this layout offers no dislike action.
        holder.dislikeView.setVisibility(View.GONE);

        // 可以被点击的view, 也可以把convertView放进来意味item可被点击
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(convertView);

        // 触发创意广告的view(点击下载或拨打电话)
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(holder.creativeView);
        // 如果需要点击图文区域也能进行下载或者拨打电话动作，请将图文区域的view传入
        creativeViewList.add(convertView);

        // Ordinary and creative clicks are both reported to ExposureTracker as a click under
        // posId, and onAdShow is reported as an exposure.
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

        LogUtil.i("csj", "getTitle : " + ad.getTitle());
        holder.titleView.setText(ad.getTitle());

        LogUtil.i("csj", "getDescription : " + ad.getDescription());
        holder.descView.setText(ad.getDescription());

        holder.sourceView.setText(ad.getSource() == null ? "广告来源" : ad.getSource());
        final TTImage icon = ad.getIcon();
        if (icon != null && icon.isValid()) {
            Glide.with(context).load(icon.getImageUrl()).into(holder.iconView);
        }

        // 可根据广告类型为creativeView设置不同的文案
        final TextView creativeView = holder.creativeView;
        // For example, a download ad shows the creative, stop and remove buttons and gets its
        // creative label from the download listener; a dial ad shows only the creative button with
        // the call label; unknown types hide all three.
        switch (ad.getInteractionType()) {

            case TTAdConstant.INTERACTION_TYPE_DOWNLOAD:
                // 如果是下载类型的广告，绑定下载状态控制器
                if (context instanceof Activity) {
                    ad.setActivityForDownloadApp((Activity) context);
                }
                creativeView.setVisibility(View.VISIBLE);
                if (holder.stopButton != null) {
                    holder.stopButton.setVisibility(View.VISIBLE);
                }
                // removeButton is dereferenced without a null check in every branch, so the
                // inflated layout must contain it.
                holder.removeButton.setVisibility(View.VISIBLE);
                // 绑定下载监听
                bindDownloadListener(creativeView, holder, ad);
                //点击按钮，控制下载
                bindDownloadButtons(holder, ad);
                break;
            case TTAdConstant.INTERACTION_TYPE_DIAL:
                creativeView.setVisibility(View.VISIBLE);
                creativeView.setText("立即拨打");
                if (holder.stopButton != null) {
                    holder.stopButton.setVisibility(View.GONE);
                }
                holder.removeButton.setVisibility(View.GONE);
                break;
            case TTAdConstant.INTERACTION_TYPE_BROWSER:
            case TTAdConstant.INTERACTION_TYPE_LANDING_PAGE:
                creativeView.setVisibility(View.VISIBLE);
                creativeView.setText("查看详情");
                if (holder.stopButton != null) {
                    holder.stopButton.setVisibility(View.GONE);
                }
                holder.removeButton.setVisibility(View.GONE);
                break;
            default:
                creativeView.setVisibility(View.GONE);
                if (holder.stopButton != null) {
                    holder.stopButton.setVisibility(View.GONE);
                }
                holder.removeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Keyed weakly by holder, so an entry disappears once its holder is unreachable; the listener,
     * which holds its holder, is kept weakly too (the ad holds it). Only the most recently bound
     * listener for a holder is kept.
     */
    public Map<FeedItemHolder, WeakReference<TTAppDownloadListener>> downloadListeners = new WeakHashMap<>();

    /**
     * Creates a new listener tied to statusView and holder, registers it on the ad and records it
     * as the holder's current listener. Each call replaces the map entry, so a listener from an
     * earlier bind for the same holder fails isListenerBind and stops changing the views.
     */
    public final void bindDownloadListener(final TextView statusView, final FeedItemHolder holder, TTFeedAd ad) {
        TTAppDownloadListener mDownloadListener = new TTAppDownloadListener() {
            //用来标识当前达到指定进度回调的相同的listener是不是同一个，当多个条目都绑定此listener时，指定进度只响应当前listener，其他则不响应
            boolean isListenerBind() {
                // Identity comparison against the referent: a cleared weak reference and a newer
                // listener for the same holder both make this false.
                WeakReference<TTAppDownloadListener> bound = downloadListeners.get(holder);
                return bound != null && bound.get() == this;
            }

            @Override
            public void onIdle() {
                if (!isListenerBind()) {
                    return;
                }
                statusView.setText("开始下载");
                if (holder.stopButton != null) {
                    holder.stopButton.setText("开始下载");
                }
            }

            @Override
            @SuppressLint("SetTextI18n")
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isListenerBind()) {
                    return;
                }

                // A non-positive total shows 0% instead of dividing by zero; otherwise the
                // percentage is truncated integer math, e.g. 3,456,789 of 10,000,000 bytes gives
                // 345,678,900 / 10,000,000 = 34%.
                if (totalBytes <= 0L) {
                    statusView.setText("0%");
                } else {
                    statusView.setText((currBytes * 100 / totalBytes) + "%");
                }
                if (holder.stopButton != null) {
                    holder.stopButton.setText("下载中");
                }
            }

            @Override
            @SuppressLint("SetTextI18n")
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isListenerBind()) {
                    return;
                }
                // Same progress rule as onDownloadActive; only the stop button label differs.
                if (totalBytes <= 0L) {
                    statusView.setText("0%");
                } else {
                    statusView.setText((currBytes * 100 / totalBytes) + "%");
                }
                if (holder.stopButton != null) {
                    holder.stopButton.setText("下载暂停");
                }
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isListenerBind()) {
                    return;
                }
                // A failure replaces the progress text with the retry label on both views.
                statusView.setText("重新下载");
                if (holder.stopButton != null) {
                    holder.stopButton.setText("重新下载");
                }
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (!isListenerBind()) {
                    return;
                }
                statusView.setText("点击安装");
                if (holder.stopButton != null) {
                    holder.stopButton.setText("点击安装");
                }
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (!isListenerBind()) {
                    return;
                }
                statusView.setText("点击打开");
                if (holder.stopButton != null) {
                    holder.stopButton.setText("点击打开");
                }
            }
        };
        ad.setDownloadListener(mDownloadListener); // 注册下载监听器
        // Recording the listener right after registering it is what makes isListenerBind true for
        // it and false for any earlier listener on the same holder.
        downloadListeners.put(holder, new WeakReference<>(mDownloadListener));
    }

    /**
     * Wires the stop and remove buttons to the ad's DownloadStatusController; when the SDK returns
     * no controller, a click does nothing except the click tracking.
     */
    public final void bindDownloadButtons(final FeedItemHolder holder, TTFeedAd ad) {
        //TTFeedAd 可获取DownloadStatusController下载进度控制器
        final DownloadStatusController statusController = ad.getDownloadStatusController();

        if (holder.stopButton != null) {
            holder.stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (statusController != null) {
                        // This handler sets no label itself; button and status texts are changed
                        // only by the download listener.
                        statusController.changeDownloadStatus();
                        ToastHelper.show(context, "改变下载状态");
                        Log.d("csj", "改变下载状态");
                    }
                    // The click is reported to the SensorsData tracker whether or not a controller
                    // exists.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Each click cancels through the controller when there is one, and the toast goes
                // through ToastHelper using the shared context field.
                if (statusController != null) {
                    //可通过控制下载状态方法，将下载进行抛弃，删除等
                    statusController.cancelDownload();
                    ToastHelper.show(context, "取消下载");
                    Log.d("csj", "取消下载");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
