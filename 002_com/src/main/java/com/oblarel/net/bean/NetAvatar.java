/*
 * Holds two URLs for the same avatar, one small and one normal-sized.
 */
package com.oblarel.net.bean;

public class NetAvatar {
    public String avatarSmall;
    public String avatarNorm;
}
