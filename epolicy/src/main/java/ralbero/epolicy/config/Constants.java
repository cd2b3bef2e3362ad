/*
 * Holds the URL prefix that the controller's request mappings start with.
 */
package ralbero.epolicy.config;

public class Constants {

    public static final String BUSINESS_PERFIX_PATH = "/epolicy-app";

}
