package dorderia.contactsforegypt;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
