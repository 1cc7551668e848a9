/*
 * A mutable holder for a set of independent boolean flags plus two strings, cateId and searchKey.
 * Each field has a plain getter and setter that stores or returns the value with no checks or side
 * effects. Nothing in the class ties one field to another. A new instance has every flag false and
 * both strings null until a setter changes them.
 */
package com.beltalin.kppw.eventbean;

public class TestEvent {
	
	/**
	 * These three flags have no initializer, so like any boolean field they start false.
	 */
	private boolean shopRefesh;
	private boolean workRefesh;
	private boolean serviceRefesh;
	/**
	 * Null until setCateId is called; the setter stores null or empty strings unchanged.
	 */
	private String cateId;
	
	
	private boolean isRefesh = false;
	private boolean istaskrelease = false;
	private boolean f_user = false;
	private boolean manu_add = false;
	private boolean login_out = false;
	private boolean aliAdd = false;
	private boolean caseAdd = false;
	private boolean regone = false;
	private boolean isCash = false;
	private boolean bankAdd = false;
	private boolean isTag = false;
	private boolean isAuth = false;
	private boolean isRetrieve = false;
	private boolean isCashIn = false;
	private boolean orderDetail = false;
	private boolean order_ok = false;
	
	public boolean isShopRefesh() {
		return shopRefesh;
	}
	public void setShopRefesh(boolean shopRefesh) {
		this.shopRefesh = shopRefesh;
	}
	public boolean isWorkRefesh() {
		return workRefesh;
	}
	public void setWorkRefesh(boolean workRefesh) {
		this.workRefesh = workRefesh;
	}
	public boolean isServiceRefesh() {
		return serviceRefesh;
	}
	public void setServiceRefesh(boolean serviceRefesh) {
		this.serviceRefesh = serviceRefesh;
	}

	
	public String getCateId() {
		return cateId;
	}
	public void setCateId(String cateId) {
		this.cateId = cateId;
	}
	/**
	 * Returns the same field as istaskrelease() below, so the two getters always agree.
	 */
	public boolean isIstaskrelease() {
		return istaskrelease;
	}
	
	/**
	 * No initializer, so it starts false; its accessor pair is isLook/setLook, named after the
	 * field without the is prefix.
	 */
	private boolean isLook;
	public boolean isLook() {
		return isLook;
	}
	public void setLook(boolean isLook) {
		this.isLook = isLook;
	}

	public boolean isRefesh() {
		return isRefesh;
	}
	public void setRefesh(boolean isRefesh) {
		this.isRefesh = isRefesh;
	}
	public boolean istaskrelease() {
		return istaskrelease;
	}
	public void setIstaskrelease(boolean istaskrelease) {
		this.istaskrelease = istaskrelease;
	}
	public boolean isF_user() {
		return f_user;
	}
	public void setF_user(boolean f_user) {
		this.f_user = f_user;
	}
	public boolean isManu_add() {
		return manu_add;
	}
	public void setManu_add(boolean manu_add) {
		this.manu_add = manu_add;
	}
	public boolean isLogin_out() {
		return login_out;
	}
	public void setLogin_out(boolean login_out) {
		this.login_out = login_out;
	}
	public boolean isAliAdd() {
		return aliAdd;
	}
	public void setAliAdd(boolean aliAdd) {
		this.aliAdd = aliAdd;
	}
	public boolean isCaseAdd() {
		return caseAdd;
	}
	public void setCaseAdd(boolean caseAdd) {
		this.caseAdd = caseAdd;
	}
	public boolean isRegone() {
		return regone;
	}
	public void setRegone(boolean regone) {
		this.regone = regone;
	}
	
	/**
	 * Field isCash is read and written through isCash/setCash; the field and getter can share a
	 * name because Java keeps fields and methods in separate namespaces.
	 */
	public boolean isCash() {
		return isCash;
	}
	public void setCash(boolean isCash) {
		this.isCash = isCash;
	}
	public boolean isBankAdd() {
		return bankAdd;
	}
	public void setBankAdd(boolean bankAdd) {
		this.bankAdd = bankAdd;
	}

	public boolean isTag() {
		return isTag;
	}
	public void setTag(boolean isTag) {
		this.isTag = isTag;
	}
	public boolean isAuth() {
		return isAuth;
	}
	public void setAuth(boolean isAuth) {
		this.isAuth = isAuth;
	}
	public boolean isRetrieve() {
		return isRetrieve;
	}
	public void setRetrieve(boolean isRetrieve) {
		this.isRetrieve = isRetrieve;
	}
	
	public boolean isCashIn() {
		return isCashIn;
	}
	public void setCashIn(boolean isCashIn) {
		this.isCashIn = isCashIn;
	}
	public boolean isOrderDetail() {
		return orderDetail;
	}
	public void setOrderDetail(boolean orderDetail) {
		this.orderDetail = orderDetail;
	}

	/**
	 * Null until set, like cateId.
	 */
	private String searchKey;
	public String getSearchKey() {
		return searchKey;
	}
	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}
	public boolean isOrder_ok() {
		return order_ok;
	}
	public void setOrder_ok(boolean order_ok) {
		this.order_ok = order_ok;
	}
	
	
	
	

}
