/*
 * Drives the chat screen under Robolectric against an in-process realtime service and the test
 * server's store. Each test logs in through ImTestSupport, opens OblaRelChatActivity from the
 * intent a starter method or a settings button fires, and waits until the menu is shown and the
 * list has an adapter. The other side of the chat is played by opening a second client as the
 * hunter or as the service user and sending into the same conversation. Results are checked both
 * in the rendered list and in the stored history, and the picker screens are stood in for by
 * answering the chat's result requests.
 */
package com.oblarel.im;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.InProcessRealtime;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.oblarel.CrashApplication;
import com.oblarel.R;
import com.oblarel.im.message.BTIMLocationMessage;
import com.oblarel.net.Constant;
import com.oblarel.view.AccountSettingActivity;
import com.oblarel.view.MessageFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A chat with a hunter opened from a product: text, a picture and a place go out, the hunter's
 * reply comes in, the history comes back; a message of a kind the chat has no bubble for still gets
 * its row; and blocking and reporting the hunter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CrashApplication.class)
public class ChatTest {
    private ImTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ImTestSupport();
        support.logIn();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** The chat as the product page opens it (startChatWithProduct), loaded. */
    private ActivityController<OblaRelChatActivity> openChat(long productId) throws Exception {
        // A positive product id opens the chat the way a product page does; 0 opens a plain chat
        // with the same hunter.
        if (productId > 0) {
            OblaRelChatActivity.startChatWithProduct(support.context, ImTestSupport.HUNTER, "陈默", productId, "");
        } else {
            OblaRelChatActivity.startChat(support.context, ImTestSupport.HUNTER, "陈默", "");
        }
        Intent intent = shadowOf((Application) support.context).getNextStartedActivity();
        final ActivityController<OblaRelChatActivity> chat = Robolectric.buildActivity(OblaRelChatActivity.class, intent).setup();
        // The chat is ready once the menu is visible and the list has an adapter; rows can only be
        // counted after that.
        ImTestSupport.await("the chat", () -> chat.get().findViewById(R.id.iv_menu).getVisibility() == View.VISIBLE
                && list(chat).getAdapter() != null);
        return chat;
    }

    private static RecyclerView list(ActivityController<OblaRelChatActivity> chat) {
        return (RecyclerView) chat.get().findViewById(R.id.recycler_view_chat);
    }

