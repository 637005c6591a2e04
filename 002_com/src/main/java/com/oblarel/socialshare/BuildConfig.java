package com.oblarel.socialshare;

public final class BuildConfig {
}
