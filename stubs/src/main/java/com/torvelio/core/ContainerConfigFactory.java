// Stand-in for the space server's client API: writes and reads a container's configuration file.
package com.torvelio.core;

import com.torvelio.core.admin.ContainerConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * A container configuration file: an XML properties file holding the configuration's public text
 * and boolean fields and its JNDI and lookup service switches.
 */
public class ContainerConfigFactory {

    /**
     * Writes the configuration of the named container to the file at path.
     *
     * @throws java.io.UncheckedIOException when the file cannot be written
     */
    public static void performSaveAs(String containerName, String path, ContainerConfig config) {
        Properties properties = new Properties();
        try {
            for (Field field : ContainerConfig.class.getFields()) {
                Object value = field.get(config);
                if (value instanceof String || value instanceof Boolean)
                    properties.setProperty(field.getName(), value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        properties.setProperty("jndiEnabled", String.valueOf(config.isJndiEnabled()));
        properties.setProperty("jiniLusEnabled", String.valueOf(config.isJiniLusEnabled()));
        try (OutputStream out = new FileOutputStream(path)) {
            properties.storeToXML(out, "Configuration of container " + containerName);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * Sets the configuration's fields from a file that performSaveAs wrote.
     */
    public static void read(File file, ContainerConfig config) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.loadFromXML(in);
        }
        try {
            for (String name : properties.stringPropertyNames()) {
                String value = properties.getProperty(name);
                if (name.equals("jndiEnabled"))
                    config.setJndiEnabled(Boolean.parseBoolean(value));
                else if (name.equals("jiniLusEnabled"))
                    config.setJiniLusEnabled(Boolean.parseBoolean(value));
                else {
                    Field field = ContainerConfig.class.getField(name);
                    field.set(config, field.getType() == boolean.class ? Boolean.parseBoolean(value) : value);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IOException("Bad container configuration file " + file, e);
        }
    }
}
