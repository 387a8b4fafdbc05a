package com.example.meteoapp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
