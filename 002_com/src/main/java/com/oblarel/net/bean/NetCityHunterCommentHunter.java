package com.oblarel.net.bean;

import java.util.List;

/**
 * The evaluation form of an order: who is evaluated, the viewer's side (identity), the hints of
 * the public and private texts, and the score items to rate.
 */
public class NetCityHunterCommentHunter {
    public String identity;
    public String userName;
    public String avatar;
    public String product_title;
    public String commentStatus;
    public String publicEvaluate;
    public String privateEvaluate;
    public List<Scores> scores;

    public String getIdentity() {
        return identity;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCommentStatus() {
        return commentStatus;
    }

    public String getPublicEvaluate() {
        return publicEvaluate;
    }

    public String getPrivateEvaluate() {
        return privateEvaluate;
    }

    /**
     * A score item: name is the form field it is sent under, value the label shown, number the
     * stars given; desc, minDesc and maxDesc describe the scale.
     */
    public static class Scores {
        public String name;
        public String value;
        public int number;
        public String desc;
        public String minDesc;
        public String maxDesc;

        public String getDesc() {
            return desc;
        }

        public String getMinDesc() {
            return minDesc;
        }

        public String getMaxDesc() {
            return maxDesc;
        }
    }
}
