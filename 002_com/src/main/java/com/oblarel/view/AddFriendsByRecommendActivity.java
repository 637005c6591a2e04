/*
 * Shows recommended users in a RecommendFragment and offers one button that follows all of them in
 * a single request, or on the next tap unfollows them all. isFollowingAll holds which request the
 * next tap sends. It flips only after the server call completes, at the same moment the fragment
 * and the button image are updated. The Retrofit UserApi is created in onCreate and used from the
 * click handler, with the work on the io scheduler and the results on the main thread.
 */
package com.oblarel.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.retrofit.ApiService;
import com.oblarel.net.retrofit.UserApi;
import com.oblarel.utility.ToastUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;
import com.oblarel.view.fragment.RecommendFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddFriendsByRecommendActivity extends BaseCompatActivity {

    private ImageButton btnBack;
    private ImageButton btnHome;
    private TextView tvTitle;
    private ImageView ivAllFollowed;

    private UserApi userApi;

    /**
     * True means the next tap sends followUsers. An error leaves it unchanged, so a repeat tap
     * sends the same request.
     */
    private boolean isFollowingAll = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_friends_by_recommend_activity);
        initViews();
        bindListeners();
        userApi = ApiService.create(UserApi.class);
    }

    private void initViews() {
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnHome = (ImageButton) findViewById(R.id.btnHome);
        btnHome.setVisibility(View.VISIBLE);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.tv_title_recommend_friends);

        ivAllFollowed = (ImageView) findViewById(R.id.ivAllFollowed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void bindListeners() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddFriendsByRecommendActivity.this.finish();
            }
        });

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.toHomePage(AddFriendsByRecommendActivity.this);
            }
        });

        ivAllFollowed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment);
                // Only a RecommendFragment holds the user list; with any other fragment, or none,
                // the tap does nothing.
                if(fragment == null) return;
                if(fragment instanceof RecommendFragment) {
                    RecommendFragment recommendFragment = (RecommendFragment) fragment;
                    List<BaseRecyclerAdapter.IItemDataType> mData = recommendFragment.getAdapter().getDatas();
                    List<Long> userIds = new ArrayList<>();
                    // Only TypeUser items add ids, and other item types are skipped. For example,
                    // ids 12 and 34 give the body "[12,34]"; a list with no users still sends
                    // "[]".
                    for(BaseRecyclerAdapter.IItemDataType iItemDataType:mData) {
                        if (iItemDataType instanceof RecommendFragment.TypeUser) {
                            userIds.add(Long.valueOf(((RecommendFragment.TypeUser) iItemDataType).snsUserInfo.netUserInfo.id));
                        }
                    }
                    JSONArray jsonArray = new JSONArray(userIds);
                    // The value is captured here so onCompleted acts on the request that was
                    // actually sent, even if isFollowingAll changes before the reply.
                    final boolean requestedFollow = isFollowingAll;
                    Observable<Void> observable;
                    if (isFollowingAll) {
                        observable = userApi.followUsers(jsonArray.toString());
                    } else {
                        observable = userApi.unfollowUsers(jsonArray.toString());
                    }

                    observable.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Void>() {
                                @Override
                                public void onCompleted() {
                                    // A reply that arrives after the screen has started finishing
                                    // is ignored, so no views are touched.
                                    if (isFinishing()) return;
                                    boolean willStatus = requestedFollow;
                                    ((RecommendFragment) fragment).updateAllFollowStatus(willStatus);
                                    // After a follow the button shows the cancel-all image and the
                                    // next tap unfollows; after an unfollow it returns to the
                                    // follow-all image.
                                    ivAllFollowed.setBackgroundResource(willStatus ?
                                            R.drawable.btn_cancel_all : R.drawable.btn_all_follow);
                                    isFollowingAll = !willStatus;
                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (isFinishing()) return;
                                    ToastUtils.showToast(AddFriendsByRecommendActivity.this, R.string.http_error_netfailed);
                                }

                                @Override
                                public void onNext(Void aVoid) {

                                }
                            });
                }
            }
        });
    }

}
