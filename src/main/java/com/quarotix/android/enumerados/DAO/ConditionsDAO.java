package com.quarotix.android.enumerados.DAO;

import com.quarotix.android.enumerados.entity.Conditions;
import com.quarotix.android.enumerados.entity.Entry;
import com.quarotix.android.enumerados.request.Request;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.Constants;

import java.util.HashMap;

/**
 * Permite obtener una lista de contactos en la que cada Entry(contacto) posee
 * mas informacion del usuario
 *
 */
public class ConditionsDAO {

    /**
     * Permite obtener una lista de contactos en la que cada Entry(contacto)
     * posee mas informacion del usuario
     *
     * @param conditions
     * @param theListener
     */
    public static void getValidatedContacts(Conditions conditions,
                                            RequestListener theListener) {
        String url = Constants.getUrlServer() + "/users/find";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("conditions", conditions);
        Request.startRequest(url, params, Entry[].class, theListener,
                Request.POST_REQUEST);
    }

}
