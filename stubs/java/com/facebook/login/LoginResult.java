// Stand-in for the Facebook SDK's LoginResult (the app reads none of its members).
package com.facebook.login;

public class LoginResult {
}
