/*
 * Holds the app's C2D_MESSAGE permission name as a constant under Manifest.permission.
 */
package tw.com.sysaren.ac;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE="tw.com.sysaren.ac.permission.C2D_MESSAGE";
    }
}
