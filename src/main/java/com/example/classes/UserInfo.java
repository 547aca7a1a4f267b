/*
 * Holds the user record as plain getters and setters; it extends ResponseCode, so one object can
 * carry both a response outcome and the user fields.
 */
package com.example.classes;

public class UserInfo extends ResponseCode {
	
	/**
	 * No setter is declared, so getUid returns this initial 1.
	 */
	private int Uid = 1;	
	private String UserName;
	private String LoginId;
	private String UserKey;
	private String FullName;
	private String PersonGuid;
	private String PassWord;
	private String Type;
	private int Remember;
	
	public int getUid(){
		return this.Uid;
	}	
	
	/**
	 * Uploader passes this value and getPersonGuid to AttachmentInfo.GetParams on every upload.
	 */
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		this.UserName = userName;
	}
	public String getLoginId() {
		return LoginId;
	}
	public void setLoginId(String loginId) {
		this.LoginId = loginId;
	}
	public String getUserKey() {
		return UserKey;
	}
	public void setUserKey(String userKey) {
		this.UserKey = userKey;
	}
	public String getFullName() {
		return FullName;
	}
	public void setFullName(String fullName) {
		this.FullName = fullName;
	}
	public String getPersonGuid() {
		return PersonGuid;
	}
	public void setPersonGuid(String personGuid) {
		this.PersonGuid = personGuid;
	}
	public String getPassWord() {
		return PassWord;
	}
	public void setPassWord(String passWord) {
		this.PassWord = passWord;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		this.Type = type;
	}
	public int getRemember() {
		return Remember;
	}
	public void setRemember(int remember) {
		Remember = remember;
	}	
}
