/*
 * Keeps one preloaded GDT reward video ad per position id so it can be shown later without waiting
 * for a load. loadAd creates the ad with a listener from createListener and stores it in a
 * CacheEntry. getAd hands the ad out only while the clock is still before its expiry minus a
 * margin. On each event the listener finds the user listener by position id and forwards to it. On
 * close it empties the entry and loads a fresh ad for the same id.
 */
package ads.loader;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import com.jm.common.core.app.runtime.AppRuntime;
import app.jalvenor.debug.DebugFlags;
import com.shuabu.tool.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 缓存已加载的广告
 */
public class RewardVideoCache {
    public static volatile RewardVideoCache instance;

    public static RewardVideoCache getInstance() {
        if (instance == null) {
            synchronized (RewardVideoCache.class) {
                if (instance == null) {
                    instance = new RewardVideoCache();
                }
            }
        }
        return instance;
    }

    /**
     * getAd stops returning an ad this many milliseconds before the ad's expiry timestamp.
     */
    public long expireMarginMillis = 1000L;

    public RewardVideoCache() {
    }

    /**
     * Keyed by position id; loadAd replaces entries and clear empties them, but no code here
     * removes a key.
     */
    public Map<String, CacheEntry> cache = new HashMap<>();


    /**
     * 清理缓存
     */
    public void clear(String posId) {
        // The key stays in the map with all fields set to null, so getAd then returns null and
        // setUserListener still finds the emptied entry.
        if (cache.containsKey(posId)) {
            CacheEntry cacheEntry = cache.get(posId);
            if (cacheEntry != null) {
                cacheEntry.adListener = null;
                cacheEntry.userListener = null;
                cacheEntry.ad = null;
            }
        }
    }

    // 用来缓存当前广告的事件监听器
    public class CacheEntry {
        public RewardVideoAD ad;
        public RewardVideoADListener userListener;
        public RewardVideoADListener adListener;
    }

    // 获取一个有效的缓存结果，没有的话返回null
    public RewardVideoAD getAd(String posId) {
        LogUtil.i("GdtCacheTAG", "广点通广告位取数据：" + posId);
        RewardVideoAD ad = null;
        // Worked example: with expireMarginMillis 1000 and an expiry timestamp of 60,000, the ad
        // is returned while elapsedRealtime is below 59,000; from then on null is returned, with a
        // debug-mode toast saying it expired.
        if (cache.containsKey(posId) && cache.get(posId).ad != null) {
            if (SystemClock.elapsedRealtime() < cache.get(posId).ad.getExpireTimestamp() - expireMarginMillis) {
                ad = cache.get(posId).ad;
                LogUtil.i("GdtCacheTAG", "广点通广告位取数据成功 : " + posId);
                return ad;
            } else {
                if (DebugFlags.debugOpen) {
                    LogUtil.i("GdtCacheTAG", posId + " 过期了");
                    Toast.makeText(AppRuntime.getInstance().getContext(), posId + " 过期了", Toast.LENGTH_SHORT).show();
                }
            }
        }
        return ad;
    }

    /**
     * 给缓存项设置一个用户监听器，在广告事件发生时生效
     */
    public void setUserListener(String posId, RewardVideoADListener listener) {
        // Does nothing for an id with no entry, so it must follow loadAd for that id; a later
        // loadAd creates a new entry and drops this listener.
        if (cache.containsKey(posId)) {
            cache.get(posId).userListener = listener;
        }
    }

    /**
     * 拉取广告，并设置监听器将事件转发给用户
     * 用户可以通过{@link #setUserListener(String posId, RewardVideoADListener)}
     * 设置监听器
     * 注意：此处获取的ad上下文需要注意
     */
    public void loadAd(Context context, String posId) {
        LogUtil.v("GdtCacheTAG", "开始加载 : " + posId);
        // The listener is built before the entry exists and reads the cache by id on each event,
        // so it always works with the entry current when the callback arrives.
        RewardVideoADListener listener = createListener(posId);
        RewardVideoAD ad = new RewardVideoAD(context, posId, listener, true);
        ad.loadAD();
        CacheEntry cacheEntry = new CacheEntry();
        cacheEntry.ad = ad;

        // Putting a new entry replaces any earlier one for this id, including its user listener.
        cache.put(posId, cacheEntry);
    }

