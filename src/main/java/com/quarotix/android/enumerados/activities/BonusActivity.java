/*
 * Lists the user's bonus cards in a fragment and, when opened from a game, returns the chosen card
 * to the caller as the activity result. The from_game extra decides both the back behaviour (main
 * menu or RESULT_CANCELED) and whether useBonus does anything. getBonuses loads cards and a banner
 * through BonusDao into the fragment; getPromoCode redeems a code and, when the reply carries a
 * promotion, downloads two images and waits in onImageDownloadedSuccess until both arrive before
 * showing the card popup and reloading the list. The error_code field is shared state: it is set
 * to PROMOCARD_REDEEM during redemption or to a server code on failure, and onClickAlertOk reads
 * it with isPromocardFail to decide whether the alert leaves the screen.
 */
package com.quarotix.android.enumerados.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quarotix.android.enumerados.DAO.BonusDao;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.entity.BonusResponse;
import com.quarotix.android.enumerados.entity.Card;
import com.quarotix.android.enumerados.entity.DeepLinkData;
import com.quarotix.android.enumerados.entity.Promotion;
import com.quarotix.android.enumerados.entity.PromotionResources;
import com.quarotix.android.enumerados.fragments.BonusFragment;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.ImageDownloader;
import com.quarotix.android.enumerados.utils.ImageDownloaderListener;
import com.quarotix.android.enumerados.utils.PopUpCardInfo;
import com.quarotix.android.enumerados.utils.Utils;

import java.util.Arrays;
import java.util.List;

public class BonusActivity extends BaseActivity implements BonusFragment.BonusInterface, ImageDownloaderListener
{
    private BonusFragment bonusFragment;

    public Card[] userCards = null;
    /**
     * Fixed-size list view over the static array of the eight bonus type keys.
     */
    List<String> allBonusTypes = Arrays.asList(USED_BONUS_TYPES);

    //used in order to show pops after promocard successful and its images has been downloaded
    int currentPromotionID = -1;
    String promoCardType = "";
    String promoCardName = "";
    String promoCardText = "";

    private boolean fromGame = false;
    /**
     * Marker stored in error_code so onClickAlertOk and the image callback know a promo redemption
     * is in progress.
     */
    private int PROMOCARD_REDEEM = 4;
    private int error_code = 0;

    private BonusActivity activity;
    private Toolbar toolbar;

