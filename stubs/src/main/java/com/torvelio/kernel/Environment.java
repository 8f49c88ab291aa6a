// Stand-in for the space server's kernel helpers: the home folder and its subfolders.
package com.torvelio.kernel;

import java.io.File;

/**
 * The home folder is the system property com.torvelio.home (the working folder when unset); the
 * space and container schemas are kept in its config/schemas folder.
 */
public class Environment {

    public static final String HOME_PROPERTY = "com.torvelio.home";

    /**
     * The home folder, ending with a separator.
     */
    public static String getHomeDirectory() {
        return new File(System.getProperty(HOME_PROPERTY, System.getProperty("user.dir"))).getAbsolutePath()
                + File.separator;
    }

    /**
     * Creates the schemas folder when missing and returns its path.
     */
    public static String createSchemasFolderIfNotExists() {
        File folder = new File(getHomeDirectory() + "config" + File.separator + "schemas");
        folder.mkdirs();
        return folder.getPath();
    }

    /**
     * Creates the home's config folder when missing and returns its path.
     */
    public static String createConfigFolderIfNotExists() {
        File config = new File(getHomeDirectory(), "config");
        config.mkdirs();
        return config.getPath();
    }
}
