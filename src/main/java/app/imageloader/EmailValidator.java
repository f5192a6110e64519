package app.imageloader;

import android.util.Patterns;

/**
 * Checks e-mail addresses typed into the forms.
 */
public class EmailValidator {

	public static boolean isValid(String email) {
		// Null is rejected here instead of reaching the matcher.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
