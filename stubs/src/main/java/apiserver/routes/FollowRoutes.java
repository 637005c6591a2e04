/*
 * Part of the API server stand-in: following users (NetUserManager.getFollowings, which is the
 * follow call, and unfollow; the recommend tab's hunters, user pages and notifications use them).
 * Follows are rows {user_id, target_id} of the store's follows table, seeded in seed/users.json.
 */
package apiserver.routes;

import apiserver.ApiError;
import apiserver.Reply;
import apiserver.Request;
import apiserver.Router;
import apiserver.Routes;
import apiserver.Store;

import com.alibaba.fastjson.JSONObject;

public final class FollowRoutes implements Routes {

    @Override
    public void register(Router router, Store store) {
        store.seed("users");

        router.post("/accounts/followings/", r -> {
            if (r.param("user_ids") != null) {
                return AccountRoutes.followAll(r);
            }
            long userId = r.user().getLongValue("id");
            long target = r.store.users.require(r.longParam("user_id", -1)).getLongValue("id");
            if (target == userId) {
                throw new ApiError(400, 40001, "不能关注自己");
            }
            if (r.store.follows.first(f -> isFollow(f, userId, target)) == null) {
                JSONObject follow = new JSONObject(true);
                follow.put("user_id", userId);
                follow.put("target_id", target);
                follow.put("created", System.currentTimeMillis());
                r.store.follows.insert(follow);
            }
            return relation(r, target);
        });

        router.delete("/accounts/followings/{id}/", r -> {
            long userId = r.user().getLongValue("id");
            long target = r.longParam("id", -1);
            r.store.follows.deleteWhere(f -> isFollow(f, userId, target));
            return relation(r, target);
        });
    }

    static boolean isFollow(JSONObject follow, long userId, long target) {
        return follow.getLongValue("user_id") == userId && follow.getLongValue("target_id") == target;
    }

    /** {user_id, followed, followers_count} after the change. */
    private static Reply relation(Request r, long target) {
        long userId = r.viewerId();
        JSONObject o = new JSONObject(true);
        o.put("user_id", target);
        o.put("followed", r.store.follows.first(f -> isFollow(f, userId, target)) != null);
        o.put("followers_count", r.store.follows.count(f -> f.getLongValue("target_id") == target));
        return Reply.json(o);
    }
}
