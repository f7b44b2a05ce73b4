/*
 * Shows a grid dialog of apps that accept a plain-text send intent and routes the user's pick to a
 * matching share path. The constructor sets the mode. The two text constructors keep a url and
 * title. The list constructor turns file paths into file Uris for an image share. shareContent or
 * shareImage builds the grid from the package manager and moves preferred packages to the front. A
 * click then goes to the Twitter composer, the Facebook ShareDialog, or a direct intent aimed at
 * the chosen activity. The context is cast to Activity to start activities, so it must be one.
 */
package com.quarotix.android.enumerados.Share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.quarotix.android.enumerados.DAO.UserDao;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.activities.BaseActivity;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.AppData;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ShareHelper {
	
	/**
	 * Only the four-argument constructor sets this; shareWithFacebook registers its result
	 * callback against it, so with the other constructors it stays null.
	 */
	private CallbackManager callbackManager = null;
	
	private enum ShareType{Text,Image};
	/**
	 * Set by the constructors; _share uses it to choose between createShareIntent_Text and
	 * createShareIntent_Image.
	 */
	private ShareType m_type=null;
	private Context context=null;
	private String url=null; 
	private String title=null;
	private AlertDialog dialog;
	private ShareDialog	shareDialog; 
	/**
	 * Request code used when the tweet composer is started with startActivityForResult, so the
	 * hosting activity can match the result.
	 */
	public  static final int TWEET_COMPOSER_REQUEST_CODE = 100;
	private static final String  FB_PACKAGENAME="com.facebook.katana";
	private ShareIntentAdapter adapter;
	
	

	
	/**
	 * Text-mode constructor without a CallbackManager; url, title and the mode are kept only when
	 * context is non-null.
	 */
	public ShareHelper(Context context,String url,String title)
	{
		Log.d(getClass().getSimpleName(),"Constructor #1: " + url);
		
		this.context=context;
		
		if ( (context==null) )
		{
			Log.e(getClass().getSimpleName(),"Constructor #1: Fatal error! Invalid context!");
		}
		else
		{
			this.url=url;
			this.title=title;
			m_type=ShareType.Text;
		}
	}
	
	/**
	 * Same as the text constructor, but also keeps the CallbackManager that the Facebook share
	 * path registers with.
	 */
	public ShareHelper(Context context,String url,String title,CallbackManager callbackManager)
	{
		
		this.callbackManager = callbackManager;
		
		Log.d(getClass().getSimpleName(),"Constructor #3: " + url);
		
		this.context=context;
		
		if ( (context==null) )
		{
			Log.e(getClass().getSimpleName(),"Constructor #1: Fatal error! Invalid context!");
		}
		else
		{
			this.url=url;
			this.title=title;
			m_type=ShareType.Text;
		}
	}

	public ShareHelper(Context context,List<String> filesToSend)
	{
		Log.d(getClass().getSimpleName(),"Constructor #2: " + filesToSend);
		this.context=context;
		if ( (context==null) )
		{
			Log.e(getClass().getSimpleName(),"Constructor #2: Fatal error! Invalid context!");
		}
		else
		{
			
			if ( (context==null) )
			{
				Log.w(getClass().getSimpleName(),"Constructor #2: Warn! No files to share.");
			}
	
			filesToShare=new ArrayList<Uri>();
			
			for(String f:filesToSend)
			{
				File file = new File(f);
				Uri uri = Uri.fromFile(file);
				filesToShare.add(uri);
			}
			
			
			url=null;
			title=null;
			m_type=ShareType.Image;
		}
	}
	
	/**
	 * File Uris sent as EXTRA_STREAM of the multiple-send intent in image mode.
	 */
	private ArrayList<Uri> filesToShare=null;

	/**
	 * Both public entry points open the same grid dialog; the mode fixed by the constructor
	 * decides what gets sent.
	 */
	public void shareImage()
	{	
		share();
	}

	public void shareContent()
	{
		share();
	}

	
	private void share()
	{
		
		
		// The grid always queries with a plain-text send intent, even in image mode, so it lists
		// the apps that accept text/plain.
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		
		final List activities = context.getPackageManager().queryIntentActivities(sendIntent,0);

		// Preferred apps are moved to the front of the list
		pullItemToHead(activities, "browser");
		// Each pull inserts at index 0, so the last call ends up first: the Facebook app package,
		// then the first twitter match, then gm, chrome and browser, each only if present.
		pullItemToHead(activities, "chrome");
		pullItemToHead(activities, "gm");
		pullItemToHead(activities, "twitter");
		pullItemToHead(activities, "com.facebook.katana");

		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.menu_share_with));
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View gridShareView = inflater.inflate(R.layout.share_dialog, null);
		// At most six apps show at first, e.g. 9 matches give 6 and 4 give 4; the see-more button
		// swaps in the full list.
		int choiceNum = activities.size()<6?activities.size():6;
		// The see-more button reassigns this field, and the item click reads from the current
		// field, so a click position always indexes the list on screen.
		adapter=new ShareIntentAdapter((Activity) context, R.layout.share_dialog_item, activities.subList(0, choiceNum).toArray());

		builder.setView(gridShareView);
		
		final GridView gridview = (GridView) gridShareView.findViewById(R.id.gridview);
	
		
		gridview.setAdapter(adapter);
		final Button seeMoreButton = (Button)gridShareView.findViewById(R.id.seeMoreButton);
		seeMoreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Rebuilds the adapter over every activity and hides the button, so the list
				// expands only once.
				adapter = new ShareIntentAdapter((Activity) context, R.layout.share_dialog_item, activities.toArray());
				adapter.notifyDataSetChanged();
				gridview.setAdapter(adapter);
				seeMoreButton.setVisibility(View.GONE);
				
			}
		});
		

		builder.setView(gridShareView);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A twitter package goes to the tweet composer, and a facebook package goes to the
				// SDK dialog when AppData.user.hasFacebook() is true; any other choice goes
				// through _share with a direct intent.
				ResolveInfo info = (ResolveInfo) adapter.getItem(position);
				if (info.activityInfo.packageName.contains("twitter")) {
					shareWithTwitter(info, context.getResources().getString(R.string.twitter_body), url);
				} else if (info.activityInfo.packageName.contains("facebook") && AppData.user.hasFacebook()) {
					shareWithFacebook("facebook share test !!!", url);
				} else {
					_share(info);
				}
				// dialog is assigned right after this listener is set and before the dialog is
				// shown, so it is set by the time a click arrives.
				dialog.dismiss();
			}
		});
		dialog = builder.create();
		dialog.show();
	}
	 
	private Intent createShareIntent_Text()
	{
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The shared text is the url, a space, then the twitter_body string; the title fills
		// several extras because apps read different keys.
		intent.putExtra(android.content.Intent.EXTRA_TEXT, url+" "+context.getResources().getString(R.string.twitter_body));
		intent.putExtra(android.content.Intent.EXTRA_TITLE, title);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		intent.putExtra("pagetitle", title);
			
		return intent;
	}
	
	private Intent createShareIntent_Image()
	{
		Intent shareIntent;
		shareIntent = new Intent();        
		shareIntent.setAction(android.content.Intent.ACTION_SEND_MULTIPLE);
		shareIntent.setType("image/*");
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"");
		// All file Uris are sent at once as one multiple-send intent with a generic image type.
		shareIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, filesToShare);
		
		return shareIntent;
	}
	
	private void _share(ResolveInfo info)
	{
		Intent sendIntent=null;
		if (m_type==ShareType.Text)
		{
			sendIntent=createShareIntent_Text();
		}
		else if	(m_type==ShareType.Image)
		{
			sendIntent=createShareIntent_Image();
		}
		// Only the exact Facebook app package gets its file Uris rewritten to media store content
		// Uris.
		if (info.activityInfo.packageName.equals(FB_PACKAGENAME)) {
			updateUrisForFacebook(sendIntent);
		}
		
		if (sendIntent!=null)
		{
			
			// Targeting the exact component skips the system chooser and opens the app picked in
			// the grid.
			sendIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);

			((Activity) context).startActivity(sendIntent);
		}
		else
		{
			Log.e(getClass().getSimpleName(),"_share:: Error: invalid type");
		}
	}
	
	
	/**
	 * Moves the first activity whose package matches itemName to index 0; the list is unchanged
	 * when nothing matches.
	 */
	private void pullItemToHead(List activities, String itemName) {
		ResolveInfo activity = findActivityAndRemoveIt(activities, itemName);
		if (activity != null) {
			activities.add(0, activity);
		}
	}

	private ResolveInfo findActivityAndRemoveIt(List activities, String nameToFind) {
		for (int i = 0; i < activities.size(); i++) {
			ResolveInfo info = (ResolveInfo) activities.get(i);
			// Case-insensitive substring match on the package name, e.g. "gm" matches a package
			// containing "GM" in any case; only the first hit is removed.
			if (info.activityInfo.packageName.toUpperCase().contains(nameToFind.toUpperCase())) {
				activities.remove(i);
				return info;
			}
		}
		return null;
	}
	
	private void shareWithTwitter(ResolveInfo info,String text,String url)
	{
		try
		{
			// The composer intent carries the text and the url; a url that URL cannot parse only
			// prints a stack trace, and nothing is launched.
			final Intent intent = new TweetComposer.Builder(context)
			.text(text)
			.url(new URL(url))
			.createIntent();
			
			((Activity) context).startActivityForResult(intent, TWEET_COMPOSER_REQUEST_CODE);
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		
	}

	
	private void shareWithFacebook(String text,String url)
	{
		
	      	// A new ShareDialog is made for each share, and its callback is registered against
	      	// callbackManager.
	      	shareDialog = new ShareDialog((Activity) context);
	      	shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
	        @Override
	        public void onSuccess(Sharer.Result result) {
	          Log.d("GameActivity", "share success");
	          // After a successful share the server is told. If that request fails, a server_error
	          // toast shows on the UI thread when the context is a BaseActivity, and the failure
	          // is logged either way.
	          UserDao.getSharedSuccess (new RequestListener() {

          @Override
          public void onSuccessRequest(Object object) {
          }
          
          @Override
          public void onFailRequest(int errorCode, String errorDescription, Object object) {
          	if ( context instanceof BaseActivity)
          	{
	         ((BaseActivity)context).runOnUiThread(new Runnable() {
				public void run() {
	             Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_LONG).show();
				}
				});
          	}
  			Log.d("SHARE", context.getString(R.string.server_error));
          }
      });
	          
	        }

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException error) {
				Log.d("share", "share error");
			}
	      });
	      // The link content is shown only if the SDK reports it can show ShareLinkContent;
	      // otherwise no dialog appears.
	      if (ShareDialog.canShow(ShareLinkContent.class)) {
				ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentTitle(title)
						.setContentDescription(text).setContentUrl(Uri.parse(url)).build();
						shareDialog.show(linkContent);
	      }
	}
	
	private void updateUrisForFacebook(Intent sendIntent) {
		// Only multiple-send intents, which means image mode, carry file Uris; text intents are
		// left as they are.
		if ( sendIntent.getAction().equalsIgnoreCase(android.content.Intent.ACTION_SEND_MULTIPLE) ) {
			ArrayList<Uri> uris=sendIntent.getParcelableArrayListExtra("android.intent.extra.STREAM");
			for (int i=0;i<uris.size();i++) {
				Uri uri=uris.get(i);
				String path = uri.getPath();	
				File imageFile = new File(path);
				// Each file path is swapped for its media store content Uri; a file that is
				// neither registered nor present yields null in that slot.
				uri=getImageContentUri(imageFile);
				uris.set(i, uri);
			}
			sendIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
		}
		
	}

	// Looks up the media store content uri for a file, inserting it if it is not registered yet
	private Uri getImageContentUri(File imageFile) {
	    String filePath = imageFile.getAbsolutePath();
	    Cursor cursor = context.getContentResolver().query(
	            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
	            MediaStore.Images.Media.DATA + "=? ",
	            new String[] { filePath }, null);
	    if (cursor != null && cursor.moveToFirst()) {
	        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
	        Uri baseUri = Uri.parse("content://media/external/images/media");
	        return Uri.withAppendedPath(baseUri, "" + id);
	    } else {
	        // When no row is found but the file exists, a record holding just the path is
	        // inserted, and the Uri from the insert is returned.
	        if (imageFile.exists()) {
	            ContentValues values = new ContentValues();
	            values.put(MediaStore.Images.Media.DATA, filePath);
	            return context.getContentResolver().insert(
	                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	        } else {
	            return null;
	        }
	    }
	}
}
