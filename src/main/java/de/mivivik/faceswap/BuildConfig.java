package de.mivivik.faceswap;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
