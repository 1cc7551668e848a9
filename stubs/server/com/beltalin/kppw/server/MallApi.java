package com.beltalin.kppw.server;

import static com.beltalin.kppw.server.StubServer.*;

/** The mall, works, shops, hiring and my shop (part of the server's stand-in). */
class MallApi {

	static void register() {
	}
}