    /**
     * Counts images of the current promotion downloaded so far; the popup waits for two.
     */
    private int downloadCount = 0;
    // variable that identifyes if fail response belongs to promoCard aplication
    private boolean isPromocardFail = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bonus);
        activity = this;
        Bundle extras = getIntent().getExtras();

        if(extras != null){
            fromGame = extras.getBoolean("from_game");
        }

        bonusFragment = (BonusFragment)getFragmentManager().findFragmentById(R.id.fragment_bonus);
        // Instructions are shown only when the screen was not opened from a game.
        bonusFragment.showInstructions(!fromGame);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitleToolbar(toolbar, getResources().getString(R.string.title_activity_bonus));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        DeepLinkData deeplinkData = getDeepLinkData();

        // getDeepLinkData returning anything marks this screen as reached through a deep link.
        if(deeplinkData != null){
            deeplink = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

	private static final String[] USED_BONUS_TYPES = new String[] {
        "JUGADA_MAESTRA",
        "CAMBIAR_NUMERO",
        "ANTIDOTO",
        "DOBLAR_PUNTOS",
        "TIEMPO_LIMITE",
        "DESTRUIR_ULTIMA_JUGADA",
        "SUPER_BLOQUEO",
        "ROBAR_PUNTOS"
	};

    @Override
    public void onBackPressed(){
        // From the menu, back returns to the main menu; from a game, the caller receives
        // RESULT_CANCELED with no data.
        if(!fromGame){
            Intent intent = new Intent(this,MainMenuActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
        }
        else{
            setResult(Activity.RESULT_CANCELED,null);
        }

        finish();
    }

    @Override
    public void getBonuses() {
        Card request = new Card();
        Utils.showProgressDialog(true, this);

        BonusDao.getCards(request, new RequestListener() {

            @Override
            public void onSuccessRequest(Object object) {
                // Base handling runs first, then the cards reach the fragment and the progress
                // dialog is hidden before the banner loads.
                activity.onSuccessRequest(object);

                BonusResponse response = (BonusResponse) object;
                userCards = response.getBonuses();

                Log.i("GetBonus()", "getBonus Done! Card quantity: "+ userCards.length);

                bonusFragment.setBonuses(userCards, fromGame);

                Utils.showProgressDialog(false, activity);

                activity.chargeBanner(response.getBanner(), activity, bonusFragment.ivBanner);

            }

            @Override
            public void onFailRequest(int error_code, String error_description, Object object) {
                // Stores the failure code in the activity field, which the parameter shadows here,
                // so onClickAlertOk can act on it.
                activity.error_code = error_code;
                Log.e("GetBonus()", "getBonus FAIL");
                Utils.showProgressDialog(false, activity);
                activity.onFailRequest(error_code, error_description, object);
            }
        });
    }

    @Override
    public void useBonus(String bonusType, int promoId)
    {
        // Outside a game the call does nothing; the card is only handed back to the game as its
        // result.
        if(fromGame)
        {
            Intent intent = new Intent();
            intent.putExtra("CARD", bonusType);
            intent.putExtra("IS_RANDOM", false);
            intent.putExtra("PROMOTION_ID", promoId);

            setResult(Activity.RESULT_OK, intent);

            // finish only schedules closing, so the tracking call below still runs.
            finish();

             // MIXPANEL TRACK
            mixpanelTrackUseBonus();
        }
    }

    // Mixpanel metrics ---------------------------------------------------------------
    private void mixpanelTrackUseBonus()
    {
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");

        // Adds 1 to the user's used bonus counter and logs a Use_Bonus event with no properties.
        mixpanel.getPeople().increment("used bonus counter", 1);

        mixpanel.track("Use_Bonus", null);
    }


    public void getPromoCode(String code, boolean from_deep_link) {
        // Set before the request so that any alert raised during redemption is treated as a promo
        // alert.
        error_code = PROMOCARD_REDEEM;
        if(AppData.isNetworkAvailable(activity)) {

            // The dialog is shown through runOnUiThread so the UI is changed on the UI thread
            // whatever thread calls this.
            runOnUiThread(new Runnable() {
                public void run() {
                    Utils.showProgressDialog(true, activity);
                }
            });

            BonusDao.usePromoCode(code, from_deep_link, new RequestListener() {
                @Override
                public void onSuccessRequest(Object object) {
                    activity.onSuccessRequest(object);
                    Card promoCard = (Card) object;

                    String cardType = promoCard.getBonus_type();

                    int cardNumber = promoCard.quantity;

                    // Adds the redeemed quantity to the shared bought-card total, e.g. 10 plus 3
                    // gives 13.
                    AppData.boughtCardsNumber += cardNumber;

                    Promotion promo = promoCard.promotion;

                    error_code = PROMOCARD_REDEEM;

                    //default values
                    int id = activity.getResources().getIdentifier(cardType+"_TITLE", "string", activity.getApplicationInfo().packageName);
                    if(id != 0){
                        promoCardName = activity.getString(id);
                    }

                    id = activity.getResources().getIdentifier(cardType+"_DESCRIPTION", "string", activity.getApplicationInfo().packageName);
                    if(id != 0){
                        promoCardText = activity.getString(id);
                    }

                    if(promo != null){

                        currentPromotionID = promo.id;
                        promoCardType = cardType;

                        // Only the first resource entry supplies the name, text and image URLs.
                        PromotionResources prom = promo.resources.get(0);

                        // A name or text must be longer than one character to replace the resource
                        // default; a one-letter value is ignored.
                        if(prom.name!=null && prom.name.length()>1){
                            promoCardName = prom.name;
                        }
                        if(prom.text!=null && prom.text.length()>1){
                            promoCardText = prom.text;
                        }

                        // Both images use the URL under the ipad key and are saved under the two
                        // promo image names for this promotion ID.
                        String fullScreenImageUrl = prom.full_screen.get("ipad");
                        String menuImageUrl = prom.menu.get("ipad");

                        // The activity listens on the shared downloader; onDestroy removes it
                        // again.
                        ImageDownloader.getInstance().addListener(activity);
                        ImageDownloader.getInstance().download(fullScreenImageUrl, AppData.getPromoImageName(currentPromotionID, true));
                        ImageDownloader.getInstance().download(menuImageUrl, AppData.getPromoImageName(currentPromotionID, false));

                    } else{

                        currentPromotionID = -1;

                        // With no promotion there is nothing to download, so the popup shows at
                        // once and the card list is reloaded.
                        PopUpCardInfo.showCard(activity, cardType, currentPromotionID, false, activity.getString(R.string.card_unlocked_title), promoCardName, promoCardText, false);

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Utils.showProgressDialog(false, activity);
                            }
                        });

                        getBonuses();
                    }
                }

                @Override
                public void onFailRequest(int error_code, String error_description, Object object) {
                    activity.error_code = error_code;
                    // Marks the failure as promo-related so a 422 alert only resets this flag and
                    // keeps the screen open.
                    isPromocardFail = true;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Utils.showProgressDialog(false, activity);
                        }
                    });

                    activity.onFailRequest(error_code, error_description, object);
                }
            });
        }
        else {
            // Without a network no request is sent; only an OK dialog explains why.
            activity.showOkDialog(getString(R.string.error_title), getResources().getString(R.string.without_internet_access), getString(R.string.tag_dialog_ok));
        }
    }

    @Override
    public void onClickAlertOk() {
        // While a redemption is in progress, dismissing the alert leaves the screen as it is.
        if(error_code == PROMOCARD_REDEEM) {

            if(currentPromotionID > -1) {

            }

        }
        else if(error_code == 422 && isPromocardFail){
            isPromocardFail = false;
        }
        else{
            // Other codes fall back to the inherited handling.
            super.onClickAlertOk();
        }
    }

    public void onImageDownloadedSuccess(String imageName, Bitmap bitmap)
    {
        //if alert dialog is promocard and image from this promotion it has been downloaded correctly, go to bonus screen and show proper popup
        if (error_code == PROMOCARD_REDEEM && currentPromotionID > -1) {

            // Only the full-screen and menu images of the current promotion count; other downloads
            // are ignored.
            if (imageName.equalsIgnoreCase(AppData.getPromoImageName(currentPromotionID, true)) || imageName.equalsIgnoreCase(AppData.getPromoImageName(currentPromotionID, false))) {
                downloadCount++;
                // With two images: the first makes the count 1, the second makes it 2, the popup
                // shows and the count returns to 0 for the next promotion.
                if (downloadCount > 1) {
                    PopUpCardInfo.showCard(activity, promoCardType, currentPromotionID, false, activity.getString(R.string.card_unlocked_title), promoCardName, promoCardText, false);
                    downloadCount = 0;

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Utils.showProgressDialog(false, activity);
                        }
                    });

                    getBonuses();
                }
            }
        }
        else {
            // When no promotion is awaited, any finished download just hides the progress dialog.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utils.showProgressDialog(false, activity);
                }
            });
        }
    }

    @Override
    public void onImageDownloadedFailure(String imageName)
    {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches from the singleton downloader so later downloads no longer call back into this
        // destroyed activity.
        ImageDownloader.getInstance().removeListener(this);
    }
    
}
