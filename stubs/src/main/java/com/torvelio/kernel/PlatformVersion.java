// Stand-in for the space server's kernel helpers: the server's version.
package com.torvelio.kernel;

/**
 * The version of the stand-in space server.
 */
public class PlatformVersion {

    private static final String VERSION = "1.0 Stand-in";

    public static String getShortOfficialVersion() {
        return VERSION;
    }
}
