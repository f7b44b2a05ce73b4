/*
 * Builds ranking URLs from a RankingActivity filter type and an optional parameter map, then sends
 * them through Request.startRequest expecting a RankingPage. World rankings use GET and may add a
 * tournament segment; Facebook, agenda and favourites rankings switch to POST. Both methods share
 * this logic and differ only in endpoint names.
 */
package com.quarotix.android.enumerados.DAO;

import com.quarotix.android.enumerados.activities.RankingActivity;
import com.quarotix.android.enumerados.entity.RankingPage;
import com.quarotix.android.enumerados.request.Request;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.Constants;

import java.util.HashMap;

public class RankingPageDao {

	/**
	 * 
	 * Obtiene una pagina del ranking: top mundial, contactos de la Agenda
	 * del usuario, amigos facebook o favoritos.
	 * <Font face="Consolas"> GET /ranking/</font><br>
	 * @param params
	 * @param theListener
	 * @param type
	 */
	public static void getRankingTop(HashMap params,
			int type, RequestListener theListener) {
		String url = Constants.getUrlServer() + "/ranking";
		// GET is the default, kept for world rankings and for any type matching none of the four
		// filters, which leaves the bare /ranking path.
		int requestType = Request.GET_REQUEST;
		if (type == RankingActivity.RANKING_FILTER_WORLD) {
			url += "/top";
			// tournament_id becomes a path segment only for world rankings, so tournament 7 gives
			// .../ranking/top/7.
			if (params != null && params.get("tournament_id") != null) {
				url += "/"+params.get("tournament_id");
			}
		
		} else if (type == RankingActivity.RANKING_FILTER_FACEBOOK) {
			url += "/facebook";
			requestType = Request.POST_REQUEST;
		} else if (type == RankingActivity.RANKING_FILTER_AGENDA) {
			url += "/friends";
			requestType = Request.POST_REQUEST;
		} else if (type == RankingActivity.RANKING_FILTER_FRIENDS) {
			url += "/favourites";
		
			requestType = Request.POST_REQUEST;
		}

		// The page query is appended after every path segment: world, tournament 7, page 2 gives
		// .../ranking/top/7?page=2.
		if (params != null && params.get("page") != null) {
			url += "?page=" + params.get("page");
		} 
		// The same map is also handed to Request as parameters, so a null map sends none.
		Request.startRequest(url, params, RankingPage.class, theListener, requestType);

	}

	/**
	 * Mirrors getRankingTop with the mine, facebook_mine, friends_mine and favourites_mine
	 * endpoints, the same method choice and the same tournament and page handling.
	 */
	public static void getRankingMine(HashMap params,
			int type, RequestListener theListener) {
		String url = Constants.getUrlServer() + "/ranking";
		int requestType = Request.GET_REQUEST;
		if (type == RankingActivity.RANKING_FILTER_WORLD) {
			url += "/mine";
			if (params != null && params.get("tournament_id") != null) {
				url += "/"+params.get("tournament_id");
			}
		
		} else if (type == RankingActivity.RANKING_FILTER_FACEBOOK) {
			url += "/facebook_mine";
			requestType = Request.POST_REQUEST;
		} else if (type == RankingActivity.RANKING_FILTER_AGENDA) {
			url += "/friends_mine";
			requestType = Request.POST_REQUEST;
		} else if (type == RankingActivity.RANKING_FILTER_FRIENDS) {
			url += "/favourites_mine";
		
			requestType = Request.POST_REQUEST;
		}

		if (params != null && params.get("page") != null) {
			// For the world filter with page 3 and no tournament, this yields
			// .../ranking/mine?page=3.
			url += "?page=" + params.get("page");
		} 
		Request.startRequest(url, params, RankingPage.class, theListener, requestType);

	}

}
