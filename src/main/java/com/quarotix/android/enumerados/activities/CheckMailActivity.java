/*
 * Takes an email typed by the user and leads either to login or to registration. checkNewUser asks
 * the server whether the address has an account: if it does, a password dialog opens; if not,
 * RegisterNickMailActivity starts with the address. doLogin copies the server's user into
 * AppData.user; with a validated email it records a Mixpanel profile and opens the main menu, and
 * otherwise it shows a dialog whose listener asks the server whether the user can play and then
 * logs in again. checkNewUser stores the email that doLogin and recoverPassword use, so it must
 * run before them.
 */
package com.quarotix.android.enumerados.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quarotix.android.enumerados.DAO.UserDao;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.application.EnumeradosApp;
import com.quarotix.android.enumerados.entity.CheckMailResult;
import com.quarotix.android.enumerados.entity.User;
import com.quarotix.android.enumerados.fragments.CheckMailFragment;
import com.quarotix.android.enumerados.fragments.DialogOkCancelFragment;
import com.quarotix.android.enumerados.fragments.DialogPasswordFragment;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.Utils;

import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

public class CheckMailActivity extends BaseActivity implements CheckMailFragment.CheckMailInterface, DialogPasswordFragment.DialogPasswordInterface {
	
	/**
	 * Lets the anonymous listeners and runnables reach the activity's methods.
	 */
	private CheckMailActivity activity;
	
