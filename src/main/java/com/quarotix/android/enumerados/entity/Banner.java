package com.quarotix.android.enumerados.entity;

/**
 * Promotional banner: the image to show and the deep link it opens.
 */
public class Banner {
	private String image_url;
	private String deeplink;

	public String getImage_url() {
		return image_url;
	}

	public String getDeeplink() {
		return deeplink;
	}
}
