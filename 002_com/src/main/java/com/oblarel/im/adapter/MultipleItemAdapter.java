/*
 * Feeds chat messages to a RecyclerView and picks a view holder for each message's kind and side.
 * getItemViewType turns each message into an int code from its typed message type and whether its
 * sender matches the current client id. onCreateViewHolder maps each code to a text, image,
 * location, product or risk tip holder built with selfId or otherId. onBindViewHolder binds the
 * message and decides whether its time header shows. The list is replaced by setMessageList,
 * prepended by addMessageList and appended by addMessage; none of these notifies the RecyclerView,
 * so callers must.
 */
package com.oblarel.im.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMReservedMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.oblarel.im.AVImClientManager;
import com.oblarel.im.viewholder.ChatItemHolder;
import com.oblarel.im.viewholder.ChatItemImageHolder;
import com.oblarel.im.viewholder.ChatItemLocationHolder;
import com.oblarel.im.viewholder.ChatItemProductHolder;
import com.oblarel.im.viewholder.ChatItemTextHolder;
import com.oblarel.im.viewholder.CommonViewHolder;
import com.oblarel.im.viewholder.RiskTipItemHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultipleItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Codes in the 100s are built with selfId and true, codes in the 200s with otherId and false;
     * riskTipViewType (105) takes no id.
     */
    private final int textSelfViewType = 101;
    private final int imageSelfViewType = 102;
    private final int locationSelfViewType = 103;
    private final int productSelfViewType = 104;
    private final int textOtherViewType = 201;
    private final int imageOtherViewType = 202;
    private final int locationOtherViewType = 203;
    private final int productOtherViewType = 204;
    //风控tip
    private final int riskTipViewType = 105;
    private String otherId;
    private String selfId;
    /**
     * 10 minutes, which is 600000 ms.
     */
    private final long timeInterval = 10 * 60 * 1000;
    /**
     * List order is display order, with index 0 at the top.
     */
    private List<AVIMMessage> messages = new ArrayList<>();

    public MultipleItemAdapter(String selfId, String otherId) {
        this.otherId = otherId;
        this.selfId = selfId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == textSelfViewType) {
            return new ChatItemTextHolder(parent.getContext(), parent, selfId,true);
        } else if (viewType == imageSelfViewType) {
            return new ChatItemImageHolder(parent.getContext(), parent, selfId,true);
        } else if (viewType == locationSelfViewType) {
            return new ChatItemLocationHolder(parent.getContext(), parent, selfId,true);
        } else if (viewType == productSelfViewType) {
            return new ChatItemProductHolder(parent.getContext(), parent, selfId,true);
        } else if (viewType == textOtherViewType) {
            return new ChatItemTextHolder(parent.getContext(), parent, otherId,false);
        } else if (viewType == imageOtherViewType) {
            return new ChatItemImageHolder(parent.getContext(), parent, otherId,false);
        } else if (viewType == locationOtherViewType) {
            return new ChatItemLocationHolder(parent.getContext(), parent, otherId,false);
        } else if (viewType == productOtherViewType) {
            return new ChatItemProductHolder(parent.getContext(), parent, otherId,false);
        } else if (viewType == riskTipViewType) {
            return new RiskTipItemHolder(parent.getContext(), parent);
        } else if (viewType == 100) {
            // Typed messages of other kinds (audio, for one) show as a bubble without content.
            return new ChatItemTextHolder(parent.getContext(), parent, selfId,true);
        } else if (viewType == 200) {
            return new ChatItemTextHolder(parent.getContext(), parent, otherId,false);
        }
        // Codes with no holder, such as -1 for non-typed messages, return null here.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CommonViewHolder) holder).bindData(this.messages.get(position));
        // Only ChatItemHolder instances get a time header.
        if (holder instanceof ChatItemHolder) {
            ((ChatItemHolder) holder).showTimeView(shouldShowTime(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        final AVIMMessage message = this.messages.get(position);
        // The instanceof test already rejects null.
        if (message != null && message instanceof AVIMTypedMessage) {
            AVIMTypedMessage typedMessage = ((AVIMTypedMessage) message);
            boolean isMeSend = true;
            // A null or empty sender counts as sent by the current client.
            if (!TextUtils.isEmpty(message.getFrom())) {
                isMeSend = message.getFrom().equals(AVImClientManager.getInstance().getClientId());
            }
            if (typedMessage.getMessageType() == AVIMReservedMessageType.TextMessageType.getType()) {
                //文本消息
                return isMeSend ? textOtherViewType : textSelfViewType;
            } else if (typedMessage.getMessageType() == AVIMReservedMessageType.ImageMessageType.getType()) {
                //图片消息
                return isMeSend ? imageOtherViewType : imageSelfViewType;
            } else if (typedMessage.getMessageType() == 10) {
                // Custom types 10 and 11 map to the location and product codes; type 20 maps to
                // the risk tip code whatever the sender.
                return isMeSend ? locationOtherViewType : locationSelfViewType;
            } else if (typedMessage.getMessageType() == 11) {
                return isMeSend ? productOtherViewType : productSelfViewType;
            } else if (typedMessage.getMessageType() == 20) {
                return riskTipViewType;
            }
            // Any other typed message gets 200 or 100, which onCreateViewHolder turns into a text
            // holder.
            return isMeSend ? 200 : 100;
        }
        // Non-typed or null messages get -1.
        return -1;
    }

    public void setMessageList(List<AVIMMessage> avimTypedMessageList) {
        this.messages.clear();
        // A null list simply leaves the adapter empty.
        if (null != avimTypedMessageList) {
            this.messages.addAll(avimTypedMessageList);
        }
    }

    public void addMessageList(List<AVIMMessage> avimTypedMessageList) {
        // Inserts the whole list at the top in its given order; unlike setMessageList, this throws
        // on a null list.
        this.messages.addAll(0, avimTypedMessageList);
    }

    public void addMessage(AVIMMessage avimTypedMessage) {
        // Appends one message at the bottom.
        this.messages.addAll(Collections.singletonList(avimTypedMessage));
    }

    /**
     * Returns the top message, or null when the list is empty.
     */
    public AVIMMessage getFirstMessage() {
        if (null != this.messages && this.messages.size() > 0) {
            return this.messages.get(0);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return this.messages.size();
    }

    /**
     * The first row always shows a time; later rows show one only when the gap is over 10 minutes.
     * Timestamps 0 and 600000 give false, while 0 and 600001 give true.
     */
    private boolean shouldShowTime(int position) {
        if (position == 0) {
            return true;
        }
        long lastTime = messages.get(position - 1).getTimestamp();
        long curTime = messages.get(position).getTimestamp();
        return !(curTime - lastTime <= timeInterval);
    }

    /**
     * Only the text, image and location codes get larger pools; product and risk tip holders keep
     * RecyclerView's default pool size.
     */
    public void resetRecycledViewPoolSize(RecyclerView recyclerView) {
        recyclerView.getRecycledViewPool().setMaxRecycledViews(textSelfViewType, 25);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(imageSelfViewType, 10);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(locationSelfViewType, 10);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(textOtherViewType, 25);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(imageOtherViewType, 10);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(locationOtherViewType, 10);
    }
}
