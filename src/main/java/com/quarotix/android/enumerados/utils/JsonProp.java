/*
 * Logging wrappers and developer overrides. Each log method forwards to android.util.Log with the
 * tag "KIM" plus the class name, and only while logstatus is true. setContext stores the context
 * and calls readFile. On non-release builds readFile reads a JSON file from external storage to
 * set status, mobile_payment, logstatus and, when status is ON, the base URLs that getBaseUrl and
 * getApiUrl return. Constants.getUrlServer uses that API URL in place of its built-in one.
 */
package com.quarotix.android.enumerados.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import com.quarotix.android.enumerados.BuildConfig;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonProp {
    public final static String STATUS_ON = "ON";
    public final String STATUS_OFF = "OFF";
    
    private static final String CLASSNAME = "JsonProp";
	
	protected static Boolean logstatus = true;
	private static Context context;
	private static boolean mobile_payment = true;
	private static String baseUrl, baseApiUrl, TAG = "KIM";
	private static String status = "OFF";

	public static void logi(String className, String text){
		if (logstatus == true){
			Log.i(TAG + className, text);
		}
	}
	public static void logd(String className, String text){
		if (logstatus == true)
			Log.d(TAG + className, text);
	}
	public static void logv(String className, String text){
		if (logstatus == true)
			Log.v(TAG + className, text);
	}
	
	public static void loge(String className,String string, Exception e) {
		if (logstatus == true)
			Log.e(TAG + className, string, e);
	}
	

	public static void logw(String className, String text){
		if (logstatus == true)
			Log.w(TAG + className, text);
	}

	/**
	 * Reads the whole reader in 1024-char chunks until read returns -1; a null reader yields an
	 * empty string. The reader is not closed here.
	 */
	public static String convertStreamToString(BufferedReader br) throws IOException {
		if (br != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];

			int n;
		    while ((n = br.read(buffer)) != -1) {
		        writer.write(buffer, 0, n);
		    }
			return writer.toString();
		} else {        
			return "";
		}
	}

	public static String getStatus() {
		return status;
	}

	public static Boolean isLogEnable() {
		return logstatus;
	}
	public static String getBaseUrl() {
		return baseUrl;
	}
	public static String getApiUrl() {
		return baseApiUrl;
	}

	/**
	 * Release builds return at once, so both URLs stay null and status stays OFF.
	 */
	public static void readFile(){
		if (BuildConfig.BUILD_TYPE.equals("release"))
			return;
		File root = Environment.getExternalStorageDirectory();
		File f = new File(root,".enumerados.properties");
		if(f.exists()){
			try {
				BufferedReader in = new BufferedReader(new FileReader(f));
				String jsonString = convertStreamToString(in);
				in.close();
				// JSONObject.get throws for an absent key, so these null checks never see null.
				// The first missing key ends parsing through the catch below, and keys after it
				// keep their previous values.
				JSONObject jsonObject = (JSONObject) new JSONTokener(jsonString).nextValue();

				if(jsonObject.get("status")!=null ){
					// Upper-cased so that "on" in the file matches STATUS_ON.
					status = jsonObject.get("status").toString().toUpperCase();
				}
				if(jsonObject.get("mobile_payment")!=null ){
					if (jsonObject.get("mobile_payment").toString().toUpperCase().equals(STATUS_ON)){
						mobile_payment = true;
					}
				}				
				if(jsonObject.get("logstatus")!=null ){
					if(jsonObject.get("logstatus").equals("log on"))
						logstatus = true;
				}	
				// Status is read before these checks, so the URLs are taken only when the same
				// file sets status to ON.
				if(status.equals(STATUS_ON)){
					if(jsonObject.get("baseUrl")!=null)
						baseUrl = jsonObject.get("baseUrl").toString();
				}
				if(status.equals(STATUS_ON)){
					if(jsonObject.get("baseApiUrl")!=null)
						baseApiUrl = jsonObject.get("baseApiUrl").toString();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


	}
	public static Context getContext() {
		return context;
	}
	public static void setContext(Context vContext) {
		context = vContext;
		readFile();

	}
	public static String getEnv() {

		// Any status other than ON, including the default OFF, reports PROD.
		return JsonProp.getStatus().equals(JsonProp.STATUS_ON) ? "DEV" : "PROD" ;

	}
	public static void loge(String className, String text){
		if (logstatus == true)
			Log.e(TAG + className, text);
	}
	
}
