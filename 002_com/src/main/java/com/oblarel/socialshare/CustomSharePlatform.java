/*
 * Lets a caller supply a share target as a name paired with a Platform.
 */
package com.oblarel.socialshare;

public interface CustomSharePlatform {

    String getName();
    Platform getPlatform();
}
