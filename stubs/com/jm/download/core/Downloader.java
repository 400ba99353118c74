// Stand-in for the jm download library: start() begins its download queue; nothing is queued here, so it only records that it started.
package com.jm.download.core;

public final class Downloader {
    private static volatile boolean started;

    public static void start() {
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }
}
