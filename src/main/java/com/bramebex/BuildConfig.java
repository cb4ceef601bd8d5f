package com.bramebex;

public final class BuildConfig {
}
