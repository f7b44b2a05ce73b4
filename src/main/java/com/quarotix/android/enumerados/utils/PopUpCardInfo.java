/*
 * Activity that shows a bonus card or promotion with an accept button and an optional cancel
 * button, and reports the choice back to the activity that opened it. showCard keeps the caller in
 * a static AlertListener and passes the texts, flags, promo id and card type as extras. onCreate
 * reads them back, plays a good or bad sound, fills the views and picks an image. onClick calls
 * the listener's ok or cancel method once, clears it and finishes.
 */
package com.quarotix.android.enumerados.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.activities.BaseActivity;
import com.quarotix.android.enumerados.entity.Card;

import java.io.IOException;

public class PopUpCardInfo extends BaseActivity implements View.OnClickListener {
	
	Context context = null;
	ProgressDialog pd;
	String title = "";
	String descName = "";
	String descText = "";
	int promoID = -1;
	String card_type = "";
	Boolean isFromPlayer = true;
	Boolean hasCancel = false;	
	RelativeLayout root = null;
	PopUpCardInfo me = this;
	int error_code = 0; 
	/**
	 * Static, so it outlives this activity and each showCard call replaces it; it holds the caller
	 * until a button clears it.
	 */
	public static AlertListener alertListener; 

	public static void showCard(Activity activity, String card_type, int promoID, Boolean isFromPlayer, String title, String descriptionName, String descriptionText, Boolean hasCancel) {
		// The calling activity must implement AlertListener or this cast throws before anything is
		// shown.
		alertListener = (AlertListener)activity;
		Intent i = new Intent(activity, PopUpCardInfo.class);
		i.putExtra("title", title);
		i.putExtra("descName", descriptionName);
		i.putExtra("descText", descriptionText);
		i.putExtra("isFromPlayer", isFromPlayer);
		i.putExtra("promoID", promoID);
		// Stored under "bonus_type", and onCreate reads it back under the same key.
		i.putExtra("bonus_type", card_type);
		i.putExtra("hasCancel", hasCancel);
		
		activity.startActivity(i);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_card_info_layout);
		
		context = this;
		
		Bundle extras = getIntent().getExtras();
		
		// With no extras, card_type stays empty and promoID stays -1, so the card-type branch
		// below finishes the activity.
		if(extras != null) {
			title = extras.getString("title");
			descName = extras.getString("descName");
			descText = extras.getString("descText");
			isFromPlayer = extras.getBoolean("isFromPlayer", true);
			card_type = extras.getString("bonus_type");
			promoID = extras.getInt("promoID", -1);
			hasCancel = extras.getBoolean("hasCancel", false);
		}
		
		// When isFromPlayer is false, cancel is never offered whatever hasCancel said, and the bad
		// sound plays.
		if (!isFromPlayer)
			hasCancel = false;
		
		if (isFromPlayer)
			playSound(R.raw.card_good, AppData.soundsVolume);
		else
			playSound(R.raw.card_bad, AppData.soundsVolume);
		
		TextView tvTitle = (TextView)findViewById(R.id.bonus_title);
		tvTitle.setText(title);
		tvTitle.setTypeface(Utils.getTypeface());
		
		TextView tvBonusName = (TextView)findViewById(R.id.tv_bonus_name);
		tvBonusName.setText(Card.getCardName(card_type, this));
		tvBonusName.setTypeface(Utils.getTypeface());
		
		TextView tvDescription = (TextView)findViewById(R.id.tv_bonus_desc);
		tvDescription.setText(descText);
		tvDescription.setTypeface(Utils.getTypeface());
		
		Button btnAccept = (Button)findViewById(R.id.btn_accept);
		btnAccept.setTypeface(Utils.getTypeface());
		Button btnCancel = (Button)findViewById(R.id.btn_cancel);
		btnCancel.setTypeface(Utils.getTypeface());
		if (!hasCancel)
			btnCancel.setVisibility(View.GONE);
		
		btnAccept.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		ImageView bonusImage = (ImageView)findViewById(R.id.bonus_image);
		// A promo id of 0 or more uses the downloaded promo image; if loadBitmap returns null, the
		// image view keeps its layout default.
		if (promoID > -1) {
			Bitmap promoImage = ImageDownloader.getInstance().loadBitmap(AppData.getPromoImageName(promoID, true));
			if (promoImage != null) {
				bonusImage.setImageBitmap(promoImage);
				
				if (!Constants.isTabletDevice(context)) {
					// Sizes are in dp and converted to px with rounding. At density 2.0,
					// 230.67*2+0.5 = 461.84 gives 461 px wide, and 288.67*2+0.5 = 577.84 gives 577
					// px high. Tablets keep the layout size.
					float promoWidth = 230.67f;
					float promoHeight = 288.67f;
					
			        float densityScale = context.getResources().getDisplayMetrics().density;
			        int width = (int) (promoWidth * densityScale + 0.5f);
			        int height = (int) (promoHeight * densityScale + 0.5f);
			        
		            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)bonusImage.getLayoutParams();
		            lp.width = width;
		            lp.height = height;
		            bonusImage.setLayoutParams(lp);
		            bonusImage.invalidate();
				}
			}
		}
		else {
			// A card type of 0 or 1 characters closes the activity. A longer name that matches
			// none of these keeps the layout's default image.
			if (card_type.length() > 1) {
				if (card_type.equalsIgnoreCase("antidoto"))
					bonusImage.setImageResource(R.drawable.antidoto);			
				else if (card_type.equalsIgnoreCase("doblar_puntos"))
					bonusImage.setImageResource(R.drawable.doblarpuntos);
				else if (card_type.equalsIgnoreCase("robar_puntos"))
					bonusImage.setImageResource(R.drawable.robarpuntos);
				else if (card_type.equalsIgnoreCase("super_bloqueo"))
					bonusImage.setImageResource(R.drawable.superbloqueo);
				else if (card_type.equalsIgnoreCase("destruir_ultima_jugada"))
					bonusImage.setImageResource(R.drawable.destruir);
				else if (card_type.equalsIgnoreCase("jugada_maestra"))
					bonusImage.setImageResource(R.drawable.jugadamaestra);
				else if (card_type.equalsIgnoreCase("cambiar_numero"))
					bonusImage.setImageResource(R.drawable.cambiarnumero);
				else if (card_type.equalsIgnoreCase("tiempo_limite"))
					bonusImage.setImageResource(R.drawable.tiempolimite);
			}
			else
				finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_cancel:
				// The listener is nulled after its call, so it runs at most once and no later
				// click reaches it.
				if (alertListener != null) {
					alertListener.onClickAlertCancel();
					alertListener = null;
				}
				finish();
				break;
				
			case R.id.btn_accept:
				if (alertListener != null) {
					alertListener.onClickAlertOk();
					alertListener = null;
				}
				finish();
				break;
		}
	}
	
	private void playSound(int resource, float volume) {
		try { 
			// Each call makes its own player, which releases itself when playback completes.
			final MediaPlayer mPlayer = new MediaPlayer();
			// Addresses the raw resource by its numeric id under the app's package.
			Uri uri = Uri.parse("android.resource://com.quarotix.android.enumerados/" + resource); 
			mPlayer.setDataSource(getApplicationContext(), uri);
			mPlayer.prepare();
			
			mPlayer.setVolume(volume, volume);
			mPlayer.start();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void  onCompletion(MediaPlayer  mp) {
					mPlayer.release();
				}
			});
			
		} catch(IOException e) {
			// A load failure only logs, and the popup still opens without sound.
			Log.e("CARD INFO SOUND", "failed! " + e.getMessage());        
		}
	}
}
