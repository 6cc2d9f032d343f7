/*
 * Declares an empty marker interface with no methods to implement.
 */
package dk.tallazo.feedreader.lib2.framework;

public interface Service {
}
