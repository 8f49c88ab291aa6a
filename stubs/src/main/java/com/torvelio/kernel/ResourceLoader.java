// Stand-in for the space server's kernel: finding the cluster schemas.
package com.torvelio.kernel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A cluster schema is an XSL file named &lt;schema&gt;-cluster-schema.xsl: the user's in the
 * home's config/schemas folder, the predefined ones on the class path under /config/schemas.
 */
public class ResourceLoader {

    static final String SCHEMA_SUFFIX = "-cluster-schema.xsl";

    /**
     * The names of the user's cluster schemas.
     */
    public static String[] getClusterSchemas() {
        List<String> names = new ArrayList<String>();
        File[] files = userSchemasFolder().listFiles();
        if (files != null)
            for (File file : files)
                if (file.getName().endsWith(SCHEMA_SUFFIX))
                    names.add(file.getName().substring(0, file.getName().length() - SCHEMA_SUFFIX.length()));
        return names.toArray(new String[names.size()]);
    }

    /**
     * The schema's XSL, the user's first, or null when there is none of that name.
     */
    public static InputStream findClusterXSLSchema(String schemaName) throws IOException {
        File userSchema = new File(userSchemasFolder(), schemaName + SCHEMA_SUFFIX);
        if (userSchema.isFile())
            return new FileInputStream(userSchema);
        return ResourceLoader.class.getResourceAsStream("/config/schemas/" + schemaName + SCHEMA_SUFFIX);
    }

    private static File userSchemasFolder() {
        return new File(Environment.getHomeDirectory(), "config" + File.separator + "schemas");
    }
}
