/*
 * Keeps several logged-in accounts on one device and switches between them by swapping per-account
 * SharedPreferences files. A private "MAC" preferences file holds the uid list as ":uid1:uid2:",
 * each account's added and last-activation times, its manipulate ID and the current uid. The
 * manipulate ID is the suffix of every per-account backup file and database name. viewAccs,
 * accView and confirmDel build the dialogs, and goCheck checks a stored token against the API
 * before goChangeAcc backs up the live files, restores the chosen account's and restarts the app.
 * loginAcc and addAcc handle new or edited credentials, and the static auth dialog links them.
 */
package com.renlaria.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renlaria.android.api.Callback;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.api.execute.GetWallInfo;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;

public class MAC {
	/**
	 * Key prefixes are each joined to a uid, so uid 111 gets "Act_111", "Add_111" and "ManID_111"
	 * in the MAC file.
	 */
	private static final String LastAct = "Act_";
	private static final String Added = "Add_";
	private static final String Manipulate_ID = "ManID_";
	/**
	 * Manipulate ID reported for any uid with no stored one, and the value setNewMainManipulateID
	 * writes.
	 */
	public static final int MAIN_MANIPULATE_ID = 1;
	private static final String EMPTY_VALUE = "";
	/**
	 * Delimiter of the "uids" string, which starts and ends with it, for example ":111:222:"; an
	 * empty list is the lone separator.
	 */
	private static final String SEPARATE = ":";
	/**
	 * Login dialog last built by loginAcc; it is static so addAcc's success callback can close it
	 * and reopen the account list on its owner activity.
	 */
	private static Dialog auth;
	
	public static boolean ACTIVE = false;
	
	/**
	 * Opens the private "MAC" file holding the uid list, timestamps, manipulate IDs, the current
	 * uid and the one-shot flags.
	 */
	private static SharedPreferences Data() {
		return VKApplication.context.getSharedPreferences("MAC", Context.MODE_PRIVATE);
	}
	
	/**
	 * Reports the flag sayNewAuth sets; it stays true until disableGetDataStatus clears it.
	 */
	public static boolean checkStatusGetData(){
		return Data().getBoolean("newAuth", false);
	}
	
	public static void disableGetDataStatus(){
		Data().edit().putBoolean("newAuth", false).commit();
	}
	
	/**
	 * Edit-mode counterpart of the flag above, set by sayNewAuthWithEdit and cleared by
	 * disableEditDataStatus.
	 */
	public static boolean checkStatusEditData(){
		return Data().getBoolean("newAuthEdit", false);
	}
	
	public static void disableEditDataStatus(){
		Data().edit().putBoolean("newAuthEdit", false).commit();
	}
	
