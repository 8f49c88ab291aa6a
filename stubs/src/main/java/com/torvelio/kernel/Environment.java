// Stand-in for the space server's kernel: the product home folder and its config folder.
package com.torvelio.kernel;

import java.io.File;

/**
 * The home folder is the system property com.torvelio.home, or the working folder when unset.
 */
public class Environment {

    public static String getHomeDirectory() {
        return System.getProperty("com.torvelio.home", System.getProperty("user.dir"));
    }

    /**
     * The home's config folder, made when missing.
     */
    public static String createConfigFolderIfNotExists() {
        File config = new File(getHomeDirectory(), "config");
        config.mkdirs();
        return config.getPath();
    }
}
