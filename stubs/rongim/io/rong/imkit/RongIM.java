package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

/**
 * Stand-in for RongCloud IMKit's RongIM (the 2.x SDK is on no Maven registry): the IM service is not rebuilt.
 * There is no IM server, so connect() reports RC_NET_UNAVAILABLE, no message ever arrives (the unread-count
 * listener is never called) and there is no user cache to fill. startPrivateChat sends the SDK's view intent
 * (rong://&lt;package&gt;/conversation/private?targetId=..&amp;title=..) for its chat screen, which is not rebuilt.
 */
public class RongIM {

	private static final RongIM instance = new RongIM();

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public interface OnReceiveUnreadCountChangedListener {
		void onMessageIncreased(int count);
	}

	public static void init(Context context) {
	}

	public static RongIM getInstance() {
		return instance;
	}

	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		callback.onError(RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
	}

	public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
			Conversation.ConversationType... types) {
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + context.getApplicationInfo().packageName)
				.buildUpon().appendPath("conversation").appendPath("private").appendQueryParameter("targetId", targetUserId)
				.appendQueryParameter("title", title).build()));
	}
}
