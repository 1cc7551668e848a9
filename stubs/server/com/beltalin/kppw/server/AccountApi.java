package com.beltalin.kppw.server;

import static com.beltalin.kppw.server.StubServer.*;

/** Registration, passwords, wallet, profile, skills and help (part of the server's stand-in). */
class AccountApi {

	static void register() {
	}
}
