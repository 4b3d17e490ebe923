package com.Renrivo.android.sdk.login.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.Renrivo.android.sdk.login.LoginActivity;
import com.Renrivo.android.sdk.login.events.OnLoginDoneEvent;
import com.Renrivo.android.sdk.login.events.OnLogoutDoneEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kommunikationsklasse zur Verwaltung aller Facebook Interaktionen.
 */
public class NewFacebookManager {

	/**
	 * Lazy singleton without synchronization. getINSTANCE is meant to be called from one thread,
	 * as two callers at once could each create an instance.
	 */
	private static NewFacebookManager INSTANCE = null;
	private AccessTokenTracker m_accessTokenTracker;

	/**
	 * Preference-Schlüssel für einen gespeicherten Facebook AccessToken.
	 */
	public static final String PREFERENCES_FACEBOOK_ACCESS_TOKEN = "facebook_access_token";
	/**
	 * Preference-Schlüssel für eine gespeicherte Facebook ID.
	 */
	public static final String PREFERENCES_FACEBOOK_ID = "facebook_id";

	private static final String MANAGE_PERMISSION_PREFIX = "manage";
	private static final String PUBLISH_PERMISSION_PREFIX = "publish";
	private static final String OTHER_PUBLISH_PERMISSION_MANAGMENT = "ads_management";
	private static final String OTHER_PUBLISH_PERMISSION_CREATE = "create_event";
	private static final String OTHER_PUBLISH_PERMISSION_EVENT = "rsvp_event";

	private enum FACEBOOK_ERROR {
		OK,
		ACCESSTOKEN_INVALID,
		PERMISSION_NOT_GRANTED,
		APP_NOT_GRANTED,
		REQUEST_FAILED
	}

	/**
	 * Liefert eine normalerweise genutzte Instanz zurück. Ist das Singleton noch nicht initialiert erzeugt es dieses und liefert es
	 * zurück.
	 * 
	 * @return {@link NewFacebookManager}
	 */
	public static NewFacebookManager getINSTANCE() {
		if (INSTANCE == null) {
			INSTANCE = new NewFacebookManager();
		}
		return INSTANCE;
	}

	/**
	 * Only drops the shared reference. A tracker that is still registered keeps running until
	 * stopTracking is called.
	 */
	public void clearInstance() {
		INSTANCE = null;
	}

	/**
	 * Statusabfrage auf Anmeldung für Facebook.
	 * 
	 * @return true, falls der aktuelle AccessToken geliefert werden kann.
	 */
	public boolean isLoggedIn() {
		return AccessToken.getCurrentAccessToken() != null;
	}

