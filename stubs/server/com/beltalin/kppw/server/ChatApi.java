package com.beltalin.kppw.server;

import static com.beltalin.kppw.server.StubServer.*;

/** Followed users, recent talks, chat history and the chat relay (part of the server's stand-in). */
class ChatApi {

	static void register() {
	}
}
