/* Stand-in of the PBX host (stubs/): its settings, from host.properties, each overridable with -D. */
package de.vertico.starface;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public final class HostSettings {

    private static final Properties DEFAULTS = new Properties();

    static {
        try (InputStream in = HostSettings.class.getResourceAsStream("/host.properties")) {
            DEFAULTS.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private HostSettings() {
    }

    public static String get(String name) {
        return System.getProperty(name, DEFAULTS.getProperty(name, ""));
    }
}