    private static String picture(File file) throws Exception {
        // A real 40 by 30 PNG is written, so the chat has an actual image file to send.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** A tap, then the frame after it (ButterKnife takes one click a frame). */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Answers the screen the chat started for a result, as that screen would. */
    private static void answer(Activity activity, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // Feeds RESULT_OK and the data back for the most recent request made with
        // startActivityForResult, as if that screen had finished.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    private static List<Integer> types(String conversationId) {
        List<Integer> types = new ArrayList<>();
        // Reads up to 20 stored messages and records each one's message type, in history order.
        for (AVIMMessage message : InProcessRealtime.history(conversationId, 20, null)) {
            types.add(((AVIMTypedMessage) message).getMessageType());
        }
        return types;
    }

    @Test
    public void sendsTextPictureAndPlaceGetsTheReplyAndLoadsTheHistory() throws Exception {
        final ActivityController<OblaRelChatActivity> chat = openChat(101);
        Activity activity = chat.get();
        ((EditText) activity.findViewById(R.id.edtInput)).setText("周六早上有空吗");
        tap(activity, R.id.iv_send);

        tap(activity, R.id.iv_chat_tool_photo);
        // The photo picker's answer is an "images" array of file paths, here a single picture in
        // the cache folder.
        Intent photos = new Intent().putExtra("images", new String[]{picture(new File(activity.getCacheDir(), "hutong.png"))});
        answer(activity, photos);

        tap(activity, R.id.iv_chat_tool_location);
        Intent place = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // The place button must start IMSelectLocationActivity; its localPath extra names the file
        // where the map picture is expected, so a picture is written there before answering.
        assertEquals(IMSelectLocationActivity.class.getName(), place.getComponent().getClassName());
        picture(new File(place.getStringExtra("localPath")));
        answer(activity, new Intent().putExtra("Latitude", 39.9371).putExtra("Longitude", 116.4035));

        final String conversationId = AVImClientManager.getInstance().getConversationId();
        // Sending is asynchronous, so the test waits until four messages are stored before reading
        // their types.
        ImTestSupport.await("four messages sent", () -> types(conversationId).size() == 4);
        // Index 1 is the text, 2 the photo (type -2) and 3 the place (type 10); the message at
        // index 0, type 11, is stored before the typed text and is sent by the product chat
        // itself.
        assertEquals("[11, -1, -2, 10]", types(conversationId).toString());
        List<AVIMMessage> sent = InProcessRealtime.history(conversationId, 20, null);
        assertEquals("周六早上有空吗", ((AVIMTextMessage) sent.get(1)).getText());
        // The latitude travels as a string attribute of the location message.
        assertEquals("39.9371", ((BTIMLocationMessage) sent.get(3)).getAttrs().get("latitude"));

        AVIMConversation hunterSide = ImTestSupport.conversationWith(ImTestSupport.openClient(ImTestSupport.HUNTER),
                ImTestSupport.ME);
        // Both sides must resolve to the same conversation, so the reply reaches the open chat.
        assertEquals(conversationId, hunterSide.getConversationId());
        AVIMTextMessage reply = new AVIMTextMessage();
        reply.setText("有的，七点南锣鼓巷见");
        ImTestSupport.send(hunterSide, reply);
        // Five rows: the four stored messages and the reply.
        ImTestSupport.await("the reply shown", () -> list(chat).getAdapter().getItemCount() == 5);
        chat.pause().stop().destroy();

        // Reopened without a product, the chat must rebuild the same five rows from history alone.
        ActivityController<OblaRelChatActivity> again = openChat(0);
        ImTestSupport.await("the history", () -> list(again).getAdapter().getItemCount() == 5);
        again.pause().stop().destroy();
    }

    /** A voice message, a kind the chat has no bubble for. */
    @AVIMMessageType(type = -3)
    public static class AudioMessage extends AVIMTypedMessage {
    }

    @Test
    public void aMessageOfAnotherKindGetsARowAndTheChatGoesOn() throws Exception {
        final ActivityController<OblaRelChatActivity> chat = openChat(0);
        AVIMConversation hunterSide = ImTestSupport.conversationWith(ImTestSupport.openClient(ImTestSupport.HUNTER),
                ImTestSupport.ME);
        ImTestSupport.send(hunterSide, new AudioMessage());
        AVIMTextMessage reply = new AVIMTextMessage();
        reply.setText("听到了吗");
        ImTestSupport.send(hunterSide, reply);
        // Both messages must be laid out as rows, so the unknown type neither drops out nor stops
        // the text after it.
        ImTestSupport.await("both shown", () -> list(chat).getChildCount() == 2);
        chat.pause().stop().destroy();
    }

    @Test
    public void thePlacePickerOpensBeforeAnyFixAndSendsTheMapCentre() throws Exception {
        ActivityController<OblaRelChatActivity> chat = openChat(0);
        tap(chat.get(), R.id.iv_chat_tool_location);
        Intent place = shadowOf(chat.get()).peekNextStartedActivityForResult().intent;
        // The picker is built and used straight away, before any location fix, so the position it
        // returns must come from the map's centre.
        IMSelectLocationActivity picker = Robolectric.buildActivity(IMSelectLocationActivity.class, place).setup().get();
        picker.findViewById(R.id.tv_send_location).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(shadowOf(picker).getResultIntent().hasExtra("Latitude"));
        chat.pause().stop().destroy();
    }

    @Test
    public void feedbackOpensTheServiceUsersChatAndSends() throws Exception {
        Activity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        settings.findViewById(R.id.tvFeedback).performClick();
        // The feedback button starts the chat with the service user.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        final ActivityController<OblaRelChatActivity> chat = Robolectric.buildActivity(OblaRelChatActivity.class, intent).setup();
        // The menu shows once the service user's profile has come.
        ImTestSupport.await("the service user", () -> chat.get().findViewById(R.id.iv_menu).getVisibility() == View.VISIBLE
                && list(chat).getAdapter() != null);
        assertEquals("客服助手", ((TextView) chat.get().findViewById(R.id.tv_name)).getText().toString());
        ((EditText) chat.get().findViewById(R.id.edtInput)).setText("行程同步不了");
        tap(chat.get(), R.id.iv_send);
        final String conversationId = AVImClientManager.getInstance().getConversationId();
        // The service user's id must be a member of the conversation the chat created.
        assertTrue(InProcessRealtime.members(conversationId).contains(String.valueOf(Constant.ID_CUSTOEMER)));
        ImTestSupport.await("the message kept", () -> !InProcessRealtime.history(conversationId, 20, null).isEmpty());
        // The typed text is the first and only stored message.
        assertEquals("行程同步不了", ((AVIMTextMessage) InProcessRealtime.history(conversationId, 20, null).get(0)).getText());
        AVIMTextMessage reply = new AVIMTextMessage();
        reply.setText("请先退出再登录一次");
        ImTestSupport.send(ImTestSupport.conversationWith(ImTestSupport.openClient(Constant.ID_CUSTOEMER), ImTestSupport.ME), reply);
        ImTestSupport.await("the reply shown", () -> list(chat).getAdapter().getItemCount() == 2);
        chat.pause().stop().destroy();

        // Opened again, the chat with the service account (an id past an int) loads its history,
        // and the message tab keeps the conversation.
        settings.findViewById(R.id.tvFeedback).performClick();
        // Reopening the feedback chat must find the same conversation, with its two messages,
        // through the service user's id, which is past the int range.
        ActivityController<OblaRelChatActivity> again = Robolectric.buildActivity(OblaRelChatActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        ImTestSupport.await("the history", () -> list(again).getAdapter() != null && list(again).getAdapter().getItemCount() == 2);
        again.pause().stop().destroy();
        ActivityController<MessageFragmentActivity> tab = Robolectric.buildActivity(MessageFragmentActivity.class).setup();
        ListView chats = (ListView) tab.get().findViewById(R.id.lvConversations);
        // The message tab lists exactly one conversation, the one with the service user.
        ImTestSupport.await("the service chat listed", () -> chats.getAdapter().getCount() == 1);
        tab.pause().stop().destroy();
    }

    @Test
    public void blocksAndReportsTheOtherUser() throws Exception {
        ActivityController<OblaRelChatActivity> chat = openChat(0);
        OblaRelChatActivity activity = chat.get();
        activity.findViewById(R.id.iv_menu).performClick();
        // The popup's content view is kept and clicked again after the menu reopens, so the test
        // relies on the popup keeping the same content view.
        View menu = activity.popupWindow.getContentView();
        menu.findViewById(R.id.tv_block_sb).performClick();
        // Blocking writes a blacklist row from the current user to the hunter; the test waits
        // because the request runs in the background.
        ImTestSupport.await("the block", () -> support.server.store().table("blacklist").first(b ->
                b.getLongValue("user_id") == ImTestSupport.ME && b.getLongValue("target_id") == ImTestSupport.HUNTER) != null);

        activity.findViewById(R.id.iv_menu).performClick();
        menu.findViewById(R.id.tv_report).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        ActivityController<IMReportActivity> reportScreen = Robolectric.buildActivity(IMReportActivity.class, report).setup();
        ((RadioButton) reportScreen.get().findViewById(R.id.rb_report3)).setChecked(true);
        reportScreen.get().findViewById(R.id.tv_report).performClick();
        // The report screen finishes once the report is saved, so the row can be read only after
        // that.
        ImTestSupport.await("the report", () -> reportScreen.get().isFinishing());
        // The reports table holds only this row, so its first row is the report just made.
        JSONObject row = support.server.store().table("reports").first(r -> true);
        assertEquals(ImTestSupport.HUNTER, row.getLongValue("target_id"));
        assertEquals(3, row.getIntValue("reason_type"));
        assertTrue("user".equals(row.getString("target_type")));
        chat.pause().stop().destroy();
    }
}
