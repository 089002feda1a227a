// Stands in for the app's sign-in (not part of this code): sets the signed-in account and the server's switches.
package com.fentetix.stub;

import com.fentetix.system.FenteTix;
import com.google.gson.JsonObject;

public class SignIn {

	public static void signIn(int userId, int gender, boolean ns, boolean newSayHi, boolean question) {
		FenteTix.loginAccount = new FenteTix.Account(userId, gender);
		FenteTix.setSystemProperty(new FenteTix.SystemProperty(ns, newSayHi, question));
	}

	/** Signs in the user of the server's data file. */
	public static void signInAs(StubServer server) {
		JsonObject u = server.user();
		signIn(u.get("userId").getAsInt(), u.get("gender").getAsInt(), u.get("ns").getAsBoolean(),
				u.get("newSayHi").getAsBoolean(), u.get("question").getAsBoolean());
	}

	public static void signOut() {
		FenteTix.loginAccount = null;
		FenteTix.setSystemProperty(null);
	}
}
