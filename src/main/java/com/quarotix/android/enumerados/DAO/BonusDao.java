/*
 * Builds the server URL and parameter map for each bonus-related call (special bonuses, reward
 * cards, using a bonus in a game, promotional codes and promotions) and passes them to
 * Request.startRequest with the expected response class and HTTP method. The methods are static,
 * keep no state and return nothing, so callers get results through the RequestListener they pass
 * in.
 */
package com.quarotix.android.enumerados.DAO;

import com.quarotix.android.enumerados.entity.Achievement;
import com.quarotix.android.enumerados.entity.BonusResponse;
import com.quarotix.android.enumerados.entity.Card;
import com.quarotix.android.enumerados.entity.EncapsuledBonus;
import com.quarotix.android.enumerados.entity.Game;
import com.quarotix.android.enumerados.entity.Promotion;
import com.quarotix.android.enumerados.request.Request;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bonus DAO<br>
 * Facilita el acceso a los bonos, ofertas y promociones<br>
 * Facilita la obtención de cartas de recompensa
 *
 */
public class BonusDao {

    /**
     * Orígenes de un bonus <u>especial</u>: <br>
     * <b>ACHIEVEMENTS</b> = Logros<br> <b>ACCUMULATED_POINTS</b>=Puntos
     * acumulados<br> <b>WELCOME_PACK</b> = Bienvenida<br> <b>FREQUENT_ACCESS</b> =
     * Acceso Frecuente
     */

    public static String ACHIEVEMENTS = "ACHIEVEMENTS";
    public static String ACCUMULATED_POINTS = "ACCUMULATED_POINTS";
    public static String WELCOME_PACK = "WELCOME_PACK";
    public static String FREQUENT_ACCESS = "FREQUENT_ACCESS";


    /**
     * Solicita un bonus especial según su origen.
     *
     * @param source origen del bonus
     * @param achievement logro asociado, solo se usa con ACHIEVEMENTS
     * @param theListener
     */
    public static void getSpecialBonus(String source, Achievement achievement, RequestListener theListener) {
        String url = Constants.getUrlServer() + "/bonuses/get_bonus";

        // source must be non-null because equals is called on it; a value matching none of the
        // four constants sends an empty map.
        HashMap<String, Object> params = new HashMap<String, Object>();

        if (source.equals(BonusDao.ACHIEVEMENTS)) {
            params.put("source", BonusDao.ACHIEVEMENTS);
            // achievement is dereferenced only on this branch, so it may be null for the other
            // sources.
            params.put("achievement_id", achievement.getId());
        } else if (source.equals(BonusDao.WELCOME_PACK)) {
            params.put("source", BonusDao.WELCOME_PACK);
        } else if (source.equals(BonusDao.FREQUENT_ACCESS)) {
            params.put("source", BonusDao.FREQUENT_ACCESS);
        } else if (source.equals(BonusDao.ACCUMULATED_POINTS)) {
            params.put("source", BonusDao.ACCUMULATED_POINTS);
        }
        // Every source uses the same POST endpoint, told apart only by the "source" entry, and the
        // reply is expected as an EncapsuledBonus.
        Request.startRequest(url, params, EncapsuledBonus.class, theListener, Request.POST_REQUEST);
    }


    public static void getCards(Card theCard, RequestListener theListener) {
        String url = Constants.getUrlServer() + "/bonuses";
        // The card itself is passed as the request parameters of this GET, and the reply is
        // expected as a BonusResponse.
        Request.startRequest(url, theCard, BonusResponse.class, theListener, Request.GET_REQUEST);
    }

    public static void putCards(ArrayList<Card> theCards, int gameId, RequestListener theListener) {
        String url = Constants.getUrlServer() + "/bonuses";
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("game_id", gameId);
        // The whole card list goes under "bonuses" next to the game id; this PUT shares the
        // /bonuses path with getCards and differs only in method, expecting an array of cards
        // back.
        params.put("bonuses", theCards);
        Request.startRequest(url, params, Card[].class, theListener, Request.PUT_REQUEST);

    }

    public static void putBonus(Game game, RequestListener theListener) {
        // game.id forms the path while the full game is also sent under "game", so game must be
        // non-null.
        String url = Constants.getUrlServer() + "/games/" + game.id + "/use_bonus";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("game", game);
        Request.startRequest(url, params, Game.class, theListener, Request.PUT_REQUEST);
    }

    public static void usePromoCode(String promoCode, Boolean redeemIt, RequestListener theListener) {
        // redeemIt picks the path: for code X, true gives .../promotional_codes/X/redeem and false
        // gives .../promotional_codes/X; it must not be null because it is unboxed.
        String url = Constants.getUrlServer() + "/promotional_codes/" + promoCode + (redeemIt ? "/redeem" : "");
        Request.startRequest(url, null, Card.class, theListener, Request.GET_REQUEST);
    }

    public static void getPromotion(int promotionID, RequestListener theListener) {
        // promotionID becomes a path segment, so 5 gives .../promotions/5, fetched with no
        // parameters and parsed as a Promotion.
        String url = Constants.getUrlServer() + "/promotions/" + promotionID;
        Request.startRequest(url, null, Promotion.class, theListener, Request.GET_REQUEST);
    }


}
