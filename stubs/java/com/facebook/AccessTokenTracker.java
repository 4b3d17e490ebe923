// Stand-in for the Facebook SDK's AccessTokenTracker: tracks from construction until stopTracking().
package com.facebook;

public abstract class AccessTokenTracker {
	public AccessTokenTracker() {
		synchronized (AccessToken.s_trackers) {
			AccessToken.s_trackers.add(this);
		}
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken _oldAccessToken, AccessToken _currentAccessToken);

	public void stopTracking() {
		synchronized (AccessToken.s_trackers) {
			AccessToken.s_trackers.remove(this);
		}
	}
}
