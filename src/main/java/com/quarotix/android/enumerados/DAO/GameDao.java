package com.quarotix.android.enumerados.DAO;

import com.quarotix.android.enumerados.entity.Game;
import com.quarotix.android.enumerados.entity.SumUp;
import com.quarotix.android.enumerados.request.Request;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.Constants;

import java.util.HashMap;

/**
 * 
 * Se encarga de todas las llamadas del lado del SERVER para administrar
 * los juegos.
 * 
 */
public class GameDao {


	/**
	 * <br>
	 * <Font face="Consolas"> POST / games</Font><br>
	 * para crear un juego con un id asignado por el servidor
	 * 
	 * @param game
	 * @param theListener
	 */
	public static void postGames(Game game, RequestListener theListener) {
		String url = Constants.getUrlServer() + "/games";

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("game", game);
		Request.startRequest(url, params, Game.class, theListener, Request.POST_REQUEST);
	}

	/**
	 * <br>
	 * <Font face="Consolas"> GET / games / % id_game</Font><br>
	 * para obtener un juego por su id
	 * 
	 * @param game
	 * @param theListener
	 */
	public static void getGame(Game game, RequestListener theListener) {
		String url = Constants.getUrlServer() + "/games/" + game.id;

		Request.startRequest(url, new Game(), Game.class, theListener, Request.GET_REQUEST);
	}

	/**
	 * <br>
	 * <Font face="Consolas"> PUT / games /<b> % id_game</b></font><br>
	 * para actualizar los datos de un juego en curso<br>
	 * 
	 * @param game
	 * @param theListener
	 */
	public static void putGame(Game game, RequestListener theListener) {
		String url = Constants.getUrlServer() + "/games/" + game.id;
		HashMap<String, Object> params = new HashMap<String, Object>();


		params.put("game", game);
		Request.startRequest(url, params, Game.class, theListener, Request.PUT_REQUEST);
	}

	/**
	 * <br>
	 * <Font face="Consolas"> DELETE / games / delete_finished</Font> <br>
	 * Permite borrar los juegos terminados en el servidor.<br>
	 * 
	 * @param theListener
	 */
	public static void deleteFinishedGames(RequestListener theListener) {
		String url = Constants.getUrlServer() + "/games/delete_finished";

		// Objeto que guarda los parametros del Juego
		HashMap<String, Object> params = new HashMap<String, Object>();
		Request.startRequest(url, params, Game.class, theListener, Request.DELETE_REQUEST);
	}



	/**
	 * 
	 * <br>
	 * <Font face="Consolas"> GET / games / historic?page=<b>%page </b></Font><br>
	 * histórico que permite obtener todos los juegos concluidos con paginación
	 * 
	 * @param page
	 * @param theListener
	 */
	public static void getHistoricGames(int page,
			RequestListener theListener) {
		String url = Constants.getUrlServer() + "/games/historic?page=" + page;

		Request.startRequest(url, new Game(), Game[].class, theListener, Request.GET_REQUEST);

	}





	/**
	 * 
	 * <br>
	 * <Font face="Consolas"> GET / games / %id / historic?page=<b>%page </b></Font><br>
	 * histórico de juegos contra un usuario con paginación
	 *
	 * @param page
	 * @param id
	 * @param theListener
	 */
	public static void getHistoricGamesVsUser(int page, String id,
			RequestListener theListener) {
		String url = Constants.getUrlServer() + "/games/" + id + "/historic?page=" + page;

		Request.startRequest(url, new Game(), Game[].class, theListener, Request.GET_REQUEST);
	}

	/**
	 * 
	 * <br>
	 * <Font face="Consolas"> GET / games / historic?page=<b>%page</b>&count=<b>%count</b></Font><br>
	 * histórico que permite obtener todos los juegos concluidos con paginación
	 * 
	 * @param page
	 * @param gamesPerPage
	 * @param theListener
	 */
	public static void getHistoricGamesWithCount(int page, int gamesPerPage,
			RequestListener theListener) {
		String url = Constants.getUrlServer() + "/games/historic?page=" + page + "&count="
				+ gamesPerPage;

		Request.startRequest(url, new Game(), Game[].class, theListener, Request.GET_REQUEST);

	}

	/**
	 * Trae un objeto con todos los resultados del juego.
	 *
	 *
	 * @param gameid
	 * @param theListener
	 */
	public static void getSumUp(int gameid, RequestListener theListener) {
		String url = Constants.getUrlServer() + "/games/" + gameid + "/sum_up";

		Request.startRequest(url, new Game(), SumUp.class, theListener, Request.GET_REQUEST);

	}

}
