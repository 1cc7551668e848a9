package com.beltalin.kppw.server;

import static com.beltalin.kppw.server.StubServer.*;

/** Service orders, their details and evaluations (part of the server's stand-in). */
class OrderApi {

	static void register() {
	}
}
