package com.oblarel;

public final class BuildConfig {
}
