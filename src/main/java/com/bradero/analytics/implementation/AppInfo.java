/*
 * Immutable holder of the identifiers that analytics needs: game id, app id and token must be
 * non-null, while user id may be null.
 */
package com.bradero.analytics.implementation;

public class AppInfo {

	public final String gameId;
	public final String appId;
	public final String token;
	public final String userId;

	public AppInfo(String gameId, String appId, String token, String userId) {
		if (gameId == null) throw new NullPointerException("'gameId' is null");
		if (appId == null) throw new NullPointerException("'appId' is null");
		if (token == null) throw new NullPointerException("'token' is null");

		this.gameId = gameId;
		this.appId = appId;
		this.token = token;
		this.userId = userId;
	}

}
