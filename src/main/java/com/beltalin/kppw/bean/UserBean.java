/*
 * Holds the signed-in user's account data as a row in the local database. ChatDP and HireDP read
 * the first stored row, taking its token for each request and its uid as the local side of a
 * conversation. email and image have setters but no getters in this class.
 */
package com.beltalin.kppw.bean;

// 登录用户，保存在本地数据库（FinalDb），id 自增
public class UserBean {

	private int id;
	private String uid;
	private String userName;
	private String passWord;
	private String email;
	private String token;
	private String image;
	private String oauthid;
	private String type;
	private String sex;

	public int getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * ChatDP and HireDP send this token with every server call, always read from the first row of
	 * this table.
	 */
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getOauthid() {
		return oauthid;
	}

	public void setOauthid(String oauthid) {
		this.oauthid = oauthid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
