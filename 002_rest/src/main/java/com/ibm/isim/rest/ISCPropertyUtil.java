package com.ibm.isim.rest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Set of utilities for accessing Server properties and resource bundles.
 */
public class ISCPropertyUtil {

    public static final String NLSKEY_NOT_FOUND = "com.ibm.isim.ui.servlet.NOT_FOUND";
    public static final String NLSKEY_READ_ERROR = "com.ibm.isim.ui.servlet.FILE_READ_ERROR";
    public static final String NLSKEY_UNKNOWN_CUSTOM_DIR = "com.ibm.isim.ui.servlet.UNKNOWN_CUSTOM_DIR";
    
    public static final String MSG_BUNDLE = "tmsMessages";
    
    // Separators
    //
    public static final String DOJO_LOCALE_SEP = "-";
    public static final String JAVA_LOCALE_SEP = "_";
    public static final String PROP_LOCALE_SEP = ",";
    public static final String FILE_EXT_SEP = ".";
    public static final String URL_SEP = "/";
    public static final String QUOTE_SEP = "\"";
    public static final String ESCAPED_QUOTE = "\\\"";
    
    public static final String JSON_COMMA = ",";
    public static final String JSON_COLON = ":";
    public static final String JSON_LEFT_BRACE = "{";
    public static final String JSON_RIGHT_BRACE = "}";
    public static final String TRUE_VALUE = "true";
    public static final String FALSE_VALUE = "false";
    public static final String NULL_VALUE = "null";
    
    // Special values
    //
    public static final String DEFAULT_ROOT = "/custom";
    public static final String NLS_DIR = "/nls/";
    public static final String NLS_BUNDLE_EXT = ".js";
    public static final String NLS_PROPS_EXT = ".properties";
    public static final String CSS_DATA_EXT = ".css";
    public static final String JSON_EXT = ".json";
    
    private static final String WAS_CELLS_DIR = "cells";
    private static final String ISIM_CUSTOM_DIR = "itim" + File.separator + "custom";
    
    // Custom Properties root directory
    //
    private static String CUSTOM_ROOT_DIR = null;
    private static String DEFAULT_ROOT_DIR = null;
    
    /**
     * Create an instance.
     */
    public ISCPropertyUtil() {
        // Do nothing
    }
    
    /**
     * Reads the named properties file from the default directory,
     * then reads the same file from the custom directory, using the
     * default values as fallbacks for the custom ones.
     *
     * @param request the HTTP request from the server
     * @param fileName the name of the properties file to open
     * @return the merged {@link Properties} set, or <code>null</code>
     * if either root directory is unknown or no file could be read
     */
    public static Properties getCustomFileAsProperties(HttpServletRequest request, String fileName) {
        String customRoot = ISCPropertyUtil.getCustomRoot();
        String defaultRoot = getDefaultRoot(request);
        // Both roots are needed to build and check the two file paths.
        if ((null == customRoot) || (null == defaultRoot)) return null;
        
        // Read the file out of the defaults directory
        //
        File defaultsFile = new File(defaultRoot, fileName);
        File propsFile = new File(customRoot, fileName);
        // Rejects names that resolve outside either root, such as "../x.properties", before any
        // file is opened.
        if (!isWithin(new File(defaultRoot), defaultsFile) || !isWithin(new File(customRoot), propsFile)) {
            ISCPropertyUtil.logErrorMessage(NLSKEY_NOT_FOUND, fileName);
            return null;
        }
        Properties defaultProps = null;
        
        if (defaultsFile.exists()) {
            if (!defaultsFile.canRead()) {
                ISCPropertyUtil.logErrorMessage(NLSKEY_READ_ERROR, defaultsFile.getAbsolutePath());
            }
            else defaultProps = readFileAsProperties(defaultsFile);
        }
        
        // Now read the file out of the custom directory
        //
        Properties props = null;
        
        if (propsFile.exists()) {
            if (!propsFile.canRead()) {
                ISCPropertyUtil.logErrorMessage(NLSKEY_READ_ERROR, propsFile.getAbsolutePath());
            }
            else props = readFileAsProperties(propsFile, defaultProps);
        }
        else {
            // With no custom file, the defaults are returned as they are. The result is null only
            // if neither file was read.
            props = defaultProps;
            if (null == props) {
                ISCPropertyUtil.logErrorMessage(NLSKEY_NOT_FOUND, fileName);
            }
        }
        // A custom file that exists but cannot be read leaves the defaults in place.
        if (null == props) props = defaultProps;
        return props;
    }
    
