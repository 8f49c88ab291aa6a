// Stand-in for the space server's kernel helpers: finds the resources shipped with the server.
package com.torvelio.kernel;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.jar.JarEntry;

/**
 * Loads server resources from the classpath.
 */
public class ResourceLoader {

    /** The classpath folder of the cluster schemas: one NAME-cluster-schema.xsl file each. */
    public static final String CLUSTER_SCHEMAS_FOLDER = "config/schemas";

    private static final String CLUSTER_SCHEMA_SUFFIX = "-cluster-schema.xsl";

    /**
     * The names of the cluster schemas found on the classpath, sorted.
     */
    public static String[] getClusterSchemas() {
        TreeSet<String> names = new TreeSet<String>();
        try {
            Enumeration<URL> folders = ResourceLoader.class.getClassLoader().getResources(CLUSTER_SCHEMAS_FOLDER);
            while (folders.hasMoreElements()) {
                URL folder = folders.nextElement();
                if (folder.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) folder.openConnection();
                    for (Enumeration<JarEntry> e = connection.getJarFile().entries(); e.hasMoreElements(); ) {
                        String entry = e.nextElement().getName();
                        if (entry.startsWith(CLUSTER_SCHEMAS_FOLDER + "/"))
                            addSchema(names, new File(entry).getName());
                    }
                } else {
                    String[] files = new File(folder.toURI()).list();
                    for (int i = 0; files != null && i < files.length; i++)
                        addSchema(names, files[i]);
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list " + CLUSTER_SCHEMAS_FOLDER, e);
        }
        return names.toArray(new String[0]);
    }

    private static void addSchema(TreeSet<String> names, String fileName) {
        if (fileName.endsWith(CLUSTER_SCHEMA_SUFFIX))
            names.add(fileName.substring(0, fileName.length() - CLUSTER_SCHEMA_SUFFIX.length()));
    }
}
