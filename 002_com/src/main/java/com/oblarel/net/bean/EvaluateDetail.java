package com.oblarel.net.bean;

/**
 * The evaluations of an order: type is the viewer's side ("client" or hunter), with each side's
 * stars, summary and comment.
 */
public class EvaluateDetail implements java.io.Serializable {

    /**
     * One side's evaluation: stars, public and private text, and who wrote it.
     */
    public static class Comment implements java.io.Serializable {
        public long userId;

        public long getUserId() {
            return userId;
        }

        public int star;
        public String commentPublic;
        public String commentPrivate;
        public String userName;
        public String avatar;

        public int getStar() {
            return star;
        }

        public String getCommentPublic() {
            return commentPublic;
        }

        public String getCommentPrivate() {
            return commentPrivate;
        }

        public String getUserName() {
            return userName;
        }

        public String getAvatar() {
            return avatar;
        }
    }
    public int hunterCommentStar;
    public String type;
    public int clientCommentStar;
    public String clientCommentGlance;
    public String hunterCommentGlance;
    public Comment hunterComment;
    public Comment clientComment;
    public boolean clientCommented;
    public boolean hunterCommented;

    public int getHunterCommentStar() {
        return hunterCommentStar;
    }

    public String getType() {
        return type;
    }

    public int getClientCommentStar() {
        return clientCommentStar;
    }

    public String getClientCommentGlance() {
        return clientCommentGlance;
    }

    public String getHunterCommentGlance() {
        return hunterCommentGlance;
    }

    public Comment getHunterComment() {
        return hunterComment;
    }

    public Comment getClientComment() {
        return clientComment;
    }

    public boolean isClientCommented() {
        return clientCommented;
    }

    public boolean isHunterCommented() {
        return hunterCommented;
    }
    public HunterProduct product;

    public HunterProduct getProduct() {
        return product;
    }
}
