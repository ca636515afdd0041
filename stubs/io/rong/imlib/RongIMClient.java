// Stand-in for the RongCloud IM SDK's RongIMClient: the connect callback, its error codes, and the
// receive listener, which the stand-in's server side feeds through deliver().
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {
	private static OnReceiveMessageListener receiveListener;

	public enum ErrorCode {
		RC_CONN_USER_OR_PASSWD_ERROR, RC_CONN_ACK_TIMEOUT
	}

	public interface ConnectCallback {
		void onSuccess(String userId);

		void onError(ErrorCode errorCode);
	}

	public interface OnReceiveMessageListener {
		// left: how many received messages are still to come after this one
		void onReceived(Message message, int left);
	}

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		receiveListener = listener;
	}

	/** The stand-in's server push: hands a message sent to the connected user to the listener. */
	public static void deliver(Message message) {
		if (receiveListener != null) {
			receiveListener.onReceived(message, 0);
		}
	}
}
