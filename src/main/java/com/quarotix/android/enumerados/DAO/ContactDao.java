package com.quarotix.android.enumerados.DAO;

import com.quarotix.android.enumerados.entity.Contact;
import com.quarotix.android.enumerados.request.Request;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Encargado de todo lo que tiene que ver con contactos: verifica que
 * contactos de facebook están en el sistema<br>
 * También nos da la lista de contactos favoritos.
 * 
 */
public class ContactDao {

	/**
	 * <br>
	 * Filtra los contactos de facebook mediante una petición POST con los IDS
	 * de facebook<br>
	 * <Font face="Consolas"> POST / users / show_friends
	 * 
	 * @param fb_ids
	 * @param theListener
	 */
	public static void getValidatedFacebookContacts(ArrayList<Long> fb_ids,
			RequestListener theListener) {
		String url = Constants.getUrlServer() + "/users/show_friends";

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("fb_ids", fb_ids);
		Request.startRequest(url, params, Contact[].class, theListener,
				Request.POST_REQUEST);

	}


	/**
	 * Obtiene los contactos favoritos de un usuario
	 * 
	 * @param userId
	 * @param theListener
	 */
	public static void getFavourites(int userId,
			RequestListener theListener) {
		String url = Constants.getUrlServer() + "/favourites/"+userId;
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		Request.startRequest(url, params,Contact[].class, theListener,Request.GET_REQUEST);

	}
}