    /**
     * 创建广告监听器，监听器函数中会触发用户自定义的监听器
     * 广告关闭后清理缓存并重新加载
     */
    public final RewardVideoADListener createListener(String posId) {
        // Each callback logs, then forwards to the user listener set for this id at that moment;
        // when none is set it only logs.
        return new CachingListener(posId) {
            @Override
            public void onADClick() {
                LogUtil.v("GdtCacheTAG", "onADClick : " + posId);
                if (getUserListener(getPosId()) != null) {
                    getUserListener(getPosId()).onADClick();
                }
            }

            @Override
            public void onADClose() {
                LogUtil.w("GdtCacheTAG", "onADClose : " + posId);
                if (getUserListener(getPosId()) != null) {
                    getUserListener(getPosId()).onADClose();
                }
                // Once the user listener has seen the close, the entry is emptied and a new ad is
                // loaded with the runtime context, so getAd returns null for this id until the new
                // ad is stored.
                clear(getPosId());
                loadAd(AppRuntime.getInstance().getContext(), getPosId());
            }

            @Override
            public void onADExpose() {
                LogUtil.v("GdtCacheTAG", "onADExpose : " + posId);
                if (getUserListener(getPosId()) != null) {
                    getUserListener(getPosId()).onADExpose();
                }
            }

            @Override
            public void onADLoad() {
                LogUtil.v("GdtCacheTAG", "onADLoad : " + posId);
                if (getUserListener(getPosId()) != null) {
                    getUserListener(getPosId()).onADLoad();
                }
                // Only logs the cached ad's expiry timestamp; loadAd has already filled the entry.
                if (cache.containsKey(posId)) {
                    CacheEntry cacheEntry = cache.get(posId);
                    if (cacheEntry != null) {
                        LogUtil.v("GdtCacheTAG", "onADLoad : getExpireTimestamp : " + cacheEntry.ad.getExpireTimestamp());
                    }
                }
            }

            @Override
            public void onADShow() {
                LogUtil.v("GdtCacheTAG", "onADShow : " + posId);
                if (getUserListener(getPosId()) != null) {
                    getUserListener(getPosId()).onADShow();
                }
            }

            @Override
            public void onError(AdError adError) {
                LogUtil.d("GdtCacheTAG", "onError : " + adError.getErrorCode() + " , " + adError.getErrorMsg() + " , " + posId);
                if (getUserListener(getPosId()) != null) {
                    getUserListener(getPosId()).onError(adError);
                }
            }

            @Override
            public void onReward() {
                LogUtil.v("GdtCacheTAG", "onReward : " + posId);
                if (getUserListener(getPosId()) != null) {
                    getUserListener(getPosId()).onReward();
                }
            }

            @Override
            public void onVideoCached() {
                LogUtil.i("GdtCacheTAG", "onVideoCached : " + posId);
                if (getUserListener(getPosId()) != null) {
                    getUserListener(getPosId()).onVideoCached();
                }
            }

            @Override
            public void onVideoComplete() {
                LogUtil.v("GdtCacheTAG", "onVideoComplete : " + posId);
                if (getUserListener(getPosId()) != null) {
                    getUserListener(getPosId()).onVideoComplete();
                }
            }
        };
    }

    /**
     * Carries the position id, so each listener knows which cache entry it forwards events for.
     */
    public abstract class CachingListener implements RewardVideoADListener {
        public String posId;

        public CachingListener(String posId) {
            this.posId = posId;
        }

        public String getPosId() {
            return posId;
        }
    }

    /**
     * Returns null both for an unknown id and for an entry with no user listener.
     */
    public final RewardVideoADListener getUserListener(String posId) {
        CacheEntry cacheEntry = cache.get(posId);
        if (cacheEntry != null) {
            RewardVideoADListener userListener = cacheEntry.userListener;
            if (userListener != null) {
                return userListener;
            }
        }
        return null;
    }
}
