package com.quarotix.android.enumerados.DAO;

import com.quarotix.android.enumerados.entity.Tournament;
import com.quarotix.android.enumerados.request.Request;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.Constants;

import java.util.HashMap;

/**
 * Torneos: competencia de jugadores en forma global.
 * Obtiene los torneos existentes, permite inscribirse y abandonarlos.
 *
 */
public class TournamentsDao {


	/**
	 * <br>
	 * <br>
	 * <Font face="Consolas"> GET / tournaments</Font><br>
	 * @param theListener
	 */
	public static void getTournaments(
			RequestListener theListener) {
		String url = Constants.getUrlServer() + "/tournaments";

		Request.startRequest(url, null,Tournament[].class, theListener,Request.GET_REQUEST);
	}
	/**
	 * <br>
	 * <br>
	 * <Font face="Consolas"> POST / tournaments /
	 * %id_torneo / register </Font><br>
	 * @param tournamentId
	 * @param userData
	 * @param theListener
	 */
	public static void postTournament(
			Integer tournamentId,String userData, 
			RequestListener theListener) {
		String url = Constants.getUrlServer() + "/tournaments/"+
				tournamentId+"/register";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user_data", userData);
		Request.startRequest(url, params, HashMap.class, theListener,Request.POST_REQUEST);
	}

	public static void leaveTournament(
			Integer tournamentId, 
			RequestListener theListener) {
		String url = Constants.getUrlServer() + "/tournaments/"+
				tournamentId+"/leave";

		Request.startRequest(url, null,Tournament[].class, theListener,Request.DELETE_REQUEST);
	}
}
