/*
 * Holds one chat message, which ChatDP builds from server JSON, saves locally and reads back per
 * conversation.
 */
package com.beltalin.kppw.bean;

// 聊天消息：字段名即 JSON 的键；收到的消息保存在本地数据库（FinalDb），byUserId 为本机用户
public class Msg {

	private int id;
	private String fromUid;
	private String toUid;
	private String content;
	private String created_at;
	private String byUserId;

	/**
	 * The id has only a getter, and getHistoryMsg uses it as its paging cursor.
	 */
	public int getId() {
		return id;
	}

	public String getFromUid() {
		return fromUid;
	}

	public void setFromUid(String fromUid) {
		this.fromUid = fromUid;
	}

	public String getToUid() {
		return toUid;
	}

	public void setToUid(String toUid) {
		this.toUid = toUid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * ChatDP sorts a conversation by created_at and uses it as part of the duplicate key.
	 */
	public String getCreated_at() {
		return created_at;
	}

	/**
	 * downloadNewMsg sets this to the local user's uid before saving.
	 */
	public void setByUserId(String byUserId) {
		this.byUserId = byUserId;
	}
}
