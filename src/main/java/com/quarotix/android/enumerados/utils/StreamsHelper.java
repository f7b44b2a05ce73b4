package com.quarotix.android.enumerados.utils;

/**
 * Stream helpers. Request imports this class but reads its streams with EntityUtils, so it holds
 * nothing yet.
 */
public class StreamsHelper {
}
