/*
 * Profile list item of type 7 holding three integer rates: good comments, accepted orders and
 * replies. The getters and setters store the values as given, with no range enforced. toString
 * prints all three under the label "UserItemHunterRate".
 */
package com.oblarel.view;

/**
 * 个人信息-猎人-评分
 */
public class UserInfoHunterRate implements IUserInfoItem{
    private int goodCommentRate;
    private int receiveOrderRate;
    private int replyRate;

    public int getGoodCommentRate() {
        return goodCommentRate;
    }

    public void setGoodCommentRate(int goodCommentRate) {
        this.goodCommentRate = goodCommentRate;
    }

    public int getReceiveOrderRate() {
        return receiveOrderRate;
    }

    public void setReceiveOrderRate(int receiveOrderRate) {
        this.receiveOrderRate = receiveOrderRate;
    }

    public int getReplyRate() {
        return replyRate;
    }

    public void setReplyRate(int replyRate) {
        this.replyRate = replyRate;
    }

    @Override
    public String toString() {
        return "UserItemHunterRate{" +
                "goodCommentRate=" + goodCommentRate +
                ", receiveOrderRate=" + receiveOrderRate +
                ", replyRate=" + replyRate +
                '}';
    }

    @Override
    public int getType() {
        return 7;
    }
}
