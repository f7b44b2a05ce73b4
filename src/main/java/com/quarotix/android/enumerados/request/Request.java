/*
 * Sends one JSON HTTP call per instance on a background thread and hands the outcome to a
 * RequestListener on the main thread. startRequest packs the arguments into an ordered array.
 * doInBackground unpacks it, picks the GET, POST, PUT or DELETE helper by kindRequest, then reads
 * the body and maps the status to errorCode and errorDescription fields. Each helper builds a
 * client with 10-second timeouts, adds the app headers and Basic credentials, logs the call and
 * executes it, or sets errorCode and returns null. onPostExecute reads those fields to choose
 * between onSuccessRequest and onFailRequest.
 */
package com.quarotix.android.enumerados.request;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarotix.android.enumerados.application.EnumeradosApp;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.StreamsHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Modifier;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request extends AsyncTask<Object, Integer, Object> {

    /**
     * Values for kindRequest that doInBackground compares against; any other value sends nothing
     * and ends in onFailRequest with errorCode 0.
     */
    public static int GET_REQUEST = 1;
    public static int POST_REQUEST = 2;
    public static int PUT_REQUEST = 3;
    public static int DELETE_REQUEST = 4;

    /**
     * Codes passed as errorCode to onFailRequest. Several equal the HTTP status they are mapped
     * from in doInBackground, but SERVER_ERROR also covers 100, 404 and unparsable success bodies,
     * CLIENT_ERROR also covers PUT and POST send failures, and TIME_OUT_ERROR covers any GET I/O
     * failure.
     */
    public static int SERVER_ERROR = 500;
    public static int CLIENT_ERROR = 422;
    public static int PROCESSING_ERROR = 45;
    public static int TIME_OUT_ERROR = 408;
    public static int AUTHENTICATION_ERROR = 401;
    public static int MAINTENANCE = 503;
    public static int WRONG_VERSION = 412;

    /**
     * Written by doInBackground on the worker thread and read by onPostExecute; AsyncTask makes
     * these writes visible on the main thread, and since a task executes only once, each call
     * needs a new Request.
     */
    RequestListener requestListener;
    Class responseDataClass;
    int kindRequest = 0;
    String jsonResult = null;
    Boolean doAuthentication = true;
    /**
     * errorCode stays 0 unless a helper or the status switch sets it; statusCode stays 0 when no
     * response arrived, which makes onPostExecute report failure.
     */
    int errorCode = 0;
    String errorDescription = null;
    int statusCode = 0;
    /**
     * Used as both the connect timeout and the socket read timeout in every helper.
     */
    int TIMEOUT_MILLISEC = 10000;



    /**
     * Overload that sends credentials whenever a user is stored.
     */
    public static void startRequest(String url,
            Object data, Class responseDataClass, RequestListener requestListener,
            int kindRequest) {
        startRequest(url, data, responseDataClass, requestListener, kindRequest, true);
    }

    public static void startRequest(String url,
                                    Object data, Class responseDataClass, RequestListener requestListener,
                                    int kindRequest, Boolean doAuthentication) {
        // The argument order here must match the casts at the top of doInBackground; kindRequest
        // is autoboxed to Integer and unboxed there.
        new Request().execute(url, data, responseDataClass, requestListener,
                kindRequest,doAuthentication);
    }

    @Override
    protected Object doInBackground(Object... params) {

        String url = (String) params[0];
        Object data = params[1];
        responseDataClass = (Class) params[2];
        requestListener = (RequestListener) params[3];
        kindRequest = (Integer) params[4];
        doAuthentication = (Boolean) params[5];

        // The device id is filled from ANDROID_ID before any headers are built, because every
        // helper sends it as Enumerados-Device and reinstall credentials use it as the password.
        if(AppData.registrationCGMId == null){

            Log.d("device_id", "registrationCGMId in AppData/request == null");
            AppData.registrationCGMId = Settings.Secure.getString(EnumeradosApp.getAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            Log.d("device_id", "registrationCGMId in AppData/request == " + AppData.registrationCGMId);
        }

        HttpResponse httpResponse = null;
        JSONArray jsonArray = null;
        if (kindRequest == POST_REQUEST) {

            httpResponse = postRequest(url, data,responseDataClass, requestListener, jsonArray);
        } else if (kindRequest == GET_REQUEST) {

            httpResponse = getRequest(url, data, responseDataClass, requestListener,jsonArray);
        } else if (kindRequest == PUT_REQUEST) {

            httpResponse = putRequest(url, data, responseDataClass, requestListener,jsonArray);
        } else if (kindRequest == DELETE_REQUEST) {

            httpResponse = deleteRequest(url, data, responseDataClass,
                    requestListener,jsonArray);
        }

        // A null response means a helper failed or kindRequest matched nothing; the original
        // request data is then returned unchanged.
        if (httpResponse != null) {

            HttpEntity httpEntity = httpResponse.getEntity();
            try {

                // Android's default charset is UTF-8, so this getBytes and new String round trip
                // yields the same text. A reply without a body (such as a 204) leaves jsonResult null.
                if (httpEntity != null) {
                    byte[] bytes = EntityUtils.toString(httpEntity, "UTF-8").getBytes();
                    jsonResult = new String(bytes, "UTF-8");
                }
            } catch (IOException e) {

                // A read failure leaves jsonResult null, so a 200 or 201 then deserializes to null
                // data.
                e.printStackTrace();
            }

            if (jsonResult != null && !"".equals(jsonResult)){

                Log.d("JSON", "RESPONSE: " + jsonResult.length() + " chars");
            }

            statusCode = httpResponse.getStatusLine().getStatusCode();


            // Statuses not listed, such as 204 or 403, leave errorCode 0; onPostExecute still
            // calls onFailRequest because only 200 and 201 count as success.
            switch (statusCode){

                case HttpStatus.SC_CONTINUE:

                    errorDescription = parseErrorResponse(jsonResult);
                    errorCode = SERVER_ERROR;

                    break;

                case HttpStatus.SC_OK:
                case HttpStatus.SC_CREATED:


                    try {

                        // Only here is data replaced by the parsed response; for every other
                        // status, or if parsing throws, the listener receives the original request
                        // data.
                        data = new Gson().fromJson(jsonResult,responseDataClass);
                    }catch(Exception e){

                        Log.d("GSON ERROR", " " + e.getMessage());
                        // errorDescription stays null on this path, so onFailRequest gets
                        // SERVER_ERROR with no message.
                        errorCode = SERVER_ERROR;
                    }

                    break;
                case HttpStatus.SC_UNAUTHORIZED:


                    errorDescription = parseErrorResponse(jsonResult);
                    errorCode = AUTHENTICATION_ERROR;

                    break;

                case HttpStatus.SC_NOT_FOUND:
                case HttpStatus.SC_INTERNAL_SERVER_ERROR:

                    errorDescription = parseErrorResponse(jsonResult);
                    errorCode = SERVER_ERROR;

                    break;


                case HttpStatus.SC_SERVICE_UNAVAILABLE:

                    errorDescription = parseErrorResponse(jsonResult);
                    errorCode = MAINTENANCE;

                    break;


                case HttpStatus.SC_UNPROCESSABLE_ENTITY:


                    errorDescription = parseErrorResponse(jsonResult);
                    errorCode = CLIENT_ERROR;

                    break;

                case HttpStatus.SC_PRECONDITION_FAILED:

                    errorDescription = parseErrorResponse(jsonResult);
                    errorCode = WRONG_VERSION;

                    break;


            }
        }

        return data;
    }

    @Override
    protected void onPostExecute(Object data) {


        // A 200 or 201 whose body failed to parse has errorCode set and reaches onFailRequest.
        if ((statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_CREATED) && errorCode == 0){

            // data is the object Gson built from the body, or null when the body could not be
            // read.
            requestListener.onSuccessRequest(data);
        }else{

            requestListener.onFailRequest(errorCode, errorDescription, data);
        }

    }

    /**
     * Sends data as a JSON PUT body. Returns null after setting PROCESSING_ERROR if the entity
     * cannot be encoded, or CLIENT_ERROR if execution throws anything.
     */
    private HttpResponse putRequest(String url,
            Object data, Class responseDataClass,
            RequestListener requestListener,JSONArray jArray) {

        // Params of the request
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);

        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
        HttpPut httpRequest = new HttpPut(url);

        httpRequest.setHeader("Content-Type", "application/json");
        httpRequest.setHeader("Accepts", "application/json");
        httpRequest.setHeader("Accept-Language", AppData.getLanguage());
        httpRequest.setHeader("Enumerados-Version", EnumeradosApp.getVersion());
        httpRequest.setHeader("Enumerados-Device", AppData.registrationCGMId);
        httpRequest.setHeader("Enumerados-Platform","android");

        // Add authentication to the request
        addAuthentication(httpRequest);

        StringEntity entity;
        String jsonObject = null;
        try {

            // Replacing Gson's default exclusions with STATIC alone means transient fields are
            // serialized too, unlike the plain Gson used for POST.
            Gson gson = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.STATIC)
            .create();

            jsonObject =  gson.toJson(data);

            entity = new StringEntity(jsonObject, "UTF-8");
            httpRequest.setEntity(entity);
        } catch (UnsupportedEncodingException e) {

            errorCode = PROCESSING_ERROR;
            return null;
        }

        HttpResponse httpResponse = null;
        try {
            // logHttp sits inside the try, so its declared IOException is handled by the same
            // catch as the send.
            logHttp(httpRequest);
            httpResponse = httpClient.execute(httpRequest);
        } catch (Exception e) {

            errorCode = CLIENT_ERROR;
            return null;
        }

        return httpResponse;
    }

    // Logs the request's headers, method, body size and URI, plus an equivalent curl command without the body
    private void logHttp(Object httpRequest) throws IOException {
        // The first cast succeeds for POST and PUT; for GET and DELETE it throws
        // ClassCastException and the catch block logs the same fields through HttpRequestBase,
        // with an empty body.
        try {
            String headers = "";
            String headersCurl = "";
            for(Header header : ((HttpEntityEnclosingRequestBase)httpRequest).getAllHeaders()){
                // Authorization values are replaced by *** so the Basic credentials are not
                // written to the log.
                String value = "Authorization".equalsIgnoreCase(header.getName()) ? "***" : header.getValue();
                headers += header.getName() + ":"+value + "; ";
            }
            for(Header header : ((HttpEntityEnclosingRequestBase)httpRequest).getAllHeaders()){
                String value = "Authorization".equalsIgnoreCase(header.getName()) ? "***" : header.getValue();
                headersCurl += " -H \"" + header.getName() + ": " + value + "\" ";
            }
            Log.d("HEADERS", headers);
            Log.d("METHOD", ((HttpEntityEnclosingRequestBase)httpRequest).getMethod().toString());
            Log.d("BODY", ((HttpEntityEnclosingRequestBase)httpRequest).getEntity().getContentLength() + " bytes");
            Log.d("URI", ((HttpEntityEnclosingRequestBase)httpRequest).getURI().toString());

            // Example: a PUT to u with header A: b logs curl -X PUT "u" with -H "A: b" appended;
            // the body is not included.
            Log.d("CURL COMMAND", "curl -X " + ((HttpEntityEnclosingRequestBase)httpRequest).getMethod().toString() + " \""
                    + ((HttpEntityEnclosingRequestBase)httpRequest).getURI().toString() + "\" " + headersCurl);
        }catch (Exception e) {
            // Requests without a body (GET, DELETE)
            String headers = "";
            String headersCurl = "";
            for(Header header : ((HttpRequestBase)httpRequest).getAllHeaders()){
                String value = "Authorization".equalsIgnoreCase(header.getName()) ? "***" : header.getValue();
                headers += header.getName() + ":"+value + "; ";
            }
            for(Header header : ((HttpRequestBase)httpRequest).getAllHeaders()){
                String value = "Authorization".equalsIgnoreCase(header.getName()) ? "***" : header.getValue();
                headersCurl += " -H \"" + header.getName() + ": " + value + "\" ";
            }

            Log.d("HEADERS", headers);
            Log.d("METHOD", ((HttpRequestBase)httpRequest).getMethod().toString());
            Log.d("BODY", "");
            Log.d("URI", ((HttpRequestBase)httpRequest).getURI().toString());

            // This variant adds -d '' so the curl command sends an empty body.
            Log.d("CURL COMMAND", "curl -X " + ((HttpRequestBase)httpRequest).getMethod().toString() + " \""
                    + ((HttpRequestBase)httpRequest).getURI().toString() + "\" -d '' " + headersCurl);

        }

    }



    /**
     * Same steps as putRequest but with POST and a default Gson, which skips transient as well as
     * static fields.
     */
    private HttpResponse postRequest(String url,
            Object data, Class responseDataClass,
            RequestListener requestListener,JSONArray jArray) {

        // Params of the request
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);

        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
        HttpPost httpRequest = new HttpPost(url);

        httpRequest.setHeader("content-type", "application/json");
        httpRequest.setHeader("accepts", "application/json");
        httpRequest.setHeader("Accept-Language", AppData.getLanguage());
        httpRequest.setHeader("Enumerados-Version", EnumeradosApp.getVersion());
        httpRequest.setHeader("Enumerados-Device", AppData.registrationCGMId);
        httpRequest.setHeader("Enumerados-Platform","android");

        // Add authentication to the request
        addAuthentication(httpRequest);

        StringEntity entity;
        String jsonObject = null;
        try {

            jsonObject = new Gson().toJson(data);
            entity = new StringEntity(jsonObject, "UTF-8");

            httpRequest.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            errorCode = PROCESSING_ERROR;
            return null;
        }


        HttpResponse httpResponse = null;
        try {
            logHttp(httpRequest);

            httpResponse = httpClient.execute(httpRequest);

        } catch (Exception e) {

            errorCode = CLIENT_ERROR;
            return null;
        }

        return httpResponse;
    }


    /**
     * Sends a GET; data is not added to the request, so any parameters must already be in url.
     */
    private HttpResponse getRequest(String url,
                                    Object data, Class responseDataClass,
                                    RequestListener requestListener,JSONArray jArray) {

        // Params of the request
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);

        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);


        HttpGet httpRequest = new HttpGet(url);

        httpRequest.setHeader("content-type", "application/json");
        httpRequest.setHeader("accepts", "application/json");
        httpRequest.setHeader("Accept-Language", AppData.getLanguage());
        httpRequest.setHeader("Enumerados-Version", EnumeradosApp.getVersion());
        httpRequest.setHeader("Enumerados-Device", AppData.registrationCGMId);
        httpRequest.setHeader("Enumerados-Platform","android");

        // Add authentication to the request
        addAuthentication(httpRequest);


        HttpResponse httpResponse = null;
        try {
            logHttp(httpRequest);
            httpResponse = httpClient.execute(httpRequest);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            errorCode = TIME_OUT_ERROR;
        }

        return httpResponse;
    }

    /**
     * Sends a DELETE without a body; data is not sent, and an I/O failure becomes PROCESSING_ERROR
     * with a null response.
     */
    private HttpResponse deleteRequest(String url, Object data,
                                       Class responseDataClass,
                                       RequestListener requestListener,JSONArray jArray) {
        // Params of the request
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);

        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

        HttpDelete httpRequest = new HttpDelete(url);

        httpRequest.setHeader("content-type", "application/json");
        httpRequest.setHeader("accepts", "application/json");
        httpRequest.setHeader("Accept-Language", AppData.getLanguage());
        httpRequest.setHeader("Enumerados-Version", EnumeradosApp.getVersion());
        httpRequest.setHeader("Enumerados-Device", AppData.registrationCGMId);
        httpRequest.setHeader("Enumerados-Platform", "android");

        // Add authentication to the request
        addAuthentication(httpRequest);

        HttpResponse httpResponse = null;
        try {
            logHttp(httpRequest);
            httpResponse = httpClient.execute(httpRequest);
        } catch (IOException e) {

            errorCode = PROCESSING_ERROR;
            return null;
        }

        return httpResponse;
    }

    /**
     * Adds Basic credentials only when a user is stored and doAuthentication is true. The first
     * matching case wins: after a reinstall the user id with the device id, then the Facebook id
     * with its access token, then a validated email with its password. If none matches, the header
     * is still set, with empty credentials.
     */
    private void addAuthentication(HttpRequest httpRequest) {
        if (AppData.user != null && doAuthentication) {
            String credentials = "";
            if (AppData.isReinstalled) {
                // user just did reinstall
                credentials = AppData.user.getId() + ":" + AppData.registrationCGMId;
            } else if (AppData.user.hasFacebook() && AppData.user.getFBAccessToken() != null) {
                credentials = AppData.user.getFacebookId() + ":"
                        + AppData.user.getFBAccessToken();
            } else if(AppData.user.hasEmail() && AppData.user.getValidatedEmail()){
                credentials = AppData.user.getEmail() + ":"
                        + AppData.user.getPassword();
            }
            // Base64.DEFAULT wraps output with newlines, which are stripped so the header value
            // stays on one line; getBytes uses the platform charset.
            String base64EncodedCredentials = new String(Base64.encodeToString(
                    credentials.getBytes(), Base64.DEFAULT)).replaceAll("\n", "");
            httpRequest.setHeader("Authorization", "Basic " + base64EncodedCredentials );
        }
    }

    /**
     * Sets Enumerados-Version from the installed package's versionName; if the lookup fails, the
     * header is not changed and only a stack trace is printed.
     */
    public void addVersion(HttpRequest httpRequest) {
        try {
            httpRequest.setHeader(
                    "Enumerados-Version",
                    EnumeradosApp
                            .getAppContext()
                            .getPackageManager()
                            .getPackageInfo(
                                    EnumeradosApp.getAppContext()
                                            .getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the "error" member of a JSON object body; a body that is not a JSON object, or lacks
     * that member, yields the empty string.
     */
    public String parseErrorResponse(String json) {

        String errorMessage = "";

        try {
            JSONObject jsonObject = new JSONObject(json);
            errorMessage = jsonObject.getString("error");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return errorMessage;
    }

}