	/**
	 * Lists every stored account by name; tapping one opens its details, and the positive button
	 * opens an empty login dialog to add another.
	 */
	public static void viewAccs(final Activity activity){
		if(getCount()!=0){
			// A class literal is never null, so ACTIVE turns true whenever the list is shown.
			if(AuthActivity.class!=null) ACTIVE = true;
			// Index i is the i-th non-empty token in "uids", the same index accView and
			// getNeededUid use to find the uid.
			final String[] accounts = new String[getCount()];
			for (int i = 0; i<getCount(); i++) accounts[i] = getNameAcc(i);
			
			VKAlertDialog.Builder alert = new VKAlertDialog.Builder(activity);
			alert.setTitle("Выберите аккаунт");
			alert.setItems(accounts, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	accView(item, activity);
			    }
			});
			alert.setPositiveButton("Добавить", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					loginAcc(activity, EMPTY_VALUE, EMPTY_VALUE, false);
				}
			});
			alert.create().show();
		} else Toast.makeText(activity, "Аккунтов нет", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Shows the uid, added time and last activation for the account at list position item. The
	 * activate, edit and delete buttons appear only when its manipulate ID differs from the
	 * current account's, so the active account can be viewed here but not switched to, edited or
	 * removed.
	 */
	private static void accView(final int item, final Activity activity){
		VKAlertDialog.Builder viewAcc = new VKAlertDialog.Builder(activity);
		viewAcc.setTitle(getNameAcc(item));
		String message =  "<b>id"+getNeededUid(item)+"</b><br>"
				+ "<b>Добавлен:</b> "+getAddedTime(getNeededUid(item))+"<br>"
				+"<b>Последняя активация:</b> "+getLastActTime(getNeededUid(item));
		viewAcc.setMessage(Html.fromHtml(message));			
		if(getManipulateID(getNeededUid(item))!=getManipulateID(getCurrentUID())){
			viewAcc.setPositiveButton("Активировать", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					goCheck(activity, item);
				}
			});
			viewAcc.setNeutralButton("Ред.", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Edit reopens login with the stored login from getL, which loginAcc shows
					// masked and read-only, and an empty password.
					loginAcc(activity, getL(getNeededUid(item)), EMPTY_VALUE, true);
				}
			});
			viewAcc.setNegativeButton("Удалить", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					confirmDel(item, activity);
				}
			});
		}
		viewAcc.create().show();
	}
	
	/**
	 * Asks before deleting; going back reopens the same account's details rather than the list.
	 */
	private static void confirmDel(final int item, final Activity activity){
		VKAlertDialog.Builder confirmDel = new VKAlertDialog.Builder(activity);
		confirmDel.setMessage("Вы точно желаете удалить данный аккаунт?");
		confirmDel.setPositiveButton("Удалить!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				deleteAcc(getNeededUid(item), activity);
			}
		});
		confirmDel.setNegativeButton("Назад", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				accView(item, activity);
			}
		});
		confirmDel.create().show();
	}
	
	//Все адды / удаления
	
	private static void setAddedTime(int uid){
		// Times are stored in whole seconds; the getters cast them back to int for
		// TimeUtils.langDate.
		Data().edit().putLong(Added+uid, System.currentTimeMillis() / 1000L).commit();
	}
	
	private static void setLastActTime(int uid){
		Data().edit().putLong(LastAct+uid, System.currentTimeMillis() / 1000L).commit();
	}
	
	private static void delLastActTime(int uid){
		Data().edit().remove(LastAct+uid).commit();
	}
	
	/**
	 * A missing key reads as 0 and shows "-;"; a real date also ends with ";".
	 */
	private static String getAddedTime(int uid){
		long time = Data().getLong(Added+uid, 0L);
		return time==0 ? "-;" : TimeUtils.langDate((int) time)+";";
	}
	
	/**
	 * A missing time gives "-."; otherwise the date shows only when checkDon passes, else a notice
	 * that it is for supporters.
	 */
	private static String getLastActTime(int uid){
		long time = Data().getLong(LastAct+uid, 0L);
		return time==0 ? "-." :  checkDon(uid) ? TimeUtils.langDate((int) time)+"." : "доступно только тем, кто поддержал проект.";
	}
	
	/**
	 * Walks every uid in the stored list, not just the argument, and returns true at the first one
	 * found wrapped in commas, as ",111,", in any of the four listed strings from the OTA and
	 * VERIFICATION files; z is returned only when none match.
	 */
	private static boolean checkDon(int uid) {
		boolean z = false;
		for (String line : Data().getString("uids", SEPARATE).split(SEPARATE)){
			if(!line.isEmpty()){
				int eachUid = Integer.parseInt(line);
				if(VKApplication.context.getSharedPreferences("OTA", 0).getString("internalAccess", "").contains(","+eachUid+",") ||
						VKApplication.context.getSharedPreferences("VERIFICATION", 0).getString("helpers", "").contains(","+eachUid+",") ||
						VKApplication.context.getSharedPreferences("VERIFICATION", 0).getString("donnated", "").contains(","+eachUid+",") ||
						VKApplication.context.getSharedPreferences("VERIFICATION", 0).getString("donnatedVerifCoffee","").contains(","+eachUid+",")) return true;	
			}
		}
		return z;
	}
	
	private static void delAddedTime(int uid){
		Data().edit().remove(Added+uid).commit();
	}
	
	//юди функции
	
	public static void setCurrentUID(int uid){
		Data().edit().putInt("CurrentUID", uid).commit();
	}
	
	/**
	 * -1 marks no current account; getManipulateID returns -1 for it instead of reading a key.
	 */
	public static void clearCurrentUID(){
		Data().edit().putInt("CurrentUID", -1).commit();
	}
	
	/**
	 * Compares parsed integers, so a uid matches only a whole token, never a digit prefix of
	 * another uid.
	 */
	public static boolean checkDuplicate(int uid){
		boolean duplicate = false;
		for (String line : Data().getString("uids", SEPARATE).split(SEPARATE)){
			if(!line.isEmpty()){
				if(Integer.parseInt(line)==uid){
					duplicate = true;
					break;
				} 
			}
		}
		return duplicate;
	}
	
	/**
	 * Until setCurrentUID or clearCurrentUID has run, this falls back to Global.uid.
	 */
	public static int getCurrentUID(){
		return Data().getInt("CurrentUID", Global.uid);
	}

	/**
	 * Removes the databases and backup preference files named with the account's manipulate ID,
	 * then its uid entry and ManID key. The manipulate ID must still be stored while those files
	 * are deleted, so the ManID key goes last, in the same commit as the list.
	 */
	public static void deleteAcc(int uid, Activity activity){
		delLastActTime(uid);
		delAddedTime(uid);
		VKApplication.context.deleteDatabase("posts"+getManipulateID(uid)+".db");
		VKApplication.context.deleteDatabase("friends"+getManipulateID(uid)+".db");
		VKApplication.context.deleteDatabase("dialogs"+getManipulateID(uid)+".db");
		VKApplication.context.deleteDatabase("chats"+getManipulateID(uid)+".db");
		VKApplication.context.deleteDatabase("groups"+getManipulateID(uid)+".db");
		deletePreferences(uid, "null");
		deletePreferences(uid, "2fa");
		deletePreferences(uid, "picker_default");
		deletePreferences(uid, "stikers");
		deletePreferences(uid, "vk-orm_meta");
		deletePreferences(uid, "cookieStore");
		deletePreferences(uid, "drafts");
		deletePreferences(uid, "longpoll");
		deletePreferences(uid, "msg");
		deletePreferences(uid, "notify");
		deletePreferences(uid, "WebViewChromiumPrefs");
		deletePreferences(uid, "GENERAL");
		deletePreferences(uid, "Platform");
		String uids = Data().getString("uids", SEPARATE);
		// the list starts with the separator, so matching ":uid:" removes only this exact uid
		uids = uids.replace(SEPARATE+uid+SEPARATE, SEPARATE);
		Data().edit().putString("uids", uids).remove(Manipulate_ID+uid).commit();
	}
	
	/**
	 * Saves each live per-account file into its copy suffixed with the current account's
	 * manipulate ID and clears the live one. It reads getCurrentUID before goChangeAcc calls
	 * applyConfigs, so the data goes to the outgoing account.
	 */
	private static void backupAndClearCurrentAcc(){
		final int uid = getCurrentUID(); 
		backupPreferences(uid, "2fa");
		backupPreferences(uid, "picker_default");
		backupPreferences(uid, "stikers");
		backupPreferences(uid, "vk-orm_meta");
		backupPreferences(uid, "cookieStore");
		backupPreferences(uid, "drafts");
		backupPreferences(uid, "longpoll");
		backupPreferences(uid, "msg");
		backupPreferences(uid, "notify");
		backupPreferences(uid, "WebViewChromiumPrefs");
		backupStaticSett(uid);	
		backupPreferences(uid, "null");
	}
	
	/**
	 * Mirror of backupAndClearCurrentAcc: fills each live file from the target's suffixed copy and
	 * then empties that copy, in the same order.
	 */
	private static void applyNewAcc(int uid){
		restorePreferences(uid, "2fa");
		restorePreferences(uid, "picker_default");
		restorePreferences(uid, "stikers");
		restorePreferences(uid, "vk-orm_meta");
		restorePreferences(uid, "cookieStore");
		restorePreferences(uid, "drafts");
		restorePreferences(uid, "longpoll");
		restorePreferences(uid, "msg");
		restorePreferences(uid, "notify");
		restorePreferences(uid, "WebViewChromiumPrefs");
		restoreStaticSett(uid);	
		restorePreferences(uid, "null");	
	}
	
	/**
	 * Copying and then clearing leaves the live file empty for applyNewAcc to fill.
	 */
	private static void backupPreferences(int uid, String mainKey){
		copyPrefs(VKApplication.context.getSharedPreferences(mainKey, Context.MODE_PRIVATE), VKApplication.context.getSharedPreferences(mainKey+getManipulateID(uid), Context.MODE_PRIVATE));
		VKApplication.context.getSharedPreferences(mainKey, Context.MODE_PRIVATE).edit().clear().commit();
	}
	
	private static void restorePreferences(int uid, String mainKey){
		// Before the copy, the live "null" file gets new_auth and need_update_gcm; that file was
		// cleared by the earlier backup, so these keys stay unless the stored copy has the same
		// keys.
		if(mainKey.equals("null")) VKApplication.context.getSharedPreferences("null", Context.MODE_PRIVATE).edit().putBoolean("new_auth", true).putString("need_update_gcm", "need_update_gcm").commit();
		copyPrefs(VKApplication.context.getSharedPreferences(mainKey+getManipulateID(uid), Context.MODE_PRIVATE), VKApplication.context.getSharedPreferences(mainKey, Context.MODE_PRIVATE));
		VKApplication.context.getSharedPreferences(mainKey+getManipulateID(uid), Context.MODE_PRIVATE).edit().clear().commit();
	}
	
	/**
	 * Clears only the suffixed backup file; the live file is untouched, so this discards a
	 * non-active account's data.
	 */
	private static void deletePreferences(int uid, String mainKey){
		VKApplication.context.getSharedPreferences(mainKey+getManipulateID(uid), Context.MODE_PRIVATE).edit().clear().commit();
	}
	
	/**
	 * The default preferences go whole into GENERAL plus the manipulate ID, their whitelisted keys
	 * also go to the shared STATIC file, then the defaults are cleared.
	 */
	private static void backupStaticSett(int uid){
		copyPrefs(PreferenceManager.getDefaultSharedPreferences(VKApplication.context), VKApplication.context.getSharedPreferences("GENERAL"+getManipulateID(uid), Context.MODE_PRIVATE));
		generalSet(PreferenceManager.getDefaultSharedPreferences(VKApplication.context), VKApplication.context.getSharedPreferences("STATIC", Context.MODE_PRIVATE));
		PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().clear().commit();	
	}
	
	/**
	 * Restores the account's own defaults first and then overlays STATIC, so whitelisted settings
	 * from the outgoing account win over the incoming account's saved ones; STATIC is then
	 * emptied.
	 */
	private static void restoreStaticSett(int uid){
		copyPrefs(VKApplication.context.getSharedPreferences("GENERAL"+getManipulateID(uid), Context.MODE_PRIVATE),PreferenceManager.getDefaultSharedPreferences(VKApplication.context));
		generalSet(VKApplication.context.getSharedPreferences("STATIC", Context.MODE_PRIVATE), PreferenceManager.getDefaultSharedPreferences(VKApplication.context));
		VKApplication.context.getSharedPreferences("STATIC", Context.MODE_PRIVATE).edit().clear().commit();	
	}
	
	private static void applyConfigs(int uid){
		setCurrentUID(uid);
	}
	
	/**
	 * Order matters: the flag is set first, the outgoing data is saved before the live files are
	 * overwritten, and the current uid changes only after both, since the backup reads it.
	 * GlobalMethodsCoffee.doRestart runs last.
	 */
	private static void goChangeAcc(Activity activity, int uid){
		positiveChangeAcc();
		backupAndClearCurrentAcc();
		applyNewAcc(uid);
		setLastActTime(uid);
		applyConfigs(uid);
		GlobalMethodsCoffee.doRestart();	
	}
	
	private static void positiveChangeAcc(){
		Data().edit().putBoolean("chAcc", true).commit();
	}
	
	/**
	 * Read-and-clear: the first call after a switch returns true, later calls return false until
	 * the next switch.
	 */
	public static boolean changedAcc(){
		boolean realState = Data().getBoolean("chAcc", false);
		Data().edit().remove("chAcc").commit();
		return realState;
	}
	
	/**
	 * Uses the current time in seconds, giving the account a fresh suffix distinct from the main
	 * one, 1.
	 */
	public static void setNewManipulateID(int uid) {
		Data().edit().putInt(Manipulate_ID+uid, (int) (System.currentTimeMillis() / 1000L)).commit();
	}
	
	public static void setNewMainManipulateID(int uid) {
		Data().edit().putInt(Manipulate_ID+uid, 1).commit();
	}
	
	/**
	 * Copies only keys found in neededParams; membership is a substring test on the
	 * colon-delimited list, so key "fontSize" passes. Types other than boolean, float, int, long
	 * and String are skipped.
	 */
	private static void generalSet(SharedPreferences from, SharedPreferences destination){
		SharedPreferences.Editor tempEditor = destination.edit();
        Map<String, ?> prefsMap = from.getAll();
        for(Map.Entry<String, ?> entry : prefsMap.entrySet())
        {
         Object v = entry.getValue();
         String key = entry.getKey();
         String neededParams = ":publicTest:selectLangApp:RenlaRia_icon:animVKApp:colorNavBar:recomendedFriends:__dbg_no_ads:blurMenu:jeremy:menuZone:doubleTap:normalSwipe:goSetPinN:strongModePinN:finger:customDirCh:shakeUpd:useOficPathCache:customDirCoffee:exVideo:exVideoEX:awayPHP:photoRev:tablet:youtube:forceCardView:forceCardViewCh:showCount:notifCount:messCount:friendCount:groupCount:photoCount:videoCount:gamesCount:NEWS:FEEDBACK:DIALOGS:FRIENDS:GROUPS:PHOTOS:VIDEOS:AUDIOS:GAMES:FAVE:SEARCH:SETTINGS:OFFLINE:UNREAD:UNTYPING:CLOSE:PIN:compressPhotos:enableAudioCache:forceTabletUI:sendByEnter:saveProcessedImage:bigImagesMobile:fontSize:friendsOrderNew:useChromeCustomTabs:compressVideos:gif_autoplay:api_server:";
         if(neededParams.contains(key)){
	          if (v instanceof Boolean) tempEditor.putBoolean(key, ((Boolean)v).booleanValue()); 
	          else if (v instanceof Float) tempEditor.putFloat(key, ((Float)v).floatValue());
	          else if (v instanceof Integer) tempEditor.putInt(key, ((Integer)v).intValue());   
	          else if (v instanceof Long) tempEditor.putLong(key, ((Long)v).longValue()); 
	          else if (v instanceof String) tempEditor.putString(key, ((String)v)); 
         }
       }
       tempEditor.commit();
    }
	
	/**
	 * Merges every boolean, float, int, long and String entry into destination with one commit;
	 * destination keys absent from source are kept, and other value types are skipped.
	 */
	private static void copyPrefs(SharedPreferences from, SharedPreferences destination){
		SharedPreferences.Editor tempEditor = destination.edit();
        Map<String, ?> prefsMap = from.getAll();
        for(Map.Entry<String, ?> entry : prefsMap.entrySet())
        {
         Object v = entry.getValue();
         String key = entry.getKey();

         if (v instanceof Boolean) tempEditor.putBoolean(key, ((Boolean)v).booleanValue());    
         else if (v instanceof Float) tempEditor.putFloat(key, ((Float)v).floatValue());
         else if (v instanceof Integer) tempEditor.putInt(key, ((Integer)v).intValue());   
         else if (v instanceof Long) tempEditor.putLong(key, ((Long)v).longValue()); 
         else if (v instanceof String) tempEditor.putString(key, ((String)v)); 
       }
       tempEditor.commit();
    }
	
	/**
	 * Maps a list position to its uid. With "uids" ":111:222:", split gives "", "111", "222"; the
	 * empty token is skipped, so position 0 is 111 and 1 is 222.
	 */
	private static int getNeededUid(int neededAcc){
		String[] accounts = new String[getCount()];
		String uids = Data().getString("uids", SEPARATE);
		int count = 0;
		for (String result : uids.split(SEPARATE)){
			if(!result.isEmpty()){
				accounts[count] = result;
				count++;
			}
		}
		return Integer.parseInt(accounts[neededAcc]);
	}
	
	/**
	 * The current account (same manipulate ID) is read from the live file opened with a null name
	 * and marked with " <-"; others come from their "null" plus manipulate ID backup.
	 */
	public static String getNameAcc(int neededAcc){
		final int uid = getNeededUid(neededAcc);
		final String name;
		if(getManipulateID(uid)==getManipulateID(getCurrentUID())) name = VKApplication.context.getSharedPreferences((String) null, Context.MODE_PRIVATE).getString("username", "NO NAME")+" <-"; 
		 else name = VKApplication.context.getSharedPreferences("null"+getManipulateID(uid), Context.MODE_PRIVATE).getString("username", "AuthFailed, try login again");
		return name;
	}
	
	/**
	 * Same source choice as getNameAcc; the result is an empty string when no photo is stored.
	 */
	public static String getProfilePhoto(int neededAcc) {
		final int uid = getNeededUid(neededAcc);
		String link;
		if(getManipulateID(uid)==getManipulateID(getCurrentUID())) link = VKApplication.context.getSharedPreferences((String) null, Context.MODE_PRIVATE).getString("userphoto", "");
		 else link = VKApplication.context.getSharedPreferences("null"+getManipulateID(uid), Context.MODE_PRIVATE).getString("userphoto", "");
		return link;
	}

	/**
	 * Registers the uid if new and stores its token and secret in the "null" file named with its
	 * manipulate ID. setNewManipulateID runs before that name is built, so in edit mode a new
	 * account's record goes to a fresh timestamp file; otherwise the default 1 is used.
	 */
	public static void addAcc(final int uid, String sid, String secret, boolean edit){
		String uids = Data().getString("uids", SEPARATE);
		if(!checkDuplicate(uid)){
			uids +=(uid+SEPARATE);	
			if (edit) setNewManipulateID(uid);
			setAddedTime(uid);
      	    Data().edit().putString("uids", uids).commit();
		}
		// The global credentials are saved, replaced with the new account's so GetWallInfo runs as
		// it, and put back in both callbacks.
		final int currentUID = Global.uid;
		final String currentSID = Global.accessToken;
		final String currentSECRET = Global.secret;
		VKApplication.context.getSharedPreferences("null"+getManipulateID(uid), Context.MODE_PRIVATE)
			.edit()
			.putInt("uid", uid)
			.putString("sid", sid)
			.putString("secret", secret)
			.commit();
		Global.uid = uid;
		Global.accessToken = sid;
		Global.secret = secret;
		new GetWallInfo(uid).setCallback(new Callback<GetWallInfo.Result>() {
			@Override
			public void success(GetWallInfo.Result r) {
				Global.uid = currentUID;
				Global.accessToken = currentSID;
				Global.secret = currentSECRET;
				SharedPreferences prefs = VKApplication.context.getSharedPreferences("null"+getManipulateID(uid), Context.MODE_PRIVATE);
				prefs.edit()
					.putString("username", r.name)
					.putString("userphoto", r.photo)
					.putString("userstatus", r.status)
					.putInt("usercountry", r.country)
					.putBoolean("usersex", r.f)
					.putInt("intro", r.intro)
					.putBoolean("export_twitter_avail", r.exportTwi)
					.putBoolean("export_facebook_avail", r.exportFb)
					.putString("ads_stoplist", new JSONArray(r.adsFilter).toString())
					.putBoolean("allow_buy_votes", r.allowBuyVotes)
					.putString("support_url", r.supportUrl)
					.putBoolean("use_vigo", r.useVigo)
					.putInt("vigo_connect_timeout", r.vigoConnectTimeout)
					.putInt("vigo_read_timeout", r.vigoReadTimeout)
					.apply();
				// The dialog is closed and the list reopened on the UI thread of the activity that
				// owns the dialog.
				if (auth != null) {
					final Activity activity = auth.getOwnerActivity();
					activity.runOnUiThread(new Runnable() {
						public void run() {
							auth.cancel();
							viewAccs(activity);
						}
					});
				}
			}

			@Override
			public void fail(VKAPIRequest.VKErrorResponse err) {
				Global.uid = currentUID;
				Global.accessToken = currentSID;
				Global.secret = currentSECRET;
				Log.w("vk", "Get user info FAILED!");
			}
		}).execSync();
	}

	/**
	 * "noData" is returned when the backup file holds no token.
	 */
	private static String getSid(int uid){
		 return VKApplication.context.getSharedPreferences("null"+getManipulateID(uid), Context.MODE_PRIVATE).getString("sid", "noData");
	}
	
	private static String getSecret(int uid){
		return VKApplication.context.getSharedPreferences("null"+getManipulateID(uid), Context.MODE_PRIVATE).getString("secret", "noData");
	}
	
	private static String getL(int uid){ 
		return Helper.decrypt(PlatformData.getA(getManipulateID(uid)));
	}
	
	private static String getP(int uid){
		return Helper.decrypt(PlatformData.getB(getManipulateID(uid)));
	}
	
	/**
	 * Checks the stored token with account.getInfo before switching. The sig is the MD5 of the
	 * method path, the request params' text as built so far and the stored secret, so it is
	 * computed before sig itself is added.
	 */
	public static void goCheck(final Activity activity, final int item){
		final ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("Проверка данных...");
		progressDialog.show();
		progressDialog.setCancelable(false);	
		RequestParams checkReq = new RequestParams();
		checkReq.put("access_token", getSid(getNeededUid(item)));
		checkReq.put("fields", "country");
		checkReq.put("v", "5.29");
		checkReq.put("sig", VKAPIRequest.md5("/method/account.getInfo?"+checkReq+getSecret(getNeededUid(item))));
		AsyncHttpClient online = new AsyncHttpClient();		
		online.get(GlobalVarsCoffee.API_HOST+"account.getInfo", checkReq, new TextHttpResponseHandler() {
			@Override
			@SuppressLint("SetJavaScriptEnabled")
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				progressDialog.dismiss();
				Toast.makeText(activity, "Критическая ошибка. Попробуйте еще раз... "+responseString, Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// A country field means the token works, so the switch proceeds; error 5 reopens
				// login in edit mode prefilled with the stored credentials; error 10 asks to
				// retry; anything else shows the raw response.
				if(responseString.contains("\"country\":")) {
					progressDialog.dismiss();
					goChangeAcc(activity, getNeededUid(item));				
				} else if (responseString.contains("\"error_code\":5")){
					progressDialog.dismiss();
					Toast.makeText(activity, "С текущей авторизацией что-то не так.", Toast.LENGTH_SHORT).show();
					loginAcc(activity, getL(getNeededUid(item)), getP(getNeededUid(item)), true);
				} else if (responseString.contains("\"error_code\":10")){
					progressDialog.dismiss();
					Toast.makeText(activity, "На сервере ВКонтакте возникли неполадки, попробуйте выбрать платформу еще раз.", Toast.LENGTH_LONG).show();
				} else {
					progressDialog.dismiss();
					Toast.makeText(activity, "Ошибка: "+responseString, Toast.LENGTH_LONG).show();
				}	
			}	
		});
	}

	/**
	 * Returns -1 for uid -1, otherwise the stored suffix, or 1 when none is stored.
	 */
	public static int getManipulateID(int uid){
		return (uid != -1) ? Data().getInt(Manipulate_ID+uid, MAIN_MANIPULATE_ID) : -1;
	}
	
	/**
	 * Counts non-empty tokens; the leading separator yields an empty first token, so ":" alone
	 * gives 0.
	 */
	public static int getCount(){
		String uids = Data().getString("uids", SEPARATE);
		int count = 0;
		for (String result : uids.split(SEPARATE)){
			if(!result.isEmpty()) ++count;
		}
		return count;
	}
	
	/**
	 * Builds the login dialog and stores it in auth. A non-empty l is shown masked and read-only
	 * but submitted unchanged; a non-empty p prefills the password and hides the show button.
	 */
	public static void loginAcc(final Activity activity, final String l, String p, final boolean editMode){
		auth = new Dialog(activity);
		auth.setOwnerActivity(activity);
		final View dialoglayout = activity.getLayoutInflater().inflate(R.layout.auth, null);
		auth.requestWindowFeature(Window.FEATURE_NO_TITLE);
		auth.setContentView(dialoglayout);
		dialoglayout.findViewById(R.id.auth_fb_btn).setVisibility(View.GONE);
		dialoglayout.setBackgroundColor(Color.parseColor("#5181B8"));
		if(!l.isEmpty()){
			EditText t = (EditText) dialoglayout.findViewById(R.id.auth_login);
			// Masks all but the first two and last three characters: "abcdefgh" has 8 characters,
			// the loop adds 3 stars for indexes 2 to 4, giving "ab***fgh".
			String view = l.substring(0,2);
			for (int i = 2; i<l.length()-3; i++) view += "*";
			view+=l.substring(l.length()-3, l.length());
	        t.setText(view);
	        t.setClickable(false);
	        t.setKeyListener(null);
	        t.setFocusable(false); 
		}
		if(!p.isEmpty()){
	        EditText t = (EditText) dialoglayout.findViewById(R.id.auth_pass);
	        t.setText(p);
		}
		TextView txt1 = (TextView) dialoglayout.findViewById(R.id.auth_login_btn);
		if(editMode) txt1.setText("Редактировать"); else txt1.setText("Добавить");
		dialoglayout.findViewById(R.id.auth_login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The masked text in the field is never sent; the original l is used whenever it
				// was supplied.
				String login = l.isEmpty() ? ((EditText)dialoglayout.findViewById(R.id.auth_login)).getText().toString() : l;
				String pass = ((EditText)dialoglayout.findViewById(R.id.auth_pass)).getText().toString();
				if(login.length()==0 || pass.length()==0)
					Toast.makeText(activity, "Заполните все поля", Toast.LENGTH_SHORT).show();
				else {
					// Edit mode only changes which flag is set before the same auth activity
					// starts.
					if(editMode)sayNewAuthWithEdit(activity, login, pass); else sayNewAuth(activity, login, pass);		
				}
			}
		});
		if(p.isEmpty()){
			final TextView txt2 = (TextView) dialoglayout.findViewById(R.id.auth_forgot);
			txt2.setText("Показать");
			dialoglayout.findViewById(R.id.auth_forgot).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					EditText pass = (EditText) dialoglayout.findViewById(R.id.auth_pass);
					// Tapping reveals the password text and blanks the button label.
					pass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); 
					txt2.setText("");
				}
			});
		} else if(!p.isEmpty()) dialoglayout.findViewById(R.id.auth_forgot).setVisibility(View.GONE);
		((TextView)dialoglayout.findViewById(R.id.auth_signup_btn)).setText("Отмена");
		// Cancel closes the dialog and returns to the account list.
		dialoglayout.findViewById(R.id.auth_signup_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				auth.cancel();
				viewAccs(activity);
			}
		});
		auth.show();
		auth.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);	
	}
	
	/**
	 * Sets the newAuth flag, then starts TransientAuthActivity with the credentials, persist false
	 * and request code 204. The flag stays set until disableGetDataStatus, so checkStatusGetData
	 * can tell an add from an edit, which sets newAuthEdit instead.
	 */
	private static void sayNewAuth(Activity activity, String l, String p){
		Data().edit().putBoolean("newAuth", true).commit();
		activity.startActivityForResult(new Intent(activity, TransientAuthActivity.class).putExtra("login", l).putExtra("password", p).putExtra("persist", false), 204);
	}
	
	private static void sayNewAuthWithEdit(Activity activity, String l, String p){
		Data().edit().putBoolean("newAuthEdit", true).commit();
		activity.startActivityForResult(new Intent(activity, TransientAuthActivity.class).putExtra("login", l).putExtra("password", p).putExtra("persist", false), 204);
	}	
}
