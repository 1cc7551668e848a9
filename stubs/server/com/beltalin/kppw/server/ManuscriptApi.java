package com.beltalin.kppw.server;

import static com.beltalin.kppw.server.StubServer.*;

/** Task details, taking tasks, works, delivery and evaluations (part of the server's stand-in). */
class ManuscriptApi {

	static void register() {
	}
}
