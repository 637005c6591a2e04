/*
 * Shows the comment thread for one trip story and lets the signed-in user post comments or
 * replies, delete comments, and like or unlike the story. A caller opens the screen through start
 * with the trip id and its initial state. onCreate binds the views, wires the listeners, then asks
 * NetTripManager for the story's likes and comments. Each network callback parses the JSON reply
 * and posts a numbered message to handler, which applies the result to the views and to the
 * adapter's list. When the screen closes, the like flag and a comment-count delta go back to the
 * caller through setResult.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.SpotComment;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTripManager;
import com.oblarel.net.bean.NetUser;
import com.oblarel.utility.Utility;
import com.oblarel.view.adapter.StoryCommentsAdapter;
import com.oblarel.view.base.BaseCompatActivity;
import com.oblarel.view.customview.LoadAnimationView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeStoriesCommentsActivity extends BaseCompatActivity implements View.OnClickListener, StoryCommentsAdapter.AdapterClickCallback, StoryCommentsAdapter.OnItemClickListener {
    private EditText commentEdit;
    private RelativeLayout commentInputLayout;
    private ImageButton submitButton;
    private ImageButton backButton;
    private ImageButton likeButton;
    private RecyclerView commentsList;
    private TextView storyNameText;
    /**
     * Parsed from the load reply in loadComments and given to the adapter in message 0. It is null
     * until then, so the item-click and delete paths depend on the load having finished.
     */
    private SpotCommentList comments;
    private StoryCommentsAdapter commentsAdapter;
    private NetTripManager netTripManager;
    private UserCenter userCenter;
    /**
     * Set when a comment row is tapped: the reply text that is put in front of the posted comment,
     * paired with replyToId, the user id sent with it. Both are reset to empty whenever the edit
     * box becomes blank.
     */
    private String replyPrefix = "";
    private String replyToId = "";
    private String tripId;
    private String commentsId;
    private boolean liked;
    private String tripName = "";
    private LoadAnimationView loadingView;

    private AlertDialog alertDialog;

    /**
     * Index into the comment list, not an adapter position, of the row last long-pressed. The
     * delete confirm button and message 5 both read it later, so it must not change between the
     * delete request and its reply.
     */
    private int selectedPosition = -1;
    /**
     * Count passed in by the caller, or -1 when the extra is absent. onBackPressed returns the
     * list's count minus this value.
     */
    private int commentCount;

    /**
     * Owner of the story, parsed from data.target.user. It is used only in the delete permission
     * check.
     */
    private NetUser targetUser = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_life_story_comments);
        // The views must be looked up first, because setListeners and initData both touch them.
        initViews();
        setListeners();
        initData();
    }

    private void initViews() {
        commentEdit = (EditText) this.findViewById(R.id.comment_edit);
        commentInputLayout = (RelativeLayout) this.findViewById(R.id.comment_edit_input);
        submitButton = (ImageButton) this.findViewById(R.id.comment_submit);
        backButton = (ImageButton) this.findViewById(R.id.ib_back);
        likeButton = (ImageButton) this.findViewById(R.id.ib_story_like);
        storyNameText = (TextView) this.findViewById(R.id.tv_storys_name);
        loadingView = (LoadAnimationView) this.findViewById(R.id.view_cloud_loading);
        commentsList = (RecyclerView) this.findViewById(R.id.rv_story_comments_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        commentsList.setLayoutManager(layoutManager);
        commentsList.setItemAnimator(new DefaultItemAnimator());
    }

    private void initData() {
        userCenter = UserCenter.getInstance(this);

        Intent intent = getIntent();
        // Kept only as the baseline for the delta returned in onBackPressed.
        commentCount = intent.getIntExtra("commentCount", -1);
        tripId = intent.getStringExtra("tripId");
        tripName = intent.getStringExtra("tripName");
        if (!TextUtils.isEmpty(tripName)) {
            storyNameText.setText(tripName);
        }

        // The like state from the intent sets the first icon. Message 0 later replaces it with the
        // server's is_liked value.
        liked = intent.getBooleanExtra("like", false);
        if (liked) {
            likeButton.setImageResource(R.drawable.btn_like_passed);
        } else {
            likeButton.setImageResource(R.drawable.btn_spot_liked_normal);
        }
        commentsId = intent.getStringExtra("commentsId");

        netTripManager = new NetTripManager(this);
        loadComments(tripId);
    }

    /**
     * Opens the screen for a result, so the caller gets the like flag back under requestCode. On
     * system back it also gets the comment-count delta.
     */
    public static void start(Activity activity, String tripId, String commentsId, String tripName, boolean liked, int commentCount, int requestCode) {
        Intent intent = new Intent(activity, LifeStoriesCommentsActivity.class);
        intent.putExtra("tripId", tripId);
        intent.putExtra("tripName", tripName);
        intent.putExtra("commentsId", commentsId);
        intent.putExtra("like", liked);
        intent.putExtra("commentCount", commentCount);
        activity.startActivityForResult(intent, requestCode);
    }

    private void setListeners() {
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        // The like button stays disabled until message 0 re-enables it, so no like or unlike can
        // be sent before the server's like state has loaded.
        likeButton.setClickable(false);

        commentInputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Tapping anywhere in the input area moves focus to the edit box and opens the
                // keyboard.
                commentEdit.setFocusable(true);
                commentEdit.requestFocus();
                Utility.showInput(commentEdit,LifeStoriesCommentsActivity.this);
            }
        });

        commentsList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change in scroll state hides the keyboard, so starting to scroll the list
                // closes it.
                Utility.hideSoftInput((View) commentEdit, (Context) LifeStoriesCommentsActivity.this);
            }
        });

        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text that is empty or only whitespace disables submit and also drops a pending
                // reply. Clearing the box therefore cancels a reply and restores the default hint.
                if (!TextUtils.isEmpty(editable.toString().trim())) {
                    submitButton.setClickable(true);
                    submitButton.setBackgroundResource(R.drawable.comment_submit_selector);
                } else {
                    commentEdit.setHint(getString(R.string.detail_comment_hint));
                    submitButton.setClickable(false);
                    replyPrefix = "";
                    replyToId = "";
                    submitButton.setBackgroundResource(R.drawable.submit_comment_disable);
                }
            }
        });
    }

    private void loadComments(String tripId) {
        // The 0 and 100 arguments are passed through unchanged to NetTripManager.
        netTripManager.getRecommendationAndComments(tripId, 0, new HttpTask.EventListener() {
            @Override
            public void onStart(int id) {
                showLoading();
            }

            @Override
            public void onReturnValues(String response, int id, int position) {
                // The loading view is hidden on every reply, including empty or failing ones,
                // before the reply is checked.
                hideLoading();
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.optInt("status");
                        // Only status 0 continues. Any other status, or a JSON error, posts no
                        // message, so no adapter is set and the like button stays disabled.
                        if (status == 0) {
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            comments = BeanFactory.parseSpotCommentList(dataObject.toString());

                            JSONObject targetObject = dataObject.optJSONObject("target");
                            JSONObject userObject = targetObject.optJSONObject("user");
                            targetUser = BeanFactory.parseUser(userObject.toString());

                            // The server's like state and story name replace the values taken from
                            // the intent. Message 0 then applies them to the views.
                            liked = targetObject.optBoolean("is_liked");
                            tripName = targetObject.optString("name");
                            handler.sendEmptyMessage(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onReturnBytes(byte[] response, int id, int position) {
            }
        }, 100);

    }

    private void postComment(String id, String comment, String replyTo, int action) {
        netTripManager.addTripComment(id, 0, comment, replyTo, new HttpTask.EventListener() {
            @Override
            public void onReturnValues(String response, int id, int position) {
                // Submit is re-enabled on any reply, before the status is checked, so the user can
                // try again after a failure.
                submitButton.setClickable(true);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.optInt("status");
                        if (status == 0) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            // The server id of the new comment travels in the message bundle, so
                            // message 2 can build a local row that carries the real id.
                            String commentId = data.optString("id");
                            Message message = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putString("id", commentId);
                            message.setData(bundle);
                            message.what = 2;
                            handler.sendMessage(message);
                        } else {
                            // A non-zero status posts message 1, which shows the failure toast. A
                            // JSON error, by contrast, posts nothing.
                            handler.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    handler.sendEmptyMessage(1);
                }

            }

            @Override
            public void onReturnBytes(byte[] response, int id, int position) {
            }

            @Override
            public void onStart(int id) {
            }
        }, action);
    }

    private void deleteComment(String commentId) {
        netTripManager.deleteTripComment(commentId, new HttpTask.EventListener() {
            @Override
            public void onReturnValues(String response, int id, int position) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.optInt("status");
                        // Success needs both status 0 and data.success equal to 1. Every other
                        // outcome, including an empty reply or a JSON error, posts message 6.
                        if (status == 0) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            int success = data.optInt("success");
                            if (success == 1) {
                                handler.sendEmptyMessage(5);
                            } else {
                                handler.sendEmptyMessage(6);
                            }
                        } else {
                            handler.sendEmptyMessage(6);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(6);
                    }
                } else {
                    handler.sendEmptyMessage(6);
                }
            }

            @Override
            public void onReturnBytes(byte[] response, int id, int position) {
            }

            @Override
            public void onStart(int id) {
            }
        }, 3);
    }

    private void likeTrip(long id, int action) {
        netTripManager.addTripRecommendation(id, action, 1, new HttpTask.EventListener() {
            @Override
            public void onReturnValues(String response, int id, int position) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.optInt("status");
                        if (status == 0) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            int success = data.optInt("success");
                            if (success == 1) {
                                // The flag changes only after the server confirms. A failed like
                                // leaves both the flag and the icon as they were.
                                liked = true;
                                handler.sendEmptyMessage(3);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onReturnBytes(byte[] response, int id, int position) {
            }

            @Override
            public void onStart(int id) {
            }
        });
    }

    private void unlikeTrip(long id, int action) {
        netTripManager.deleteTripRecommendation(id, action, 2, new HttpTask.EventListener() {
            @Override
            public void onReturnValues(String response, int id, int position) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.optInt("status");
                        if (status == 0) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            int success = data.optInt("success");
                            if (success == 1) {
                                // As in likeTrip, the flag is cleared only on a confirmed success,
                                // and then message 4 updates the icon and the like list.
                                liked = false;
                                handler.sendEmptyMessage(4);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onReturnBytes(byte[] response, int id, int position) {
            }

            @Override
            public void onStart(int id) {
            }
        });
    }


    /**
     * 跳转到用户主页
     *
     * @param userId 用户id
     */
    public void openUserProfile(long userId,String name) {
        // Compares the tapped user id with the current user's net id. Tapping your own avatar
        // opens nothing.
        long myId = UserCenter.getInstance(getApplicationContext()).getNetId();
        if (myId != userId) {
            UserInfoActivity.startForUser(this, userId);
        }
    }

    @Override
    public void onPhotoClick(long userId,String name) {
        openUserProfile(userId, name);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an Intent is ignored, even when it comes back from the login screen.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 100:
                // Request code 100 is the one startLogin uses. Fetching the user center again
                // means later getUserId checks see the new login.
                userCenter = UserCenter.getInstance(this);
                break;
        }
    }

    private void startLogin() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), LoginActivity.class);
        startActivityForResult(intent, 100);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.comment_submit:
                // A user id of -1 means no one is logged in. Submitting then opens the login
                // screen instead of posting.
                if (userCenter.getUserId() == -1) {
                    startLogin();
                    return;
                }
                if (!Utility.isNetworkConnected(getApplicationContext())) {
                    Utility.showToastMessage(getApplicationContext(), getString(R.string.http_error_netfailed));
                    return;
                }
                // Text made of whitespace only returns here without sending a request.
                if (TextUtils.isEmpty(VdsAgent.trackEditTextSilent(commentEdit).toString().trim())) {
                    return;
                }
                // Submit is disabled until postComment's callback re-enables it, which prevents a
                // second post while one is still in flight.
                submitButton.setClickable(false);

                Utility.hideSoftInput((View) commentEdit, (Context) this);

                // The posted text is the reply prefix, when one is set, followed by the trimmed
                // input. The prefix appears only in the hint, never in the edit box, so it is
                // added here.
                String comment = replyPrefix + VdsAgent.trackEditTextSilent(commentEdit).toString().trim();
                postComment(tripId, comment, replyToId, 1);
                TCAgent.onEvent(this,getString(R.string.tc_event_click_newtripdiscuss));
                break;
            case R.id.ib_back:
                Intent intent = new Intent();
                // This button returns only the like flag. The commentCount delta is added by
                // onBackPressed alone.
                intent.putExtra("like", liked);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.ib_story_like:
                if (userCenter.getUserId() == -1) {
                    startLogin();
                    return;
                }
                // The request is chosen from the current flag. The flag flips only when the server
                // confirms the change.
                if (liked) {
                    // Long.parseLong requires tripId to be a decimal number string, or it throws
                    // NumberFormatException.
                    unlikeTrip(Long.parseLong(tripId), 0);
                } else {
                    likeTrip(Long.parseLong(tripId), 0);
                    TCAgent.onEvent(this,getString(R.string.tc_event_click_newtriplike),getString(R.string.tc_label_InTripDiscussView));
                }
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Adapter position 0 is not a comment row, so position p maps to list index p - 1. For
        // example, tapping adapter row 3 replies to the comment at index 2.
        SpotCommentBean comment = comments.getComments().get(position - 1);
        replyPrefix = getString(R.string.reply_people_spot, comment.getNetUser().name);
        replyToId = String.valueOf(comment.getNetUser().id);
        // The reply target is shown as the hint. The text watcher clears the reply again if the
        // box becomes blank.
        commentEdit.setHint(replyPrefix);
        commentEdit.requestFocus();
        Utility.showInput(commentEdit, this);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // The list index is stored before the login check, so it is updated even when the user
        // cannot delete.
        selectedPosition = position - 1;
        SpotCommentBean spotComment = comments.getComments().get(selectedPosition);
        if (userCenter.getUserId() == -1) {
            return;
        }

        /*
         * 删除规则：评论的持有者或者游记的持有者都可以删除评论
         */
        if (userCenter.getNetId() == targetUser.id || userCenter.getNetId() == spotComment.getNetUser().id) {
            // Either the story owner or the comment author may delete, compared by net id against
            // the current user.
            showDeleteDialog(spotComment);
        }
    }

    private void showDeleteDialog(final SpotCommentBean spotComment) {
        // The dialog is built once and reused for later long-presses. Its confirm handler finds
        // the comment through selectedPosition at click time, so it always targets the row
        // long-pressed most recently.
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this, R.style.OblaRelAlerDialogStyle)
                    .setTitle(R.string.tv_prompt)
                    .setMessage("确定删除这个评论吗？")
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            if (alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                        }
                    })
                    .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            // Login is checked again at confirm time. Without a login, no delete
                            // request is sent.
                            if (userCenter.getUserId() == -1) {
                                startLogin();
                                return;
                            }
                            deleteComment(comments.getComments().get(selectedPosition).getId());
                        }
                    })
                    .create();
        }
        // Prevents showing the dialog a second time while it is already open.
        if(!alertDialog.isShowing()){
            Utility.showDialogWithOblaRelStyle(alertDialog);
        }
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("like", liked);
        if (commentsAdapter != null && commentsAdapter.getCommentList() != null) {
            // The delta uses the list's own count, which came from the load reply and is then
            // changed by local posts and deletes. For example, with 10 passed in and 10 loaded,
            // two posts and one delete give 11 - 10 = 1. If no adapter was ever created, no count
            // is returned.
            data.putExtra("commentCount", commentsAdapter.getCommentList().getCommentCount() - commentCount);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Built with the no-argument constructor while the activity is being constructed, so it is
     * bound to the main thread's looper. handleMessage therefore runs on the UI thread, whichever
     * thread posted the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    storyNameText.setText(tripName);
                    if (liked) {
                        likeButton.setImageResource(R.drawable.btn_like_passed);
                    } else {
                        likeButton.setImageResource(R.drawable.btn_spot_liked_normal);
                    }
                    // A new adapter is built from the freshly parsed list each time message 0
                    // arrives.
                    commentsAdapter = new StoryCommentsAdapter(LifeStoriesCommentsActivity.this, comments);
                    commentsAdapter.setOnItemClickListener(LifeStoriesCommentsActivity.this);
                    commentsAdapter.setOnPhotoClcikListener(LifeStoriesCommentsActivity.this);

                    commentsList.setAdapter(commentsAdapter);
                    int count = 0;
                    // Looks for the comment named by commentsId, ignoring case, and scrolls to
                    // index + 1 because of the header row. For example, a match at index 4 scrolls
                    // to position 5. With no id or no match, count stays 0 and the list shows its
                    // top.
                    if (!TextUtils.isEmpty(commentsId) && comments != null && comments.getComments() != null) {
                        for (int i = 0; i < comments.getComments().size(); i++) {
                            if (commentsId.equalsIgnoreCase(comments.getComments().get(i).getId())) {
                                count = i + 1;
                                break;
                            }
                        }
                    }
                    ((LinearLayoutManager) commentsList.getLayoutManager()).scrollToPositionWithOffset(count, 0);
                    // Liking becomes possible only now that the server's like state is known.
                    likeButton.setClickable(true);
                    break;
                case 1:
                    Utility.showToastMessage(getApplicationContext(), getString(R.string.comment_failed));
                    break;
                case 2:
                    Utility.showToast(getApplicationContext(), R.string.comment_success);
                    // If the list never loaded, there is no local list to add to, so the box is
                    // just cleared.
                    if (commentsAdapter == null) {
                        commentEdit.setText("");
                        break;
                    }
                    SpotCommentBean newCommnet = new SpotCommentBean();
                    // The content is read before the box is cleared below. Clearing fires
                    // afterTextChanged, which empties replyPrefix and replyToId.
                    newCommnet.setContent(replyPrefix + VdsAgent.trackEditTextSilent(commentEdit).toString().trim());
                    // The time is the device's current time in milliseconds as a string, not a
                    // value from the server.
                    newCommnet.setTime(String.valueOf(System.currentTimeMillis()));
                    newCommnet.setNetUser(userCenter.toNetUser());
                    newCommnet.setId(msg.getData().getString("id"));
                    if (commentsAdapter.getCommentList().getComments() == null) {
                        List<SpotCommentBean> comments = new ArrayList<SpotCommentBean>();
                        comments.add(newCommnet);
                        commentsAdapter.getCommentList().setComments(comments);
                    } else {
                        // The new comment goes to the front of the list, matching the scroll to
                        // the top below.
                        commentsAdapter.getCommentList().getComments().add(0, newCommnet);
                    }
                    // The total count grows by one, and it is the value onBackPressed
                    // subtracts from.
                    commentsAdapter.getCommentList().setCommentCount(commentsAdapter.getCommentList().getCommentCount() + 1);
                    commentsAdapter.notifyDataSetChanged();
                    commentsList.scrollToPosition(0);//评论成功后，滚动到第一个评论位置
                    // Clearing the text also fires the watcher, which disables submit and resets
                    // the reply state. The explicit resets that follow do the same again.
                    commentEdit.setText("");
                    commentEdit.setHint(getString(R.string.detail_comment_hint));
                    replyPrefix = "";
                    replyToId = "";

                    break;
                case 3:
                    likeButton.setImageResource(R.drawable.btn_like_passed);
                    // The current user goes to the front of the like list, and the list is created
                    // if the reply had none.
                    List<SpotComment> spotLikes = commentsAdapter.getCommentList().getSpotLikes();
                    if (spotLikes == null) {
                        spotLikes = new ArrayList<SpotComment>();
                        commentsAdapter.getCommentList().setSpotLikes(spotLikes);
                    }
                    SpotComment spotComment = new SpotComment();
                    spotComment.setAvatarUrl(userCenter.toNetUser().avatarNorm);
                    spotComment.setId(userCenter.toNetUser().id);
                    spotComment.setName(userCenter.toNetUser().name);
                    spotLikes.add(0, spotComment);
                    // The like count is set from the list size rather than incremented. For
                    // example, 3 likes plus this one gives 4.
                    commentsAdapter.getCommentList().setLikeCount(spotLikes.size());
                    commentsAdapter.notifyDataSetChanged();
                    break;
                case 4:
                    likeButton.setImageResource(R.drawable.btn_spot_liked_normal);
                    spotLikes = commentsAdapter.getCommentList().getSpotLikes();
                    // Removes only the first entry whose id equals the current user's id, then
                    // recounts from the list size.
                    Iterator<SpotComment> iterator = spotLikes.iterator();
                    while (iterator.hasNext()) {
                        SpotComment sc = iterator.next();
                        if (sc.getId() == userCenter.toNetUser().id) {
                            iterator.remove();
                            break;
                        }
                    }
                    commentsAdapter.getCommentList().setLikeCount(spotLikes.size());
                    commentsAdapter.notifyDataSetChanged();
                    break;
                case 5:
                    Utility.showToastMessage(getApplicationContext(), "删除成功");
                    // This local list is the adapter's comment list. It shadows the field with the
                    // same name.
                    List<SpotCommentBean> comments = commentsAdapter.getCommentList().getComments();
                    // Removes the row at selectedPosition, the index stored at the long-press that
                    // led to this delete.
                    comments.remove(selectedPosition);
                    commentsAdapter.getCommentList().setCommentCount(commentsAdapter.getCommentList().getCommentCount() - 1);
                    commentsAdapter.notifyDataSetChanged();
                    break;
                case 6:
                    Utility.showToastMessage(getApplicationContext(), "删除失败");
                    break;
                default:

                    break;
            }
        }
    };

    private void showLoading() {
        // The view change is posted to the UI thread, so loadComments' callbacks can call this
        // whatever thread they run on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.startLoading();
            }
        });
    }

    private void hideLoading() {
        // Posted to the UI thread like showLoading. It hides the view and stops the animation.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.INVISIBLE);
                loadingView.stopLoading();
            }
        });
    }
}
