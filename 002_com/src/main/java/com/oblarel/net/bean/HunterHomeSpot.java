/*
 * Holds a spot with getters and setters on its top-level fields, plus three small nested types
 * read only through getters. ElementSpotItem extends it unchanged, and HunterHomeElementItem
 * reuses the nested types for its spot fields.
 */
package com.oblarel.net.bean;

/**
 * A spot shown on the hunter home page: its cover, text, the hunter who took it, the product it
 * belongs to (target) and where it was taken (poi).
 */
public class HunterHomeSpot {
    public String spotId;
    public String coverImage;
    public String text;
    /**
     * User, target and poi are null until set or filled; callers reading their names must check
     * first.
     */
    public User user;
    public Target target;
    public Poi poi;

    public String getSpotId() {
        return spotId;
    }

    public void setSpotId(String spotId) {
        this.spotId = spotId;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Target getTarget() {
        return target;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public Poi getPoi() {
        return poi;
    }

    public void setPoi(Poi poi) {
        this.poi = poi;
    }

    public static class User {
        public String id;
        public String name;
        /**
         * Only the large avatar is carried here.
         */
        public String avatar_l;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar_l() {
            return avatar_l;
        }
    }

    public static class Target {
        /**
         * The id of the product the spot belongs to, as a string.
         */
        public String id;
        public String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Only the place name is kept.
     */
    public static class Poi {
        public String name;

        public String getName() {
            return name;
        }
    }
}
