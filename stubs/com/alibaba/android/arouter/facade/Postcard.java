// Stand-in for ARouter's Postcard: a route's path, uri and extras, ready to be navigated to.
package com.alibaba.android.arouter.facade;

import android.net.Uri;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;

public class Postcard {

    private final String path;
    private final Uri uri;
    private final Bundle extras = new Bundle();

    /** An empty postcard: it leads nowhere. */
    public Postcard() {
        this(null, null);
    }

    public Postcard(String path, Uri uri) {
        this.path = path;
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }

    public Bundle getExtras() {
        return extras;
    }

    public Postcard withString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public Postcard withInt(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    public Postcard with(Bundle bundle) {
        if (bundle != null) {
            extras.putAll(bundle);
        }
        return this;
    }

    /** The stand-in has no interceptors to skip. */
    public Postcard greenChannel() {
        return this;
    }

    /** Starts the activity of this path, or returns a new fragment of it; null for an unknown path. */
    public Object navigation() {
        return ARouter.getInstance().navigation(this);
    }
}
