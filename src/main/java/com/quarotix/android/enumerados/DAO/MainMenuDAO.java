/*
 * Fetches the main menu with a parameterless GET to /main_menu on the configured server, naming
 * MainMenu as the expected response type and reporting through the given listener.
 */
package com.quarotix.android.enumerados.DAO;

import com.quarotix.android.enumerados.entity.MainMenu;
import com.quarotix.android.enumerados.request.Request;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.Constants;

/**
 * Permite obtener el menú principal del servidor
 * 
 */
public class MainMenuDAO {

	/**
	 * @param theListener
	 */
	public static void getMainMenu(RequestListener theListener) {
		String url = Constants.getUrlServer() + "/main_menu";
		Request.startRequest(url, null, MainMenu.class, theListener, Request.GET_REQUEST);
	}

}
