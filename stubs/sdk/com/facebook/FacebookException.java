// Stand-in for the Facebook SDK (FacebookException): a login error (the stand-in raises none).
package com.facebook;

public class FacebookException extends RuntimeException {
}
