/*
 * Stand-in for the Facebook SDK's FacebookRequestError: marks a Graph answer that failed; the
 * callers only test whether there is one.
 */
package com.facebook;

public class FacebookRequestError {
}
