package io.rong.imlib;

/**
 * Stand-in for RongCloud IMLib's RongIMClient (the 2.x SDK is on no Maven registry): only the connect callback
 * and the error code the IMKit stand-in reports (there is no IM server in this build).
 */
public class RongIMClient {

	public enum ErrorCode {
		RC_NET_UNAVAILABLE
	}

	public static abstract class ConnectCallback {
		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}
}
