/*
 * Reads settings from a program.properties file in the working directory once, when the shared
 * INSTANCE is created, and serves them by key through getProperty. The public *_KEY constants are
 * the names callers pass in; Main, for example, reads the log file location this way. A failed
 * file load or a failed lookup is logged as CRITICAL and handed to Terminator with the FILE exit
 * status.
 */
package main;

import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import log.LogLevel;
import log.Logger;

import resources.ExitStatus;
import resources.Terminator;

public class Configuration {
    public static final String HECTOMETRICS_FILENAME_KEY = "HECTOMETRICS_FILENAME";
    public static final String STATIONS_FILENAME_KEY = "STATIONS_FILENAME";
    public static final String NADUSEKY_FILENAME_KEY = "NADUSEKY_FILENAME";
    public static final String TABLE_NODES_MICRO_KEY = "TABLE_NODES_MICRO";
    public static final String TABLE_NODES_MACRO_KEY = "TABLE_NODES_MACRO";
    public static final String TABLE_LINKS_MICRO_KEY = "TABLE_LINKS_MICRO";
    public static final String TABLE_LINKS_MACRO_KEY = "TABLE_LINKS_MACRO";
    public static final String MAPVIEWER_URL_KEY = "MAPVIEWER_URL";
    public static final String MAPVIEWER_DATASOURCE_KEY = "MAPVIEWER_DATASOURCE";
    public static final String MAPVIEWER_BASE_MAP_KEY = "MAPVIEWER_BASE_MAP";
    public static final String MAPVIEWER_SRID = "MAPVIEWER_SRID";
    public static final String MAPVIEWER_DEFAULT_CENTER_X_KEY = "MAPVIEWER_DEFAULT_CENTER_X";
    public static final String MAPVIEWER_DEFAULT_CENTER_Y_KEY = "MAPVIEWER_DEFAULT_CENTER_Y";
    public static final String MAPVIEWER_DEFAULT_HEIGHT_KEY = "MAPVIEWER_DEFAULT_HEIGHT";
    public static final String MAPVIEWER_DEFAULT_ZOOM_FACTOR_KEY = "MAPVIEWER_DEFAULT_ZOOM_FACTOR";
    public static final String LOGFILE_LOCATION_KEY = "LOG_FILE_LOCATION";

    /**
     * Built during class initialization, so the file is read before the first getProperty call can
     * run.
     */
    public static final Configuration INSTANCE = new Configuration();

    private final Properties properties;

    private Configuration() {
        this.properties = new Properties();

        // The relative path resolves against the process working directory, not the classpath.
        // Try-with-resources closes the reader even when load fails.
        try (FileReader reader = new FileReader("program.properties")) {
            properties.load(reader);
        } catch (IOException ex) {
            Logger.INSTANCE.log(LogLevel.CRITICAL, "Could not load program.properties file", ex);
            Terminator.terminate(ExitStatus.FILE);
        }
    }

    /**
     * A key absent from the file yields null rather than an error, because Properties inherits
     * Hashtable.get. Only an exception thrown by the lookup or the String cast takes the
     * log-and-terminate path.
     */
    public String getProperty(final String key) {
        try {
            return (String) properties.get(key);
        } catch (Exception ex) {
            Logger.INSTANCE.log(LogLevel.CRITICAL, "Could not load property: " + key, ex);
            Terminator.terminate(ExitStatus.FILE);
            return "NO_VALUE";
        }
    }
}
