// Stand-in for ARouter: the real router finds its routes through a Gradle plugin or an APK's dex
// files. This one finds the app's @Route classes by scanning the classes it was loaded with.
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class ARouter {

    private static final String TAG = "ARouter";
    private static final byte[] MARK = "Lcom/alibaba/android/arouter/facade/annotation/Route;"
            .getBytes(StandardCharsets.UTF_8);
    private static final ARouter INSTANCE = new ARouter();
    private static boolean debug;

    private final Map<String, Class<?>> routes = new HashMap<>();
    private Application application;

    /**
     * Returns the instance even before init; ARouter itself throws until init has run.
     */
    public static ARouter getInstance() {
        return INSTANCE;
    }

    public static synchronized void init(Application application) {
        INSTANCE.application = application;
        if (INSTANCE.routes.isEmpty()) {
            INSTANCE.scan();
        }
    }

    /**
     * openLog and openDebug set one shared flag that only turns on the navigation log here; in
     * ARouter they are separate switches.
     */
    public static void openLog() {
        debug = true;
    }

    public static void openDebug() {
        debug = true;
    }

    public Postcard build(String path) {
        return build(Uri.parse(path));
    }

    public Postcard build(Uri uri) {
        Postcard postcard = new Postcard(uri.getPath(), uri);
        for (String key : uri.getQueryParameterNames()) {
            postcard.withString(key, uri.getQueryParameter(key));
        }
        return postcard;
    }

    public Object navigation(Postcard postcard) {
        Class<?> target = postcard.getPath() == null ? null : routes.get(postcard.getPath());
        if (debug) {
            Log.d(TAG, "navigation " + postcard.getPath() + " -> " + target);
        }
        // An unknown path only gives null here; ARouter also calls a lost callback or degrade
        // service, and shows a no-route toast in debug mode.
        if (target == null || application == null) {
            return null;
        }
        try {
            if (Activity.class.isAssignableFrom(target)) {
                Intent intent = new Intent(application, target).putExtras(postcard.getExtras());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);
                return null;
            }
            if (Fragment.class.isAssignableFrom(target)) {
                Fragment fragment = (Fragment) target.getDeclaredConstructor().newInstance();
                fragment.setArguments(postcard.getExtras());
                return fragment;
            }
            // Any other type is built anew on each call, whereas ARouter keeps one instance per
            // provider.
            return target.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "can't open " + postcard.getPath(), e);
            return null;
        }
    }

    /** Reads every class file beside this one and keeps those marked with @Route. */
    private void scan() {
        URL self = ARouter.class.getResource("ARouter.class");
        if (self == null) {
            return;
        }
        try {
            String s = self.toString();
            if (s.startsWith("jar:file:")) {
                try (JarFile jar = new JarFile(s.substring(9, s.indexOf("!/")))) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry entry = entries.nextElement();
                        if (entry.getName().endsWith(".class")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                check(entry.getName(), in.readAllBytes());
                            }
                        }
                    }
                }
            } else {
                String name = ARouter.class.getName().replace('.', '/') + ".class";
                String dir = new File(self.toURI()).getPath();
                walk(new File(dir.substring(0, dir.length() - name.length())), "");
            }
        } catch (Exception e) {
            Log.e(TAG, "route scan failed", e);
        }
    }

    private void walk(File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                walk(file, prefix + file.getName() + "/");
            } else if (file.getName().endsWith(".class")) {
                check(prefix + file.getName(), Files.readAllBytes(file.toPath()));
            }
        }
    }

    private void check(String entry, byte[] bytes) {
        if (indexOf(bytes, MARK) < 0) {
            return;
        }
        try {
            Class<?> c = Class.forName(entry.substring(0, entry.length() - 6).replace('/', '.'), false,
                    ARouter.class.getClassLoader());
            Route route = c.getAnnotation(Route.class);
            if (route != null) {
                routes.put(route.path(), c);
            }
        } catch (Throwable e) {
            Log.w(TAG, "skipped " + entry + ": " + e);
        }
    }

    private static int indexOf(byte[] data, byte[] mark) {
        outer:
        for (int i = 0; i <= data.length - mark.length; i++) {
            for (int j = 0; j < mark.length; j++) {
                if (data[i + j] != mark[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
