package net.norlatec.wstudent;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
