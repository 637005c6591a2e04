package com.oblarel.bean;

/**
 * Has no fields or methods, so it carries no location data.
 */
public class Location {
}
