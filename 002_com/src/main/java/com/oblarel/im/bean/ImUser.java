/*
 * Fastjson-bound profile of a chat peer; each field reads the JSON key named in its annotation,
 * avatarM reading avatar_m.
 */
package com.oblarel.im.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The chat peer's profile; relationship is the viewer's relation to them (0 = blocked).
 */
public class ImUser {
    /**
     * A long, so ids past the int range survive.
     */
    @JSONField(name = "id")
    private long id;
    @JSONField(name = "name")
    private String name;
    @JSONField(name = "avatar_m")
    private String avatarM;
    /**
     * A primitive int, so a response that omits relationship deserializes to 0, which by the
     * class's own convention reads as blocked.
     */
    @JSONField(name = "relationship")
    private int relationship;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarM() {
        return avatarM;
    }

    public void setAvatarM(String avatarM) {
        this.avatarM = avatarM;
    }

    public int getRelationship() {
        return relationship;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }
}
