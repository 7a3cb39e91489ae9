package com.facebook.login;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): a successful login; none
 * happens here.
 */
public class LoginResult {
}
