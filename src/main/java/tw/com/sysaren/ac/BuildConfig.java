package tw.com.sysaren.ac;

/**
 * Build settings. This build is the debug build, so Remote Config runs in developer mode.
 */
public final class BuildConfig
{
    public static final boolean DEBUG = true;
}
