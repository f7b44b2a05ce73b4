package com.quarotix.android.enumerados.DAO;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quarotix.android.enumerados.application.EnumeradosApp;
import com.quarotix.android.enumerados.entity.Achievement;
import com.quarotix.android.enumerados.entity.AchievementsResponse;
import com.quarotix.android.enumerados.entity.CheckMailResult;
import com.quarotix.android.enumerados.entity.FullProfile;
import com.quarotix.android.enumerados.entity.Profile;
import com.quarotix.android.enumerados.entity.User;
import com.quarotix.android.enumerados.request.Request;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.Constants;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Encapsula todos los accesos a servicios del {@link User}
 * 
 */
public class UserDao {




	public static void createUser(User user, RequestListener theListener) {
		String url = Constants.getUrlServer() + "/users";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user", user);
		Request.startRequest(url, params, user.getClass(), theListener, Request.POST_REQUEST,false);
	}

	public static void loginUser(User user, RequestListener theListener) {
		String url = Constants.getUrlServer() + "/users/login";
		
		MixpanelAPI mixpanel	= MixpanelAPI.getInstance(EnumeradosApp.getAppContext(), "YOUR_MIXPANEL_TOKEN");

		JSONObject props = new JSONObject();
		try {
			// Los usuarios de facebook se identifican con una contraseña fija
			if(user.getFacebookId() != null && Long.valueOf(user.getFacebookId()) > 0){
				props.put("user_type", "facebook");
				user.setPassword("13456");
				user.setPasswordConfirmation("13456");

			}else{
				props.put("user_type", "email");
			}
			mixpanel.registerSuperProperties(props);
			mixpanel.getPeople().set(props);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user", user);
		
		Request.startRequest(url, params, user.getClass(), theListener, Request.POST_REQUEST,false);
	}

	public static void getHistory(String idUser) {

	}

	public static void logOutUser(User user, RequestListener theListener) {
		String url = Constants.getUrlServer() + "/users/logout";

		// Objeto que guarda los parametros del usuario
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user", user);
		Request.startRequest(url, params, user.getClass(), theListener, Request.GET_REQUEST);
	}
	
	public static void updateUser(User user, RequestListener theListener){
		String url = Constants.getUrlServer() + "/users/"+user.getId();

		// Objeto que guarda los parametros del usuario
		HashMap<String, Object> params = new HashMap<String, Object>();
	
		params.put("user", user);
		
		Request.startRequest(url, params, user.getClass(), theListener, Request.PUT_REQUEST);
	}
	public static void userCanPlay(User user, RequestListener theListener){
		String url = Constants.getUrlServer() + "/users/"+user.getId()+"/can_play";

		// Objeto que guarda los parametros del usuario
		HashMap<String, Object> params = new HashMap<String, Object>();
	
		params.put("user", user);
		
		Request.startRequest(url, params, HashMap.class, theListener, Request.GET_REQUEST,false);
	}

	/**
	 * <br>
	 * Método que permite recuperar la Contraseña de un usuario.
	 * <Font face="Consolas">POST /users/forgot_password</Font>
	 * 
	 * @param user
	 * @param theListener
	 */
	public static void recoverPassword(User user, RequestListener theListener) {
		String url = Constants.getUrlServer() + "/users/forgot_password";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user", user);

		Request.startRequest(url, params, user.getClass(), theListener, Request.POST_REQUEST);
	}
	
	/**
	 * <br>
	 * Método que permite borrar un usuario.
	 * <Font face="Consolas">DELETE /users/id</Font>
	 * 
	 * @param user
	 * @param theListener
	 */
	public static void deleteUser(	User user, RequestListener theListener) {
		String url = Constants.getUrlServer() + "/users/"+user.getId();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user", user);
		Request.startRequest(url, params, user.getClass(), theListener, Request.DELETE_REQUEST);
	}
	/**
	 * <br>
	 * Método que permite Marcar como Favorito a un usuario
	 * <Font face="Consolas">POST / favourites / mark</Font><br>
	 * para marcar a otro usuario como favoritos<br>
	 * 
	 * @param id
	 * @param theListener
	 */
	public static void postMarkAsFavourite(int id,
			RequestListener theListener) {
		String url = Constants.getUrlServer() + "/favourites/mark";
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Id del usuario
		params.put("id", id);
		
		// Enviamos la solicitud request al servidor
		Request.startRequest(url, params, Profile.class, theListener,
				Request.POST_REQUEST);
	}

	/**
	 * <br>
	 * Método que permite Desmarcar  a un usuario como Favorito
	 * <Font face="Consolas">POST / favourites / unmark</Font>
	 * 
	 * @param id
	 * @param theListener
	 */
	public static void postUnmarkAsFavourite(int id,
			RequestListener theListener) {
		String url = Constants.getUrlServer() + "/favourites/unmark";
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Id del usuario
		params.put("id", id);
		
		// Enviamos la solicitud request al servidor
		Request.startRequest(url, params, Profile.class, theListener,
				Request.POST_REQUEST);
	}
	/**
	 * Obtiene los logros de un usuario<br>
	 * <Font face="Consolas"> GET / users / %idUser / achievements</Font><br>
	 * para obtener los logros por ID
	 * @param id
	 * @param theListener
	 */
	public static void getAchievements(
			int id, RequestListener theListener) {
		String url = Constants.getUrlServer() + "/users/"+id+ "/achievements";

		Request.startRequest(url, new Achievement(),
				AchievementsResponse.class, theListener,	Request.GET_REQUEST);
	}
	/**
	 * 
	 * Obtiene un perfil con más detalle<br>
	 * <Font face="Consolas"> GET / users / %idUser / full_profile </Font><br>
	 * para obtener el perfil completo por ID
	 * 
	 * @param id
	 * @param theListener
	 */
	public static void getFullProfile(int id,
			RequestListener theListener) {
		String url = Constants.getUrlServer() + "/users/"+id+ "/full_profile";

		Request.startRequest(url, new FullProfile(),
				FullProfile.class, theListener,	Request.GET_REQUEST);
	}
	/**
	 * Verifica si un mail existe en el sistema<br>
	 * <Font face="Consolas"> POST /users/check_email</Font>
	 * 
	 * @param email
	 * @param theListener
	 */
	public static void postCheckMail(String email,
			RequestListener theListener) {
		String url = Constants.getUrlServer() + "/users/check_email";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("email", email);
		
	
		Request.startRequest(url, params, CheckMailResult.class, theListener,
				Request.POST_REQUEST);
	}

	/**
	 * get facebook success share<br>
	 * <Font face="Consolas"> GET / users / sharedFacebook </Font><br>
	 *
	 * @param theListener
	 */
	public static void getSharedSuccess(RequestListener theListener) {
		String url = Constants.getUrlServer() + "/users/sharedFacebook";

		Request.startRequest(url, null, HashMap.class, theListener, Request.GET_REQUEST);
	}


}
