// Stand-in for Google Play services auth (GoogleAuthException): no token for an account that is not signed in.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
}
