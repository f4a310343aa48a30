package io.rong.imlib.model;

/**
 * Stand-in for RongCloud IMLib's Conversation (the 2.x SDK is on no Maven registry): only the conversation type
 * the app names.
 */
public class Conversation {

	public enum ConversationType {
		PRIVATE
	}
}
