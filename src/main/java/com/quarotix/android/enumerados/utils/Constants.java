/*
 * Shared static settings and helpers: request-type codes, limits, a touch listener that darkens a
 * pressed button, server URL selection, device and service checks, and a text-shrinking routine.
 * getUrlServer prefers the API URL that JsonProp read from its properties file. Otherwise it maps
 * the apk type to a fixed address, forcing PROD on release builds. The apk type is a static that
 * getUrlServer may overwrite, so on a release build getApkType and justForTesting see PROD after
 * that call.
 */
package com.quarotix.android.enumerados.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quarotix.android.enumerados.BuildConfig;

import java.util.Arrays;
import java.util.List;

public class Constants {
	public static final int POST_REQUEST = 1;	
	public static final int GET_REQUEST = 2;
	public static final int PUT_REQUEST = 3;
	public static final int CARLOS = 4 ;
	public static final int STRESS = 5 ;
	
	public static final long MAIN_MENU_TTL = 300;
	
	public static final int MAX_SCORE_GOAL = 30; 
	
	//Facebook permissions
	private static List<String> permissions = Arrays.asList("email", "user_friends", "status_update","user_birthday", "user_location");

	//The button tinter
	public static View.OnTouchListener buttonTinter = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent me) {
			// A MULTIPLY filter with grey 155 darkens the background while pressed. On release or
			// cancel, multiplying by white leaves colours unchanged, which restores the normal
			// look.
			if (me.getAction() == MotionEvent.ACTION_DOWN) {
				Drawable d = v.getBackground();
				if (d != null) {
				    d.setColorFilter(Color.argb(255, 155, 155, 155), PorterDuff.Mode.MULTIPLY);
				}
			} else if (me.getAction() == MotionEvent.ACTION_UP || me.getAction() == MotionEvent.ACTION_CANCEL) {
				Drawable d = v.getBackground();
				if (d != null) {
				    d.setColorFilter(Color.argb(255, 255, 255, 255), PorterDuff.Mode.MULTIPLY);
				}
			}
			// Returning false leaves the event unconsumed, so the view's own click handling still
			// runs.
			return false;
		}
	};
	
	public enum apkType {DEV, PRE, PROD, CARLOS, STRESS, DEVMO2O};;

	
	//HERE we Define which apk type we want to utilize 
	private static  apkType myApkType = apkType.PROD;
	
	public static apkType getApkType() {
		return myApkType;
	}
	public static  String getUrlServer(){
		String result = null;
		
		if (JsonProp.getApiUrl() != null)
			result = JsonProp.getApiUrl();
		else{
			// Release builds always use PROD, whatever myApkType was set to before.
			if (BuildConfig.BUILD_TYPE.equals("release")) 
				myApkType = apkType.PROD;		

			switch (myApkType) {
			case DEV:
				result = "http://dev.api.example:9991/";
					break;
			case PRE:
				result = "https://pre.api.example/pre/v5";
					break;
			case PROD:
				result = "https://be.api.example";
					break;
			// CARLOS, STRESS and DEVMO2O have no address here and throw.
			default:
				throw new UnsupportedOperationException();
			}
		}
		return result;
	}

	public static void justForTesting(){
		if (myApkType == apkType.PROD)
			throw new UnsupportedOperationException();
	}
	
	
	public static boolean isTabletDevice(Context activityContext) {
		// Verifies if the Generalized Size of the device is XLARGE to be considered a Tablet
	    boolean xlarge = ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    // If XLarge, checks if the Generalized Density is at least MDPI (160dpi)
	    if(xlarge){
	        DisplayMetrics metrics = new DisplayMetrics();
	        // The context must be an Activity; any other context fails this cast when the screen
	        // is extra-large.
	        Activity activity = (Activity)activityContext;
	        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);                

	        // MDPI=160, DEFAULT=160, DENSITY_HIGH=240, DENSITY_MEDIUM=160, DENSITY_TV=213, DENSITY_XHIGH=320
	        if(metrics.densityDpi==DisplayMetrics.DENSITY_DEFAULT 
	        || metrics.densityDpi==DisplayMetrics.DENSITY_HIGH 
	        || metrics.densityDpi==DisplayMetrics.DENSITY_MEDIUM
	        || metrics.densityDpi==DisplayMetrics.DENSITY_TV 
	        || metrics.densityDpi==DisplayMetrics.DENSITY_XHIGH){
	            return true;
	        }
	    }
	    return false;
	}
	
	public static boolean isIntentAvailable(Context context, String action) {   
	    final PackageManager packageManager = context.getPackageManager();
	    final Intent intent = new Intent(action);
	    // Looks for services, not activities, that handle the action; an empty list means none is
	    // installed.
	    List<ResolveInfo> list =  packageManager.queryIntentServices(intent, 0);
	    return list.size() > 0;
	}
	
	public static boolean hasWallet(Context c){
		// True only when some installed service answers the in-app billing bind action.
		return isIntentAvailable(c, "com.android.vending.billing.InAppBillingService.BIND");
	}
	
	public static void shrinkTextToFit( TextView tv )
	{
		TextPaint textPaint = tv.getPaint();
		// current text size
		float textSize = textPaint.getTextSize();
		// width of the text in pixels.
		float desiredTextWidth = textPaint.measureText(tv.getText().toString());
		// width of the label, in pixels.
		int actualLabelWidth = tv.getWidth();

		// adjust the text size proportion to the actual label width
		float adjustTextSize = ((float)actualLabelWidth / desiredTextWidth) * textSize;

		// Example: a 200 px label whose text measures 250 px at size 20 starts at 16, then steps
		// down 0.5 at a time until the measured width is at most 200. Sizes are set on the paint
		// directly, not through setTextSize. Before layout the width is 0, so the first size tried
		// is 0.
		if (desiredTextWidth > actualLabelWidth)
		{
			// proportionatly decrease font until it fits on screen
			float tempSize = adjustTextSize;
			while (desiredTextWidth > actualLabelWidth)
			{
				textPaint.setTextSize(tempSize);
				desiredTextWidth = textPaint.measureText(tv.getText().toString());
				tv.measure(tv.getWidth(), tv.getHeight());
				tempSize-=0.5;
			}
		}
		tv.invalidate();
	}

	/**
	 * Returns the same Arrays.asList list on every call; it is fixed-size, so add or remove on it
	 * throws.
	 */
	public static List<String> getPermissions() {
		return permissions;
	}

	
	
}
