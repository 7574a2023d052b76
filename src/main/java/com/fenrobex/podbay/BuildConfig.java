package com.fenrobex.podbay;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
