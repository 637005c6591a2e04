/*
 * Holds one commenter's id, avatar URL and display name through plain getters and setters with no
 * validation; a new instance has id 0 and null strings.
 */
package com.oblarel.bean;

public class SpotComment {
    private long id;
    private String avatarUrl;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    
}
