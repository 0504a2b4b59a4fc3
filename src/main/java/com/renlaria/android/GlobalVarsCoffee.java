package com.renlaria.android;

public class GlobalVarsCoffee {

	public static final String HOST = Java.decrypt("");
	public static final String COFFEE_REPOSITORY = Java.decrypt("")+HOST+Java.decrypt("");
	public static final String API_HOST = Java.decrypt("");
	public static final String HOST_VER = Java.decrypt("");
	public static final String APIDOG_VLAD_API = Java.decrypt("");
	public static final String APIDOG_USER_REG = Java.decrypt("");
	public static String getAcra(){
		return "http://www.bugsense.com/api/acra?api_key=YOUR_API_KEY";
	}
	
	
	public static final String VERSION_API = "5.29";
	public static final String ACCOUNT_SET_ONLINE = "account.setOnline";
	public static final String ACCOUNT_SET_OFFLINE = "account.setOffline";
	public static final String APPS_GET = "apps.get";
	public static final String USERS_GET = "users.get";
	public static final String FRIENDS_GETREQUEST = "friends.getRequests";
	
}
