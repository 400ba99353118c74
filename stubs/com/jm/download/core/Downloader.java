// Stand-in for the jm download library: start() begins its download queue; nothing is ever queued here.
package com.jm.download.core;

public final class Downloader {

    public static void start() {
    }
}
