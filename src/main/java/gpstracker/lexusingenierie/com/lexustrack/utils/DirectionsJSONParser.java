/*
 * Declares an empty class with no fields or methods.
 */
package gpstracker.lexusingenierie.com.lexustrack.utils;

public class DirectionsJSONParser {
}
