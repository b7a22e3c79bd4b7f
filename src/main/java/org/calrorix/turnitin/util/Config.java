/*
 * Loads turnitin.properties from the classpath once, in the constructor, and answers every lookup
 * from that snapshot; a name that is not in the file gives null.
 */
package org.calrorix.turnitin.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The application's settings, read once from turnitin.properties on the classpath.
 */
public class Config {

    private final Properties properties = new Properties();

    public Config() throws IOException {
        InputStream in = Config.class.getClassLoader().getResourceAsStream("turnitin.properties");
        try {
            properties.load(in);
        } finally {
            // The stream is closed even when loading fails.
            in.close();
        }
    }

    public String getProperty(String name) {
        return properties.getProperty(name);
    }
}
