// Stand-in for the space server's client API: writes a space's configuration or schema file.
package com.torvelio.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A space schema or configuration file: an XML properties file of the space's text settings.
 */
public class SpaceConfigFactory {

    /**
     * Writes the settings to the file: as the schema they name when useSchema is true, else as
     * the configuration of the space in the container.
     *
     * @throws java.io.UncheckedIOException when the file cannot be written
     */
    public static void performSaveAs(File file, boolean useSchema, String spaceName, String containerName,
                                     JSpaceAttributes attributes) {
        String comment = useSchema ? "Space schema " + attributes.getProperty("space-config.schema")
                : "Configuration of space " + spaceName + " in container " + containerName;
        try (OutputStream out = new FileOutputStream(file)) {
            attributes.storeToXML(out, comment);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
