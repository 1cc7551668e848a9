/*
 * Carries one Msg, which getMsg returns unchanged.
 */
package com.beltalin.kppw.eventbean;

import com.beltalin.kppw.bean.Msg;

// 收到新聊天消息的事件
public class ChatEvent {

	private Msg msg;

	public ChatEvent(Msg msg) {
		this.msg = msg;
	}

	public Msg getMsg() {
		return msg;
	}
}
