package com.beltalin.kppw.aidl;
interface IChatService {
	void sendMessage(String msgJson);
	void initSocket();
}
