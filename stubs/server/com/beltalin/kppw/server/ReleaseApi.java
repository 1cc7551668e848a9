package com.beltalin.kppw.server;

import static com.beltalin.kppw.server.StubServer.*;

/** Releasing a task and paying its bounty (part of the server's stand-in). */
class ReleaseApi {

	static void register() {
	}
}