	/**
	 * Registriert den AccessTokenTracker und übernimmt einen in den Preferences gespeicherten Facebook AccessToken. Änderungen des
	 * AccessTokens werden über den Callback gemeldet.
	 */
	public void registerTracker(Context _context, int _resourceAppID, final ICallback _callback) {
		// Reports only a change from one token to another. Login, from null, and logout, to null,
		// do not trigger the callback.
		m_accessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
				if (oldAccessToken != null && newAccessToken != null) {
					if (_callback != null) {
						_callback.callback();
					}
				}
			}
		};
		// Restores a token saved in preferences only when the SDK has none. Both keys are removed
		// afterwards, so the restore happens once.
		if (AccessToken.getCurrentAccessToken() == null) {
			String strAccessToken = Preferences.getPreference(_context, PREFERENCES_FACEBOOK_ACCESS_TOKEN, null);
			if (strAccessToken != null) {
				String strUserID = Preferences.getPreference(_context, PREFERENCES_FACEBOOK_ID, null);
				// Builds the token from the stored string, the app ID resource and the stored user
				// ID. Permissions and expiry are passed as null.
				AccessToken.setCurrentAccessToken(new AccessToken(strAccessToken, _context.getString(_resourceAppID), strUserID, null, null,
						null, null, null));
				// Profile getters below return null until this fetch has finished.
				Profile.fetchProfileForCurrentAccessToken();
				Preferences.removePreference(_context, PREFERENCES_FACEBOOK_ID);
				Preferences.removePreference(_context, PREFERENCES_FACEBOOK_ACCESS_TOKEN);
			}
		}
	}

	/**
	 * Beendet die Standardverwaltung der Facebook Daten.
	 */
	public void stopTracking() {
		if (m_accessTokenTracker != null) {
			m_accessTokenTracker.stopTracking();
		}
	}

	/**
	 * Holt Vornamen des aktuell angemeldeten Nutzers.
	 * 
	 * @return {@link String}
	 */
	public String getFirstName() {
		String retval = null;
		if (Profile.getCurrentProfile() != null) {
			retval = Profile.getCurrentProfile().getFirstName();
		}
		return retval;
	}

	/**
	 * Holt Nachname des aktuell angemeldeten Nutzers.
	 * 
	 * @return {@link String}
	 */
	public String getLastName() {
		String retval = null;
		if (Profile.getCurrentProfile() != null) {
			retval = Profile.getCurrentProfile().getLastName();
		}
		return retval;
	}

	/**
	 * Holt Facebook ID des aktuell angemeldeten Nutzers.
	 * 
	 * @return {@link String}
	 */
	public String getID() {
		String retval = null;
		if (Profile.getCurrentProfile() != null) {
			retval = Profile.getCurrentProfile().getId();
		}
		return retval;
	}

	/**
	 * Holt vollständigen Namen des aktuell angemeldeten Nutzers.
	 * 
	 * @return {@link String}
	 */
	public String getName() {
		String retval = null;
		if (Profile.getCurrentProfile() != null) {
			retval = Profile.getCurrentProfile().getName();
		}
		return retval;
	}

	/**
	 * Holt den aktuellen AccessToken von Facebook.
	 * 
	 * @return {@link String}
	 */
	public String getAccessToken() {
		String retval = null;
		if (AccessToken.getCurrentAccessToken() != null) {
			retval = AccessToken.getCurrentAccessToken().getToken();
		}
		return retval;
	}

	/**
	 * Startet den Loginvorgang. Das Ergebnis wird als {@link OnLoginDoneEvent} gemeldet.
	 * 
	 * @param _activity
	 *            {@link Activity}, die den Login initialisert.
	 * @param _callbackManager
	 *            zur Verarbeitung des Loginergebnis entweder neu erzueugen oder aus der Activity auslesen.
	 */
	public void login(final Activity _activity, CallbackManager _callbackManager) {
		// Login with no extra permissions; the result goes only to OnLoginDoneEvent.
		login(_activity, _callbackManager, null);
	}

	/**
	 * Startet den Loginvorgang. Das Ergebnis wird als {@link OnLoginDoneEvent} gemeldet und an den Callback übergeben.
	 * 
	 * @param _activity
	 *            {@link Activity}, die den Login initialisert.
	 * @param _callbackManager
	 *            zur Verarbeitung des Loginergebnis entweder neu erzueugen oder aus der Activity auslesen.
	 * @param _callback
	 *            {@link IValueCallback}, der mit true bzw. false aufgerufen wird.
	 */
	public void login(final Activity _activity, final CallbackManager _callbackManager, final IValueCallback<Boolean> _callback) {
		// The progress bar is shown only when the caller is the login screen; other activities
		// show no indicator.
		if (_activity instanceof LoginActivity) {
			((LoginActivity) _activity).showProgressBar();
		}
		loginWithPermissions(_activity, _callbackManager,
				null,
				null,
				new IValueCallback<Boolean>() {
					@Override
					public void callback(Boolean Value) {
						if (_activity instanceof LoginActivity) {
							((LoginActivity) _activity).hideProgressBar();
						}
						// The event is posted before the optional callback runs, for success and
						// failure alike.
						EventBus.getInstance().post(new OnLoginDoneEvent(Value));
						if (_callback != null) {
							_callback.callback(Value);
						}
					}
				});
	}

	/**
	 * Meldet den Nutzer ab und sendet einen {@link OnLogoutDoneEvent}.
	 */
	public void logout() {
		LoginManager.getInstance().logOut();
		EventBus.getInstance().post(new OnLogoutDoneEvent());
	}

	/**
	 * Prüft angeforderte Berechtigungen und fordert bei Bedarf eine Autorisation an.
	 * 
	 * @param _activity
	 *            Wird benötigt, wenn eine neue Autorisation anstehen würde. Ansonten kann {@code null} übergeben werden.
	 * @param _callbackManager
	 *            Wird benötigt, wenn eine neue Autorisation anstehen würde. Ansonten kann {@code null} übergeben werden.
	 * @param _permissions
	 *            {@link List}
	 * @param _callback
	 *            {@link IValueCallback}. Gibt Erfolg zurück.
	 */
	public void requestPermissions(final Activity _activity, final CallbackManager _callbackManager, final ArrayList<String> _permissions, final IValueCallback<Boolean> _callback) {
		// Only permissions not yet granted are requested. They are split into read and publish
		// because the SDK takes the two kinds in separate login calls.
		if (_permissions != null && _permissions.size() > 0) {
			ArrayList<String> readPermissions = null;
			ArrayList<String> publishPermissions = null;
			for (int i = 0; i < _permissions.size(); i++) {
				if (!isPermissionGranted(_permissions.get(i))) {
					if (isPublishPermission(_permissions.get(i))) {
						if (publishPermissions == null) {
							publishPermissions = new ArrayList<String>();
						}
						publishPermissions.add(_permissions.get(i));
					} else {
						if (readPermissions == null) {
							readPermissions = new ArrayList<String>();
						}
						readPermissions.add(_permissions.get(i));
					}
				}
			}
			// Everything is already granted, so the callback gets true without a login round trip.
			// A null or empty list behaves the same way.
			if (readPermissions == null && publishPermissions == null) {
				if (_callback != null) {
					_callback.callback(true);
				}
			} else {
				loginWithPermissions(_activity, _callbackManager, readPermissions, publishPermissions, new IValueCallback<Boolean>() {
					@Override
					public void callback(Boolean Value) {
						if (_callback != null) {
							_callback.callback(Value);
						}
					}
				});
			}
		} else if (_callback != null) {
			_callback.callback(true);
		}
	}

	/**
	 * Liefert Liste aller Freunde des aktuellen Nutzers.
	 * 
	 * @param _activity
	 *            {@link Activity}. Wird benötigt, wenn eine neue Autorisation anstehen würde.
	 * @param _callbackManager
	 *            {@link CallbackManager}. Wird benötigt, wenn eine neue Autorisation anstehen würde.
	 * @param _withMe
	 *            Gibt an, ob Eintrag für eigenen Nutzer hinzugefügt werden soll.
	 * @param _callback
	 *            {@link IValueCallback}. Gibt {@link JSONArray} in Facebook-Format zurück (Objekte mit id und name).
	 */
	public void requestFriends(final Activity _activity, final CallbackManager _callbackManager, final boolean _withMe, final IValueCallback<JSONArray> _callback) {
		// Without user_friends the user is first asked to log in for it. After a login that granted
		// it the method calls itself with null activity and manager, which is enough once the
		// permission is granted.
		if (isPermissionGranted("user_friends")) {
			GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(),
					new GraphRequest.GraphJSONArrayCallback() {
						@Override
						public void onCompleted(JSONArray jsonArray, GraphResponse graphResponse) {
							FACEBOOK_ERROR error = handleResponse(graphResponse);
							if (error == FACEBOOK_ERROR.OK) {
								// Your own entry is appended at the end of the list, with id and
								// name from the cached Profile, so either can be null.
								if (_withMe && jsonArray != null) {
									JSONObject me = new JSONObject();
									try {
										me.put("id", getID());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									try {
										me.put("name", getName());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									jsonArray.put(me);
								}
								if (_callback != null) {
									_callback.callback(jsonArray);
								}
							} else if (error == FACEBOOK_ERROR.REQUEST_FAILED) {
								if (_callback != null) {
									_callback.callback(null);
								}
							} else {
								// A permission or token error leads to a new login for
								// user_friends.
								loginWithPermissions(_activity, _callbackManager, Arrays.asList("user_friends"), null, new IValueCallback<Boolean>() {
									@Override
									public void callback(Boolean Value) {
										if (Value.booleanValue() && isPermissionGranted("user_friends")) {
											requestFriends(null, null, _withMe, _callback);
										} else {
											// On a failed re-login, or one without the permission,
											// the callback receives null.
											// Unlike the success path, this call is not guarded
											// against a null callback.
											_callback.callback(null);
										}
									}
								});
							}
						}
					});
			Bundle bundle = new Bundle();
			// Asks for up to 5000 friends in a single page.
			bundle.putInt("limit", 5000);
			request.setParameters(bundle);
			request.executeAsync();
		} else {
			loginWithPermissions(_activity, _callbackManager, Arrays.asList("user_friends"), null, new IValueCallback<Boolean>() {
				@Override
				public void callback(Boolean Value) {
					if (Value.booleanValue() && isPermissionGranted("user_friends")) {
						requestFriends(null, null, _withMe, _callback);
					} else {
						_callback.callback(null);
					}
				}
			});
		}
	}

	/**
	 * Melder Nutzer an einem bestimmten Ort an.
	 * 
	 * @param _activity
	 *            {@link Activity}. Wird benötigt, wenn eine neue Autorisation anstehen würde.
	 * @param _callbackManager
	 *            {@link CallbackManager}. Wird benötigt, wenn eine neue Autorisation anstehen würde.
	 * @param _placeID
	 *            ID des Ortes.
	 * @param _callback
	 *            {@link ICallback}.
	 */
	public void checkIn(final Activity _activity, final CallbackManager _callbackManager, final String _placeID, final ICallback _callback) {
		// Posts a check-in to the user's feed with the place ID. The callback has no arguments and
		// runs only on success.
		if (isPermissionGranted("publish_actions")) {
			JSONObject graphObject = new JSONObject();
			try {
				graphObject.put("place", _placeID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			GraphRequest request = GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(),
					"me/feed", graphObject, new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse graphResponse) {
							FACEBOOK_ERROR error = handleResponse(graphResponse);
							if (error == FACEBOOK_ERROR.OK) {
								if (_callback != null) {
									_callback.callback();
								}
							} else if (error != FACEBOOK_ERROR.REQUEST_FAILED) {
								// A permission or token error leads to a new login. If it fails,
								// is cancelled or leaves the permission declined, the callback is
								// never called.
								loginWithPermissions(_activity, _callbackManager, null, Arrays.asList("publish_actions"), new IValueCallback<Boolean>() {
									@Override
									public void callback(Boolean Value) {
										if (Value.booleanValue() && isPermissionGranted("publish_actions")) {
											checkIn(null, null, _placeID, _callback);
										}
									}
								});
							}
						}
					});
			request.executeAsync();
		} else {
			loginWithPermissions(_activity, _callbackManager, null, Arrays.asList("publish_actions"), new IValueCallback<Boolean>() {
				@Override
				public void callback(Boolean Value) {
					if (Value.booleanValue() && isPermissionGranted("publish_actions")) {
						checkIn(null, null, _placeID, _callback);
					}
				}
			});
		}
	}

	/**
	 * Registers the result callback on the manager, then starts the login. It always re-registers,
	 * so the latest caller's callback replaces the earlier one on that manager.
	 */
	private void loginWithPermissions(final Activity _activity, final CallbackManager _callbackManager, final List<String> _readPermissions, final List<String> _publishPermissions, final IValueCallback<Boolean> _callback) {
		LoginManager.getInstance().registerCallback(_callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						// Read permissions are requested first. When publish permissions are also
						// needed, a second login is started for them after read access succeeds;
						// the callback runs only after both.
						if (_readPermissions != null && _publishPermissions != null) {
							loginWithPermissions(_activity, _callbackManager, null, _publishPermissions, _callback);
						} else {
							if (_callback != null) {
								_callback.callback(true);
							}
						}
					}

					@Override
					public void onCancel() {
						if (_callback != null) {
							_callback.callback(false);
						}
					}

					@Override
					public void onError(FacebookException e) {
						if (_callback != null) {
							_callback.callback(false);
						}
					}
				});
		if (_readPermissions != null && _readPermissions.size() > 0) {
			LoginManager.getInstance().logInWithReadPermissions(_activity, _readPermissions);
		} else if (_publishPermissions != null && _publishPermissions.size() > 0) {
			LoginManager.getInstance().logInWithPublishPermissions(_activity, _publishPermissions);
		} else {
			// No permissions given: a plain login with default read access.
			LoginManager.getInstance().logInWithReadPermissions(_activity, null);
		}
	}

	/**
	 * False when logged out; otherwise the token's granted permission set must contain the exact
	 * name, which is case-sensitive.
	 */
	private boolean isPermissionGranted(String _permission) {
		boolean retval = false;
		if (isLoggedIn()) {
			Set<String> permissions = AccessToken.getCurrentAccessToken().getPermissions();
			if (permissions != null && permissions.contains(_permission)) {
				retval = true;
			}
		}
		return retval;
	}

	private boolean isPublishPermission(String _permission) {
		boolean retval = false;
		if (_permission != null) {
			// The prefix check is case-sensitive, but the three named permissions are compared
			// ignoring case. MANAGE_PERMISSION_PREFIX is not part of this test.
			retval = _permission.startsWith(PUBLISH_PERMISSION_PREFIX) ||
					_permission.equalsIgnoreCase(OTHER_PUBLISH_PERMISSION_MANAGMENT) ||
					_permission.equalsIgnoreCase(OTHER_PUBLISH_PERMISSION_CREATE) ||
					_permission.equalsIgnoreCase(OTHER_PUBLISH_PERMISSION_EVENT);
		}
		return retval;
	}

	/**
	 * Maps Graph error codes: 10 and 200 to PERMISSION_NOT_GRANTED, 190 to APP_NOT_GRANTED, any
	 * other error code, e.g. a network error, to REQUEST_FAILED. No response or no error yields OK.
	 */
	private FACEBOOK_ERROR handleResponse(final GraphResponse _response) {
		FACEBOOK_ERROR retval = FACEBOOK_ERROR.OK;
		if (_response != null && _response.getError() != null) {
			switch (_response.getError().getErrorCode()) {
				case 10:
				case 200:
					retval = FACEBOOK_ERROR.PERMISSION_NOT_GRANTED;
					break;
				case 190:
					retval = FACEBOOK_ERROR.APP_NOT_GRANTED;
					break;
				default:
					retval = FACEBOOK_ERROR.REQUEST_FAILED;
					break;
			}
		}
		return retval;
	}

}
