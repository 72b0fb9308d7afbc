package com.priberia.doctormole;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
