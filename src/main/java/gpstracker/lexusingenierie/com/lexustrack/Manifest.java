/*
 * Holds the package's C2D_MESSAGE permission name as a constant string.
 */
package gpstracker.lexusingenierie.com.lexustrack;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "gpstracker.lexusingenierie.com.lexustrack.permission.C2D_MESSAGE";
    }
}
