// Stand-in for the Facebook Android SDK's com.facebook.login.LoginResult: the app reads the signed-in token from
// AccessToken.getCurrentAccessToken(), not from the result.
package com.facebook.login;

public final class LoginResult {
}
