/*
 * Chat row for a text message. It adds a text bubble whose layout depends on the side and the
 * current mode, sets the message text, and turns qualifying URLs in it into underlined links that
 * open WebViewActivity. The link colour is chosen in the constructor and stored as the TextView's
 * tag, which bindData reads back. Long-pressing copies the text to the clipboard with a toast. A
 * tap publishes the scroll-to-bottom event when the bus has observers.
 */
package com.oblarel.im.viewholder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.oblarel.R;
import com.oblarel.im.event.ImEditViewToBottomEvent;
import com.oblarel.im.link.Link;
import com.oblarel.im.link.LinkBuilder;
import com.oblarel.utility.PrefUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.WebViewActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatItemTextHolder extends ChatItemHolder {

    protected TextView textView;

    public ChatItemTextHolder(Context context, ViewGroup parent, String avatarUrl, boolean isLeft) {
        super(context, parent, avatarUrl, isLeft);
        if (isLeft) {
            // Mode 1 uses one pair of bubble layouts and every other mode uses the im_hunter pair;
            // left and right layouts use different text view ids.
            if (PrefUtils.getCurrentMode(context) == 1) {
                conventLayout.addView(View.inflate(getContext(), R.layout.im_chat_item_left_text_layout, null));
            } else {
                conventLayout.addView(View.inflate(getContext(), R.layout.im_hunter_chat_item_left_text_layout, null));
            }
            textView = (TextView) itemView.findViewById(R.id.chat_left_text_tv_content);
            // The tag holds an int colour that bindData unboxes, so it must be set here before any
            // bind.
            if (PrefUtils.getCurrentMode(context) == 1) {
                textView.setTag(Color.parseColor("#43bdcd"));
            } else {
                textView.setTag(Color.parseColor("#ee6c3f"));
            }
        } else {
            if (PrefUtils.getCurrentMode(context) == 1) {
                conventLayout.addView(View.inflate(getContext(), R.layout.im_chat_item_right_text_layout, null));
            } else {
                conventLayout.addView(View.inflate(getContext(), R.layout.im_hunter_chat_item_right_text_layout, null));
            }
            textView = (TextView) itemView.findViewById(R.id.chat_right_text_tv_content);
            // Right-side bubbles use the same link colour in every mode.
            textView.setTag(Color.parseColor("#ffffff"));
        }
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("VoyageMsg", textView.getText()));
                Utility.showToastMessage(getContext(), getContext().getResources().getString(R.string.tv_copy_to_clipboard));
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (rxBus.hasObservers()) {
                    rxBus.send(new ImEditViewToBottomEvent());
                }
            }
        });
    }

    @Override
    public void bindData(final Object data) {
        super.bindData(data);
        AVIMMessage message = (AVIMMessage) data;
        if (message instanceof AVIMTextMessage) {
            AVIMTextMessage textMessage = (AVIMTextMessage) message;
            // Plain text is set first, so a message with no qualifying link, or a failure in
            // linkifyText, still shows unstyled.
            textView.setText(textMessage.getText());
            linkifyText(textMessage.getText(), (int) textView.getTag());
        }
    }

    private void linkifyText(String text, final int linkColor) {
        try {
            final List<Link> links = new ArrayList<>();

            // Matches an optional http, https or ftp scheme, one or more dot-terminated labels, a
            // top-level part of two or more letters and an optional port, then a lazily matched
            // tail. The lookbehind stops a match from starting in the middle of a word or path.
            String urlPattern = "(?<![a-zA-Z0-9:\\/])((http|https|ftp):\\/\\/)?([A-Za-z0-9-]+\\.)+[A-Za-z]{2,}?(:[0-9]+)?[.\\/=\\?%\\-&_~`@\\[\\]\\':+!]*([^\\\"\\\"])*?(?![\\/=\\?%\\-&_\\[\\]\\':+A-Za-z0-9.])";
            Pattern link = Pattern.compile(urlPattern,Pattern.CASE_INSENSITIVE);
            Matcher mentionMatch = link.matcher(text);
            while (mentionMatch.find()) {
                final String url = mentionMatch.group();
                Link urlLink = new Link(url);
                // Only matches whose host is on voyage.example become links; all other matches
                // stay plain text.
                if (!isVoyageUrl(url)){
                    continue;
                }
                // Each link opens the URL captured for its own match, not the clicked text passed
                // to the callback.
                urlLink.setColor(linkColor).setBold(false).setUnderlined(true).setClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String clickedText) {
                        try {
                            Intent intent = new Intent();
                            intent.setClass(getContext(), WebViewActivity.class);
                            intent.putExtra("isLoadJS", true);
                            intent.putExtra("url", url);
                            getContext().startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                links.add(urlLink);
            }
            // LinkBuilder runs only when at least one link qualified; any exception in matching or
            // building is logged and the text stays plain.
            if (links.size() > 0) {
                LinkBuilder.on(textView)
                        .addLinks(links)
                        .build();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static boolean isVoyageUrl(String url) {
        Uri uri = Uri.parse(url.contains("://") ? url : "http://" + url);
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals("voyage.example") || host.endsWith(".voyage.example");
    }
}
