/*
 * Stand-in for the Facebook SDK's Sharer: holds the Result type a finished share reports.
 */
package com.facebook.share;

public interface Sharer {

	final class Result {
	}
}
