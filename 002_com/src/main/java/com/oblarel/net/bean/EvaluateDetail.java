/*
 * Carries both sides' evaluations of an order, with the product. It crosses a Parcel as one
 * fastjson string rather than field by field. writeToParcel serializes the whole object, including
 * the nested Comment objects and the product, and CREATOR parses that text into a new instance.
 * Any field fastjson can write and read back survives the trip.
 */
package com.oblarel.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;

/**
 * The evaluations of an order: type is the viewer's side ("client" or hunter), with each side's
 * stars, summary and comment. It goes through a Parcel as its JSON text.
 */
public class EvaluateDetail implements Parcelable {

    /**
     * One side's evaluation: stars, public and private text, and who wrote it.
     */
    public static class Comment {
        /**
         * Comment relies on its implicit no-argument constructor, which fastjson needs to rebuild
         * it.
         */
        public long userId;

        public long getUserId() {
            return userId;
        }

        public float star;
        public String commentPublic;
        public String commentPrivate;
        public String userName;
        public String avatar;

        public float getStar() {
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
    /**
     * Per-side star values sit here and again inside each Comment; the two are set independently
     * and nothing here keeps them equal.
     */
    public float hunterCommentStar;
    public String type;
    public float clientCommentStar;
    public String clientCommentGlance;
    public String hunterCommentGlance;
    public Comment hunterComment;
    public Comment clientComment;
    /**
     * A false flag is also what an absent key yields, so false cannot tell "not yet commented"
     * from "not sent".
     */
    public boolean clientCommented;
    public boolean hunterCommented;

    public float getHunterCommentStar() {
        return hunterCommentStar;
    }

    public String getType() {
        return type;
    }

    public float getClientCommentStar() {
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

    public static final Parcelable.Creator<EvaluateDetail> CREATOR = new Parcelable.Creator<EvaluateDetail>() {
        @Override
        public EvaluateDetail createFromParcel(Parcel source) {
            return JSON.parseObject(source.readString(), EvaluateDetail.class);
        }

        @Override
        public EvaluateDetail[] newArray(int size) {
            return new EvaluateDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the JSON of every property. A field added later that fastjson cannot serialize or
        // parse back would stop this type from parceling.
        dest.writeString(JSON.toJSONString(this));
    }
}