    /**
     * Reads a file and returns its content as a collection
     * of properties.
     *
     * @param propertiesFile the file to read
     * @return a {@link Properties} collection, or <code>null</code>
     * if the file could not be read
     */
    private static Properties readFileAsProperties(File propertiesFile) {
        return readFileAsProperties(propertiesFile, null);
    }
    
    /**
     * Reads a file and returns its content as a collection
     * of properties.
     *
     * @param propertiesFile the file to read
     * @param defaults default file properties if available
     * @return a {@link Properties} collection, or <code>null</code>
     * if the file could not be read
     */
    private static Properties readFileAsProperties(File propertiesFile, Properties defaults) {
        // Wrapping the defaults keeps them as a fallback: lookups for keys missing from the custom
        // file fall through to them, and the custom file's own keys take precedence.
        Properties result = (null == defaults)? new Properties() : new Properties(defaults);
        FileInputStream fis = null;
        
        try {
            fis = new FileInputStream(propertiesFile);
            result.load(fis);
            fis.close();
        }
        catch (Throwable ioe) {
            if (null != fis) try {
                fis.close();
            }
            catch (Throwable err) {
                /* Ignore */
            }
            ISCPropertyUtil.logErrorMessage(NLSKEY_READ_ERROR, propertiesFile.getAbsolutePath());
            result = null;
        }
        return result;
    }
    
    /**
     * Canonical paths resolve ".." segments and symbolic links before comparing. The trailing
     * separator stops a sibling such as "/a/custom2" from matching the base "/a/custom". A path
     * that cannot be resolved counts as outside.
     */
    private static boolean isWithin(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) basePath += File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        }
        catch (IOException e) {
            return false;
        }
    }
    
    private static String getDefaultRoot(HttpServletRequest servletRequest) {
        // The first request fixes the cached path for every later caller. A null real path is not
        // cached, so it is looked up again on the next call.
        if (null == DEFAULT_ROOT_DIR) {
            ServletContext context = servletRequest.getSession().getServletContext().getContext("/itim/ui");
        	DEFAULT_ROOT_DIR = context.getRealPath(DEFAULT_ROOT);
        }
        return DEFAULT_ROOT_DIR;
    }
    
    /**
     * Gets the custom directory below the configuration root of the
     * current cell, built from the CONFIG_ROOT and WAS_CELL environment
     * variables.
     *
     * @return the absolute path to the custom directory; returns
     * <code>null</code> if it cannot be determined
     */
    private static String getCustomRoot() {
        if (null == CUSTOM_ROOT_DIR) {
            String configRoot = System.getenv("CONFIG_ROOT");
            String cellName = System.getenv("WAS_CELL");
            
            if ((null != configRoot) && (configRoot.trim().length() > 0)
                    &&  (null != cellName) && (cellName.trim().length() > 0)) {
                StringBuilder pathBuf = new StringBuilder();
                
                // For example, CONFIG_ROOT "/opt/cfg" and WAS_CELL "c1" give
                // "/opt/cfg/cells/c1/itim/custom/" on a Unix system. Both values are trimmed
                // first, and the result always ends in a separator.
                pathBuf.append(configRoot.trim()).append(File.separator);
                pathBuf.append(WAS_CELLS_DIR).append(File.separator);
                pathBuf.append(cellName.trim()).append(File.separator);
                pathBuf.append(ISIM_CUSTOM_DIR).append(File.separator);
                CUSTOM_ROOT_DIR = pathBuf.toString();
            }
            else {
                // Nothing is cached on failure, so each call reads the environment again and logs
                // the error again.
                ISCPropertyUtil.logErrorMessage(NLSKEY_UNKNOWN_CUSTOM_DIR, null);
            }
        }
        return CUSTOM_ROOT_DIR;
    }
    
    private static void logErrorMessage(String key, String extra) {
        String fmtText = null;
        
        try {
            ResourceBundle messages = getServerMessageBundle();
            // A missing key throws MissingResourceException rather than returning null, so the
            // catch below supplies the plain "key : extra" text.
            fmtText = messages.getString(key);
            if (null == fmtText) fmtText = key + ((null == extra) ? "" : " : " + extra);
            else if (null != extra) {
                // The extra value fills the {0} placeholder in the bundle text.
                fmtText = MessageFormat.format(fmtText, extra);
            }
        }
        catch (Throwable t) {
            fmtText = key + ((null == extra) ? "" : " : " + extra);
        }
        
        System.out.println(fmtText);
    }
    
    /**
     * Obtains the server resource bundle for the default locale.
     *
     * @return the server resource bundle
     */
    public static ResourceBundle getServerMessageBundle() {
        return ResourceBundle.getBundle(MSG_BUNDLE, Locale.getDefault());
    }
}
