// Stand-in for the space server's kernel helpers: the product's home folder and its config folder.
package com.torvelio.kernel;

import java.io.File;

/**
 * The home folder is the system property com.torvelio.home, or the user's home when unset.
 */
public class Environment {

    public static final String HOME_PROPERTY = "com.torvelio.home";

    /**
     * The home folder, ending with a separator.
     */
    public static String getHomeDirectory() {
        return System.getProperty(HOME_PROPERTY, System.getProperty("user.home")) + File.separator;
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
