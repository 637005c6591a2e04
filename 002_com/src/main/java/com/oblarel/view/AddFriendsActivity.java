/*
 * Screen that offers several ways to add or invite friends: binding or authorizing Sina Weibo, a
 * keyword search, an SMS invite and a WeChat share dialog. Clicks start other activities or SDK
 * calls, while network replies from netUserManager reach eventListener, which turns them into
 * Message objects for handler so toasts, dialog dismissal and navigation happen on the handler's
 * thread. The progress dialog is shown before Weibo SSO and stays up until the Sina reply is
 * handled or authorization fails or is cancelled. The invite dialog is built once and reused.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.utility.ImageUtility;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;
import com.oblarel.view.customview.PopDialog;
import com.oblarel.view.customview.ProgressDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.TCAgent;

public class AddFriendsActivity extends BaseCompatActivity {
    private ImageButton btnBack;
    private TextView tvTitle;
    private RelativeLayout rlAddFriendBySina;
    private RelativeLayout rlAddFriendByContacts;
    private RelativeLayout rlAddFriendByWeiXin;
    private ImageView searchIcon;
    private EditText etSearch;
    private ProgressDialog progressDialog;
    private AuthInfo sinaAuthInfo;
    private SsoHandler ssoHandler;
    private IWXAPI wxApi;
    private NetUserManager netUserManager;
    private Activity activity;
    private PopDialog invitePopDialog;
    private UserCenter userCenter;
    private long userId;
    /**
     * Set from the "invite_friend" intent extra; when true the WeChat invite dialog opens as soon
     * as the views are ready.
     */
    private boolean inviteFriend;

    /**
     * Tags carried in Message.arg1 and as request codes: requestNone marks a network failure, and
     * requestSina and requestTencent mark account-binding replies; codeOk and codeFail go in arg2.
     */
    private final int requestNone = -1;
    private final int requestSina = 1;
    private final int requestTencent = 2;
    private final int requestInvite = 3;
    private final int codeOk = 1;
    private final int codeFail = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_friends_activity);
        Intent intent = getIntent();
        // A missing intent leaves inviteFriend false, so the screen opens without the invite
        // dialog.
        if (intent != null) {
            inviteFriend = intent.getBooleanExtra("invite_friend", false);
        }
        // initViews must run before bindListeners, since the listeners dereference the views and
        // userCenter it assigns.
        initViews();
        bindListeners();
    }

    private void initViews() {

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.tv_add_friend);

        rlAddFriendBySina = (RelativeLayout) findViewById(R.id.rlAddFriendBySina);
        rlAddFriendByContacts = (RelativeLayout) findViewById(R.id.rlAddFriendByContacts);
        rlAddFriendByWeiXin = (RelativeLayout) findViewById(R.id.rlAddFriendByWeiXin);
        etSearch = (EditText) findViewById(R.id.etSearch);
        searchIcon = (ImageView) findViewById(R.id.ivSearch);

        userCenter = UserCenter.getInstance(this);
        // The user id is read once here and reused for every search started from this screen.
        userId = userCenter.getNetId();
        progressDialog = new ProgressDialog(this);

        sinaAuthInfo = new AuthInfo(this, "YOUR_SINA_APP_KEY", "http://api.travel.example/accounts/oauth2_sina/login/callback/", null);
        ssoHandler = new SsoHandler(this, sinaAuthInfo);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        netUserManager = new NetUserManager(this);
        // Assigned before the invite check below because showInviteDialog builds its PopDialog and
        // toast with this field.
        activity = this;

        // Runs last in initViews because showInviteDialog needs wxApi and netUserManager, both
        // created above.
        if(inviteFriend){
            showInviteDialog();
        }
    }

    private void bindListeners() {

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                finish();
            }
        });

        rlAddFriendBySina.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // A user already bound to Sina goes straight to the SNS friend list; otherwise the
                // bind flow runs and the list opens from handler or onActivityResult once binding
                // succeeds.
                if(!userCenter.getUser().isBindSina){
//                    通过新浪微博授权获取好友信息
                    authorizeSina();
                }else{
                    Intent intent = new Intent();
                    intent.setClass(activity, AddFriendsBySNSActivity.class);
                    startActivity(intent);
                    TCAgent.onEvent(AddFriendsActivity.this, getString(R.string.talking_data_add_friends), getString(R.string.talking_data_add_friends_sina));

                }
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is included so a hardware Enter key also triggers the search, not only
                // the keyboard's Done action.
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_NULL)) {
                    String keyword = VdsAgent.trackEditTextSilent(etSearch).toString();
                    // An empty keyword starts no search and logs no event.
                    if (!keyword.isEmpty()) {
                        FriendListActivity.startSearch(AddFriendsActivity.this, userId, keyword);
                        TCAgent.onEvent(AddFriendsActivity.this, getString(R.string.talking_data_add_friends), getString(R.string.talking_data_add_friends_search));

                    }
                }
                // Returning false leaves the event unconsumed, so the editor's default action
                // handling still runs.
                return false;
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Same search path as the keyboard action, so the icon and the Done key behave the
                // same.
                String keyword = VdsAgent.trackEditTextSilent(etSearch).toString();
                if (!keyword.isEmpty()) {
                    FriendListActivity.startSearch(AddFriendsActivity.this, userId, keyword);
                    TCAgent.onEvent(AddFriendsActivity.this, getString(R.string.talking_data_add_friends), getString(R.string.talking_data_add_friends_search));

                }
            }
        });

        rlAddFriendByContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                try{
                    // Opens the SMS composer with the invite text prefilled; recipients are chosen
                    // in that app.
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.putExtra("sms_body", getString(R.string.et_invite_text));
                    it.setType("vnd.android-dir/mms-sms");
                    startActivity(it);
                } catch (ActivityNotFoundException ex) {

                }
                TCAgent.onEvent(AddFriendsActivity.this, getString(R.string.talking_data_add_friends), getString(R.string.talking_data_add_friends_contacts));

            }
        });

        rlAddFriendByWeiXin.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                showInviteDialog();
            }
        });
    }

    /**
     * Only opens when the WeChat app is installed, otherwise a toast explains why nothing happens.
     * The dialog and its item listener are created on first use and kept in invitePopDialog for
     * later calls.
     */
    public void showInviteDialog() {
        if (wxApi.isWXAppInstalled()) {
            if (invitePopDialog == null) {
                String[] items = {getString(R.string.btn_wechat_friend_circle), getString(R.string.btn_wechat_friend)};
                invitePopDialog = new PopDialog(activity, getString(R.string.tv_invite_friends), items);

                invitePopDialog.setOnItemClick(new AdapterView.OnItemClickListener() {
                    @Override
                    @Instrumented
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        VdsAgent.onItemClick(this, adapterView, view, position, id);
                        // Item 0 shares to the WeChat timeline and item 1 to a single chat,
                        // matching the order of the items array; each choice also reports the
                        // invite to the server under requestInvite.
                        if (position == 0) {
                            inviteByWeiXin(SendMessageToWX.Req.WXSceneTimeline);
                            netUserManager.reportActivity("invite_friend", "friends_circle", eventListener, requestInvite);
                            TCAgent.onEvent(AddFriendsActivity.this, getString(R.string.talking_data_add_friends), getString(R.string.talking_data_add_friends_weixin_friends));

                        } else if (position == 1) {
                            inviteByWeiXin(SendMessageToWX.Req.WXSceneSession);
                            netUserManager.reportActivity("invite_friend", "friends", eventListener, requestInvite);
                            TCAgent.onEvent(AddFriendsActivity.this, getString(R.string.talking_data_add_friends), getString(R.string.talking_data_add_friends_weixin));

                        }
                        // Dismissed after any item, including positions outside 0 and 1.
                        invitePopDialog.dismiss();
                    }
                });
            }

            // The isShowing check keeps a second call, such as a click while the dialog is open,
            // from showing it twice.
            if (!invitePopDialog.isShowing()) {
                invitePopDialog.show();
            }
        } else {
            Utility.showToast(activity, R.string.toast_wechat_uninstalled_friends);
        }
    }


    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        // The null check lets this run even if initViews has not yet created the dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * With the Weibo app present, SSO runs in place and its result arrives through
     * onActivityResult and weiboAuthListener; without it, SNSBindActivity is started with type 0
     * and request code 1001.
     */
    private void authorizeSina() {
        if (LoginActivity.isSinaWeiboInstalled(activity)) {
            showProgress();
            ssoHandler.authorize(weiboAuthListener);
        } else {
            Intent intent = new Intent();
            intent.setClass(activity, SNSBindActivity.class);
            intent.putExtra("type", 0);
            activity.startActivityForResult(intent, 1001);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to the Weibo SSO handler first so it can finish authorization.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // 1001 is the request code used by authorizeSina for SNSBindActivity; a RESULT_OK return
        // means binding finished, so the SNS friend list opens.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            intent.setClass(activity, AddFriendsBySNSActivity.class);
            startActivity(intent);

        }
    }


    WeiboAuthListener weiboAuthListener = new WeiboAuthListener() {
        @Override
        public void onComplete(Bundle bundle) {
            // The token and its lifetime are passed as strings to connectSina; the progress dialog
            // stays up until handler receives the requestSina reply.
            String access_token = bundle.getString("access_token");
            String expires_in = bundle.getString("expires_in");
            netUserManager.connectSina(access_token, expires_in, eventListener, requestSina);

        }
        @Override
        public void onWeiboException(WeiboException e) {
            dismissProgress();
        }

        @Override
        public void onCancel() {
            dismissProgress();
        }
    };

    private HttpTask.EventListener eventListener = new HttpTask.EventListener() {

        @Override
        public void onReturnValues(String values, int requestCode, int returnCode) {

            Message msg = new Message();
            Logger.debug("debug", "requestCode = " + requestCode + "; returnCode = " + returnCode + "; values = " + values);
            // A return code of 0 first posts a requestNone message for the network toast, then
            // falls through with a fresh Message, so a second message for the same request code is
            // also sent.
            if (returnCode == 0) {
                msg.arg1 = requestNone;
                handler.sendMessage(msg);
                msg = new Message();
            }
            msg.arg1 = requestCode;
            // Only binding requests get a result code; any status other than 200 is a failure, and
            // the parsed error text goes in obj for a toast. A 0 return on requestSina therefore
            // gives codeFail plus the error from values.
            if (requestCode == requestSina || requestCode == requestTencent) {
                if (returnCode == 200) {
                    msg.arg2 = codeOk;
                } else {
                    msg.arg2 = codeFail;
                    msg.obj = Utility.parseErrorMessage(values);
                }
            }
            // Messages for requestInvite carry only arg1 and match no branch in handler, so invite
            // reports change nothing on screen apart from the network-failure toast.
            handler.sendMessage(msg);
        }

        @Override
        public void onReturnBytes(byte[] imageData, int requestCode, int returnCode) {
        }

        @Override
        public void onStart(int requestCode) {
        }
    };

    /**
     * Created while the activity is constructed, so it uses that thread's looper and handleMessage
     * runs there, which allows the toasts and startActivity calls below.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.arg1 == requestNone) {
                Utility.showToast(activity, R.string.toast_error_network);
            }

            if (msg.arg1 == requestSina) {
                dismissProgress();
                // On success the bind flag is saved in userCenter, so the next Sina click skips
                // authorization and opens the list directly.
                if (msg.arg2 == codeOk) {
                    userCenter.setSinaBind(true);
                    Intent intent = new Intent();
                    intent.setClass(activity, AddFriendsBySNSActivity.class);
                    startActivity(intent);

                } else if (msg.obj != null) {
                    Utility.showToastMessage(getApplicationContext(), msg.obj.toString());
                }
            }

            if (msg.arg1 == requestTencent) {
                dismissProgress();
                if (msg.arg2 == codeOk) {
                    userCenter.setTencent(true);
                    Intent intent = new Intent();
                    intent.setClass(activity, AddFriendsBySNSActivity.class);
                    startActivity(intent);

                } else if (msg.obj != null) {
                    Utility.showToastMessage(getApplicationContext(), msg.obj.toString());
                }
            }
        }
    };

    /**
     * Shares a link to the app download page built from string resources; scene selects timeline
     * or single chat.
     */
    public void inviteByWeiXin(int scene) {
        WXWebpageObject webpageObj = new WXWebpageObject();
        webpageObj.webpageUrl = getString(R.string.app_download_url_to_weixin);

        WXMediaMessage msg = new WXMediaMessage(webpageObj);
        String content = getString(R.string.share_invites_content_to_weixin);

        // The timeline uses the invite text as the title, while a chat uses the app name as the
        // title and the invite text as the description.
        if (scene == SendMessageToWX.Req.WXSceneTimeline) {
            msg.title = content;
        } else {
            msg.title = getString(R.string.app_name);
            // The check is on the encoded byte count: text of 1024 bytes or more is cut to its
            // first 300 characters, so 1200 bytes of content becomes a 300-character description.
            if (content.getBytes().length < 1024) {
                msg.description = content;
            } else {
                content = content.substring(0, 300);
                msg.description = content;
            }

        }

        Bitmap thumbnailBitmapWX = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        if (thumbnailBitmapWX != null && !thumbnailBitmapWX.isRecycled()) {
            byte[] bytes = ImageUtility.bitmapToPngBytes(thumbnailBitmapWX, true);
            // The thumbnail is attached only when its PNG bytes are under 32 * 1024 = 32768; a
            // larger image leaves thumbData unset and the message is sent without one.
            if (bytes.length < 32 * 1024) {
                msg.thumbData = bytes;
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request a transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;

        req.scene = scene;
        wxApi.sendReq(req);

    }
}
