package com.oblarel.view;

import org.json.JSONObject;

class LoginActivity$23 extends LoginActivity.BaseUiListener {
	LoginActivity loginActivity;

	@Override
	protected void handleResult(JSONObject response) {
		String accessToken = response.optString("access_token");
		String openid = response.optString("openid");
		String expiresIn = response.optString("expires_in");
		// The stored token is access_token, openid and expires_in joined by tokenSeparator.
		// Missing keys become empty strings through optString.
		StringBuffer token = new StringBuffer();
		token.append(accessToken).append(loginActivity.tokenSeparator).append(openid)
				.append(loginActivity.tokenSeparator).append(expiresIn);
		loginActivity.qqToken = token.toString();
		loginActivity.showLoadingDialog();
		loginActivity.netUserManager.loginQq(accessToken, openid, expiresIn, "0",
				loginActivity.eventListener, 4);

		// The SDK session is logged out once the server login request has been sent. Its result
		// arrives on eventListener with code 4.
		loginActivity.tencent.logout(LoginActivity.currentActivity);
	}

}