	/**
	 * Written from the check-mail response; it stays as it was if the cast or the read throws.
	 */
	private boolean hasAccount;
	private String email;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_mail);
		this.activity = this;
		
		//Inicializo variables
		this.hasAccount = false;
		this.email = null;
		this.password = null;
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	    super.setBackToolbar(toolbar); //Forzando flecha para atras
	    
	    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	activity.onBackPressed();
            }
        });
	}
	
	@Override
	public boolean checkNewUser(String mail) {
		Utils.showProgressDialog(true, this);
		
		// Kept so that later doLogin and recoverPassword calls use the same address.
		this.email = mail;
		UserDao.postCheckMail(mail, new RequestListener() {
			
			@Override
			public void onFailRequest(int errorCode, String error_msg, Object object) {
				//Quito la barra de progreso
				runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	    				Utils.showProgressDialog(false, activity);
	                }
	            });
				
				activity.onFailRequest(errorCode, error_msg, object);
			}
			
			@Override
			public void onSuccessRequest(Object object) {
				runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	    				Utils.showProgressDialog(false, activity);
	                }
	            });
				
				Log.d("CheckMail", "Success");
				// A failed cast is only printed, leaving hasAccount unchanged, which with its
				// initial false sends the user to registration.
				try{
					CheckMailResult response = (CheckMailResult) object;
					hasAccount = response.getResult();					
				}catch(Exception e){
					e.printStackTrace();
				}
				
				if(hasAccount){
					//Abre dialogo loguear con este mail
					Log.d("CheckMail", "Already registered");
					
					DialogPasswordFragment alert = new DialogPasswordFragment();
					Bundle bundle = new Bundle();
	        		bundle.putString("message", getResources().getString(R.string.tv_password));
	        		bundle.putString("title", getResources().getString(R.string.title_welcome));
	        		alert.setArguments(bundle);
			    	alert.show(getSupportFragmentManager(), getResources().getString(R.string.tag_dialog_password));
					
				}else{
					//Abre nueva activity para ingreso de otros datos
					Log.d("CheckMail", "New user");
					
					// The address goes on as the mail extra; finishing removes this screen from
					// the back stack.
					Intent iRegisterMain = new Intent(activity, RegisterNickMailActivity.class);
					iRegisterMain.putExtra("mail", mail);
				    startActivity(iRegisterMain);
				    activity.overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
				    finish();
				}
					
				
			}
		});
		
		// Always returns false; the result reaches the user only through the callbacks above.
		return false;
	}
	
	@Override
	public void doLogin(String password) {
		this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	Utils.showProgressDialog(true, activity);
            }
        });
		
		User newUser = new User();
		// The login request combines the push registration id, the email stored by checkNewUser,
		// the given password, the device's ANDROID_ID and the source "email".
		newUser.setGuid(AppData.registrationCGMId);
		newUser.setEmail(email);		
		newUser.setPassword(password);
		
		//Check guid and device id
		String deviceId = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		newUser.setDeviceId(deviceId);
		newUser.setSource("email");
		
		Log.d("Login", "User: " + newUser.toString());
		
		//Ahora si hago el Login
		UserDao.loginUser(newUser, new RequestListener() {
			
			@Override
			public void onFailRequest(int errorCode, String error_msg,
					Object object) {
				
				//Quito la barra de progreso
				runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	    				Utils.showProgressDialog(false, activity);
	                }
	            });
				
				Log.d("Login", "Error login");

				activity.onFailRequest(errorCode, error_msg, object);
			}
			
			@Override
			public void onSuccessRequest(Object object) {
				//Quito la barra de progreso
				runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	    				Utils.showProgressDialog(false, activity);
	                }
	            });
				
				User user = (User)object;
				// Id and password are stored even when the email is not validated, so the
				// validation listener can log in again later with AppData.user's password.
				AppData.user.setId(user.getId());
				AppData.user.setPassword(newUser.getPassword());
				
					// The branch follows the server's validated flag: only a validated email
					// completes the login and opens the main menu.
					if(user.getValidatedEmail()){
							AppData.user.setLogin(user.getLogin());
							AppData.user.setValidated(user.isValidated());
							AppData.user.setPhone(user.getPhone());
							AppData.user.setValidatedPhone(user.isValidatedPhone());
							AppData.user.setValidatedEmail(user.getValidatedEmail());
							AppData.user.setEmail(newUser.getEmail());
							AppData.user.setPassword(newUser.getPassword());
							AppData.user.setChat_enabled(user.isChat_enabled());
							AppData.user.setFacebookId(user.getFacebookId());
							// Records email as the sign-in method before AppData.saveData is
							// called.
							AppData.lastLogin = AppData.EMAIL;
							AppData.saveData();
							
							// The Mixpanel user and people profile are both keyed by the user id,
							// and push handling is set up with the GCM sender id.
							MixpanelAPI mixpanel = MixpanelAPI.getInstance(EnumeradosApp.getAppContext(), "YOUR_MIXPANEL_TOKEN");
							mixpanel.identify(String.valueOf(AppData.user.getId()));
							mixpanel.getPeople().identify(String.valueOf(AppData.user.getId()));
							mixpanel.getPeople().initPushHandling(getString(R.string.gcm_push_sender));
							
							JSONObject props = new JSONObject();
							try { 
								DateTime now = new DateTime(DateTimeZone.UTC);
								// On each validated login the profile gets the current UTC time as
								// date_last_seen and sessions_counter goes up by one.
								props.put("date_last_seen", now);
								
								mixpanel.getPeople().increment("sessions_counter", 1);
								mixpanel.getPeople().set(props);
								
								// The stored date_first_use must match the pattern with
								// milliseconds and a numeric offset; otherwise parsing throws and
								// the catch below skips the remaining profile updates.
								if(mixpanel.getSuperProperties().has("date_first_use")){
									String dateFirstUse = (String) mixpanel.getSuperProperties().get("date_first_use");
									DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
									DateTime formattedDate = dtf.parseDateTime(dateFirstUse);
									
									// getStandardDays drops partial days, so a first use 47 hours
									// ago counts as 1; a first use after now makes Interval throw
									// into the catch.
									long days = new Interval(formattedDate, now).toDuration().getStandardDays();								
									
									JSONObject props2 = new JSONObject();
									props2.put("days_in_app", days);
									mixpanel.registerSuperProperties(props2);
									mixpanel.getPeople().set(props2);
								}
								
								// setOnce writes name and email only where the profile does not
								// already have them.
								JSONObject propsOnce = new JSONObject();
								propsOnce.put("name", AppData.user.getLogin());
								propsOnce.put("email", AppData.user.getEmail());
								
								mixpanel.getPeople().setOnce(propsOnce);
							} catch (Exception e) {
								 e.printStackTrace();
							}
							
							Log.d("UserLogin", "AppData.user = " + AppData.user.toString());
							
							//Parece que el usuario ya esta validado
						    Intent iMainMenu = new Intent(activity, MainMenuActivity.class);
						    startActivity(iMainMenu);
						    overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
						    finish();
					}else{
						//Validacion en web
						Bundle bundle = new Bundle();
		        		bundle.putString("message", getResources().getString(R.string.tv_check_email));
		        		bundle.putString("title", getResources().getString(R.string.title_email_sent));			        		
		        		// The dialog reports the user's answer through listener, defined below.
		        		bundle.putBoolean("validating", true);
		        		
		        		DialogOkCancelFragment alert = new DialogOkCancelFragment();
					    alert.setListenerValidate(listener);
					    alert.setArguments(bundle);
					    alert.show(getSupportFragmentManager(), getResources().getString(R.string.tag_dialog_ok_cancel));
					}
				
			}
		});
	}
	
	@Override
	public void recoverPassword() {
		//Envia mail a la direccion ingresada al usuario para recuperar password
		if(email != null){
			this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	Utils.showProgressDialog(true, activity);
                }
            });
			
			User recoverUser = new User();
			recoverUser.setEmail(email);
			UserDao.recoverPassword(recoverUser, new RequestListener() {
				
				@Override
				public void onFailRequest(int errorCode, String error_msg,
						Object object) {
					//Quito la barra de progreso
					runOnUiThread(new Runnable() {
		                @Override
		                public void run() {
		    				Utils.showProgressDialog(false, activity);
		                }
		            });
					
					activity.onFailRequest(errorCode, error_msg, object);
				}
				
				@Override
				public void onSuccessRequest(Object object) {
					//Quito la barra de progreso
					runOnUiThread(new Runnable() {
		                @Override
		                public void run() {
		    				Utils.showProgressDialog(false, activity);
		                }
		            });
					
					//Muestra envio de mail
					activity.showOkDialog(getString(R.string.tv_password_recover_title), getString(R.string.tv_password_recover_desc), getString(R.string.tag_dialog_ok));
				}
			});
		}
	}
	
	/**
	 * Handles the validation dialog's answer: after checking the network and the push registration
	 * id, it asks the server whether AppData.user can play, then either logs in again or, when
	 * choice is true, shows the same dialog once more.
	 */
	DialogOkCancelFragment.ValidateMailInterface listener = new DialogOkCancelFragment.ValidateMailInterface() {
		
		@Override
		public void validateUser(final boolean choice) {
			
			if (AppData.isNetworkAvailable(activity)) {
				// A missing push registration id stops the check with an error dialog.
				if(AppData.registrationCGMId == null){
					activity.showOkDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.no_google_acount), getResources().getString(R.string.tag_dialog_ok));
				}else{
					runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
			            	Utils.showProgressDialog(true, activity);
			            }
			        });
					
					UserDao.userCanPlay(AppData.user, new RequestListener() {
						@Override
						public void onSuccessRequest(Object object) {
							activity.onSuccessRequest(object);
							
							runOnUiThread(new Runnable() {
						        @Override
						        public void run() {
						        	Utils.showProgressDialog(false, activity);
						        }
						    });
							
							boolean canPlay = (boolean) (((HashMap)object).get("can_play"));
							if(canPlay){
								//Ya quedo validado el email
							    AppData.user.setValidatedEmail(true);
							    // The email is marked validated locally and isReinstalled cleared
							    // before saving; doLogin then repeats the server login with the
							    // stored password, and its branch still depends on the server's
							    // flag.
							    AppData.isReinstalled = false;
							    Log.d("UserLogin", "AppData.user = " + AppData.user.toString());
							    AppData.saveData();
							    
							    activity.doLogin(AppData.user.getPassword());
							    
							}else{
								// When the server says the user cannot play yet and choice is
								// true, the dialog reopens with the same listener, so the check
								// can be repeated; with choice false nothing more happens.
								if(choice){
									Bundle bundle = new Bundle();
					        		bundle.putString("message", getResources().getString(R.string.tv_check_email));
					        		bundle.putString("title", getResources().getString(R.string.title_email_sent));			        		
					        		bundle.putBoolean("validating", true);
					        		
					        		DialogOkCancelFragment alert = new DialogOkCancelFragment();
								    alert.setListenerValidate(listener);
								    alert.setArguments(bundle);
								    alert.show(getSupportFragmentManager(), getResources().getString(R.string.tag_dialog_ok_cancel));
								}
							}
								
						}
						
						@Override
						public void onFailRequest(int errorCode, String error_msg, Object object) {
							error_code = errorCode;
							//Seguimos en Email sin validar
							Log.d("Validated", "Validation Wrong");
							
							runOnUiThread(new Runnable() {
						        @Override
						        public void run() {
						        	Utils.showProgressDialog(false, activity);
						        }
						    });
							
							activity.onFailRequest(errorCode, error_msg, object);
						}
					});
					
				}
			}else{ 
				//No tiene internet
				activity.showOkDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.client_error), getResources().getString(R.string.tag_dialog_ok));
				
			}
		}
	};

	@Override
	public void fbLogin() {
		super.fbLogin();
	}
	
	@Override
	public void onBackPressed() {
		// Back always leads to WelcomeActivity and closes this screen, whichever screen opened it.
		Intent iWelcome = new Intent(this, WelcomeActivity.class);
		startActivity(iWelcome);
		this.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
		finish();
	}

}
