package com.quarotix.android.enumerados.DAO;

import com.quarotix.android.enumerados.entity.Message;
import com.quarotix.android.enumerados.entity.PendingChatMessages;
import com.quarotix.android.enumerados.entity.ResponseMarkAsRead;
import com.quarotix.android.enumerados.entity.User;
import com.quarotix.android.enumerados.request.Request;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.Constants;

import java.util.HashMap;

/**
 * Dao para chatear entre usuarios
 *
 */
public class ChatDAO {



	/**
	 * 
	 * Marca como leídos los mensajes que tenemos con un usuario en una partida.
	 * <font face="Consolas"> POST /messages/read</font><br>
	 * 
	 * @param game_id
	 * @param user_id
	 * @param theListener
	 */
	public static void postMarkAsRead(int game_id, int user_id,
			RequestListener theListener) {
		String url = Constants.getUrlServer() + "/messages/read";
		HashMap<String, Object> params = new HashMap<String, Object>();

		// Se prepara un mensaje para los parametros de la request
		Message parcialMessage = new Message(0, user_id,
				game_id, "");// sin mensaje

		// Asignamos el mensaje al objeto params para convertirlo a JSON
		params.put("message", parcialMessage);
		// Enviamos la solicitud request al servidor
		Request.startRequest(url, params, ResponseMarkAsRead.class, theListener,
				Request.POST_REQUEST);
	}

	/**
	 * <br>
	 * Permite mandar un mensaje a un usuario<br>
	 * <font face="Consolas"> POST /messages</font><br>
	 * 
	 * @param game_id
	 * @param receiver_id
	 * @param sender_id
	 * @param body
	 * @param theListener
	 */
	public static void postCreateMessage(int game_id, int receiver_id, int sender_id,
			String body, RequestListener theListener) {
		String url = Constants.getUrlServer() + "/messages";
		HashMap<String, Object> params = new HashMap<String, Object>();

		// Se prepara un mensaje para los parametros de la request
		Message parcialMessage = new Message(sender_id, receiver_id, game_id, body);

		// Asignamos el mensaje al objeto params para convertirlo a JSON
		params.put("message", parcialMessage);
		// Enviamos la solicitud request al servidor
		Request.startRequest(url, params, Message.class, theListener, Request.POST_REQUEST);
	}

	/**
	 * <br>
	 * Obtiene el número de mensajes pendientes en cada partida<br>
	 * <font face="Consolas"> POST /messages/pending</font><br>
	 * 
	 * @param gameIds
	 * @param userId
	 * @param theListener
	 */
	public static void postPendingCount(int[] gameIds, int userId, RequestListener theListener) {
		String url = Constants.getUrlServer() + "/messages/pending";
		HashMap<String, Object> params = new HashMap<String, Object>();

		// Asignamos los parametros para convertirlos a JSON
		params.put("receiver_id", userId);
		params.put("games", gameIds);

		// Enviamos la solicitud request al servidor

		Request.startRequest(url, params, PendingChatMessages[].class, theListener,
				Request.POST_REQUEST);
	}
	/**
	 * <br>
	 * Activa el chat de un usuario<br>
	 * <font face="Consolas"> POST /users/enable_chat</font><br>
	 * 
	 * @param user
	 * @param theListener
	 */
	public static void postEnableChat(User user, RequestListener theListener) {
		String url = Constants.getUrlServer() + "/users/enable_chat";
		HashMap<String, Object> params = new HashMap<String, Object>();

		// Asignamos el usuario al objeto params para convertirlo a JSON
		params.put("user", user);

		// Enviamos la solicitud request al servidor

		Request.startRequest(url, params, HashMap.class, theListener,
				Request.POST_REQUEST);
	}


}
