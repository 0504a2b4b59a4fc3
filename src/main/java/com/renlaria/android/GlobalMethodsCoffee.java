package com.renlaria.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.renlaria.android.data.Messages;
import com.renlaria.android.fragments.messages.DialogsFragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

public class GlobalMethodsCoffee {
	
    static HashMap hashMapSize = new HashMap();
    static HashMap hashMapSpeed = new HashMap();
    static HashMap hasMapFileLength = new HashMap();
    static HashMap hashMapTotal = new HashMap();
    static HashMap hashMapID = new HashMap();
    
    static DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
    
    int fileLength = 0;
    long total = 0L;
    
    public static void ID(int idDownload){
    	hashMapID.put(idDownload,idDownload);
    }
    
    
    public static void setFileLength(int idDownload,int fileLength){
    	hasMapFileLength.put(idDownload,fileLength);
    }
    
	public static int getFileLength(int idDownload) {
		int value = (int) hasMapFileLength.get(idDownload);
		return value;
	}
	
	
	public static void setTotal(int idDownload,int total){
		hashMapTotal.put(idDownload,total);
	}
    
	public static long getTotal(int idDownload) {
		long value = ((Number) hashMapTotal.get(idDownload)).longValue();
		return value;
	}
    
	public static int getID(int idDownload) {
		int value = (int) hashMapID.get(idDownload);
		return value;
	}
	
	
    public static void size(int idDownload,long now,int total){
        double resNow=now/1.024E06; 
        double resTotal=total/1.024E06; 
        hashMapSize.put(idDownload, df.format(resNow)+" "+"Мб"+" / "+df.format(resTotal)+" "+"Мб");
    }
	
    public static void speed(int idDownload, long downloadTime,long bytesIn){
        double speed = (double) bytesIn/downloadTime*1000.0;
        String markSpeed = "КБ"+"/с";
        if(speed > 1024d){
        	//MB/s
        	speed = speed / 1024d;
        	markSpeed = "МБ"+"/с";
        }
        hashMapSpeed.put(idDownload, df.format(speed)+" "+markSpeed);
    }
	
	public static String getSize(int ID){
    	return (!hashMapSize.isEmpty()) ? (String) hashMapSize.get(ID) : "-"; 
	}
	
    public static String getSpeed(int ID){
    	return (!hashMapSpeed.isEmpty()) ? (String) hashMapSpeed.get(ID) : "-";
    }
	
	public static boolean isNumeric(String str) {
	    if (str != null) {
	        final int len = str.length();
	        for (int i = 0; i < len; i++) {
	            if (!Character.isDigit(str.charAt(i))) {
	                return false;
	            }
	        }
	        return true;
	    }
	    return false;
	}
    
    public static Drawable buildCounterDrawable(int backgroundImageId, Activity act) {
    	int count = 0;
    	if(PreferenceManager.getDefaultSharedPreferences(act.getApplicationContext()).getBoolean("notifCount", true)){
    		count = count + LongPollService.getNumNotifications();
    	}
    	if(PreferenceManager.getDefaultSharedPreferences(act.getApplicationContext()).getBoolean("messCount", true)){
    		count = count + LongPollService.getNumNewMessages();
    	}
    	if(PreferenceManager.getDefaultSharedPreferences(act.getApplicationContext()).getBoolean("friendCount", true)){
    		count = count + LongPollService.getNumFriendRequests();
    	}
    	if(PreferenceManager.getDefaultSharedPreferences(act.getApplicationContext()).getBoolean("groupCount", true)){
    		count = count + LongPollService.getNumGroupInvitations();
    	}
    	if(PreferenceManager.getDefaultSharedPreferences(act.getApplicationContext()).getBoolean("photoCount", true)){
    		count = count + LongPollService.getNumPhotosMarks();
    	}
    	if(PreferenceManager.getDefaultSharedPreferences(act.getApplicationContext()).getBoolean("videoCount", true)){
    		count = count + LongPollService.getNumVideosMarks();
    	}
    	if(PreferenceManager.getDefaultSharedPreferences(act.getApplicationContext()).getBoolean("gamesCount", true)){
    		count = count + LongPollService.getNumAppRequests();
    	}
        
        Drawable drawable;
        if (count == 0 || !SPGet.DEF().getBoolean("showCount", true)) {
        	drawable =  act.getResources().getDrawable(backgroundImageId);
        } else {
        	String result = null;
            if (count > 1000000) {
        		result =  String.format("%.2fM", count / 1000000f);
        	} else if (count > 1000) {
        		result =  String.format("%.2fK", count / 1000f);
        	} else {
        		result =  String.valueOf(count);
        	}
            
        	float scale = act.getResources().getDisplayMetrics().density;
        	Bitmap main = BitmapFactory.decodeResource(act.getResources(),
        	        backgroundImageId);

        	Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        	paintText.setColor(Color.BLACK);
        	paintText.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        	paintText.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        	paintText.setTextSize((int) (VKApplication.context.getSharedPreferences("Count", Context.MODE_PRIVATE).getInt("font", 8) * scale)); //Сюда приходит новый размер
        	Rect boundsText = new Rect();
        	
        	
        	int widthDraw;
        	int heighthDraw;
        	int x;
        	int y;
        	if(result.length() == 1){
            	paintText.getTextBounds(result+"2", 0, 2, boundsText);
            	widthDraw = boundsText.width()  + (int) (4 * scale);
            	heighthDraw = boundsText.height()   + (int) (4 * scale);
            	
            	paintText.getTextBounds(result, 0, result.length(), boundsText);
            	x = (widthDraw  - boundsText.width())/2;
            	y = (heighthDraw + boundsText.height())/2;
        	}else{
            	paintText.getTextBounds(result, 0, result.length(), boundsText);
            	widthDraw = boundsText.width()  + (int) (4 * scale);
            	heighthDraw = boundsText.height()   + (int) (4 * scale);
            	x = (widthDraw  - boundsText.width())/2;
            	y = (heighthDraw + boundsText.height())/2;
        	}

        	int widthWall;
        	int h;
        	int ind1 = act.getApplicationContext().getSharedPreferences("Icon", Context.MODE_PRIVATE).getInt("w", widthDraw   - (int) (8 *scale));
        	widthWall=ind1>0 ? widthDraw   - (int) (8 *scale) : (int) (8 * scale);
        	h=act.getApplicationContext().getSharedPreferences("Icon", Context.MODE_PRIVATE).getInt("h", (int) (4 * scale));

        	//bitmap vertical wall
        	Bitmap bitmapVertical = Bitmap.createBitmap(
        	        widthWall, 1, Bitmap.Config.ARGB_8888);
        	
        	//bitmap horizontal roof
        	Bitmap bitmapHorisontal = Bitmap.createBitmap(
        			1, h, Bitmap.Config.ARGB_8888);

        	
        	//badge icon
        	int countWi =  (int) (1.333 * scale);
        	Bitmap bitmapClear = bitmap(R.drawable.ic_ab_count, act, widthDraw + countWi, heighthDraw + countWi);


        	Bitmap bitmapCount = bitmap(R.drawable.ic_ab_count, act, widthDraw, heighthDraw);
        	Canvas canvasText = new Canvas(bitmapCount); 
        	canvasText.drawText(result, x, y, paintText);


        	Bitmap combined = Bitmap.createBitmap(main.getWidth() + bitmapVertical.getWidth(), 
        	        main.getHeight() + bitmapHorisontal.getHeight(), Bitmap.Config.ARGB_8888); 

        	Canvas canvas = new Canvas(combined); 

        	canvas.drawBitmap(bitmapHorisontal, 0, 0, null); 
        	canvas.drawBitmap(main, 0, bitmapHorisontal.getHeight(), null); 
        	canvas.drawBitmap(bitmapVertical, main.getWidth(), 0, null);

        	Paint paint = new Paint();
        	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        	canvas.drawBitmap(bitmapClear, combined.getWidth() - bitmapClear.getWidth(), 0, paint);
        	canvas.drawBitmap(bitmapCount, combined.getWidth() - bitmapClear.getWidth()+countWi/2, countWi/2, null);
        	
        	drawable = new BitmapDrawable(act.getResources(), combined);
        	
        	
        }
        
        return drawable;
    }
    
    private static Bitmap bitmap(int res, Activity act, int x, int y) {
        /* Get the drawable. */
        Drawable drawable = act.getResources().getDrawable(res);
        
        /* Paintables set their own dimensions, which need to be forced */
        drawable.setBounds(0, 0, x, y);

        /* Make the offscreen bitmap the desired size. */
        Bitmap bitmap = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        /* Draw the drawable. */
        drawable.draw(canvas);
        return bitmap;
    }

    public static void clearMessagesCache(final Activity activity) {
        new Thread(new Runnable() {
			@Override
			public void run() {
				Messages.reset();
				Messages.resetCache();
				activity.runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	DialogsFragment fragment = new DialogsFragment();

		                Bundle bundleFirstStart = new Bundle();
		                bundleFirstStart.putInt("id", Global.uid);
		                fragment.setArguments(bundleFirstStart);

		                activity.getFragmentManager().beginTransaction().replace(R.id.fragment_wrapper, fragment, "DialogsFragment").commitAllowingStateLoss();
		            }
		        });
			}
		}).start();
    }
    
    
    public static boolean containsCrazy(int i){
    	return PreferenceManager.getDefaultSharedPreferences(VKApplication.context)
    	        .getString("crazyTyping", ",").contains(String.format(",%d,", i));
    }

    public static void addToCrazy(int i){
    	String s = PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getString("crazyTyping", ",")+String.format("%d,", i);
    	PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putString("crazyTyping", s).commit();
    }

    public static void deleteCrazy(int i){
    	String s = PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getString("crazyTyping", ",").replace(String.format(",%d,", i), ",");
    	PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putString("crazyTyping", s).commit();
    }

    public static String countCrazy(){
    	int i = GlobalMethodsCoffee.countMatches(PreferenceManager.getDefaultSharedPreferences(VKApplication.context)
    			.getString("crazyTyping", ","), ",");
    	i=i-1; //Убираем Первый айди з подсчета
    	return i>0 ? "Добавлено диалогов: "+i : "Нет диалогов";
    }
    
    public static int countCrazyInt() {
    	int i = GlobalMethodsCoffee.countMatches(PreferenceManager.getDefaultSharedPreferences(VKApplication.context)
    			.getString("crazyTyping", ","), ",");
    	i=i-1; //Убираем Первый айди з подсчета
    	return i;
    }

    public static boolean isEmptyCrazy(){
    	int i = GlobalMethodsCoffee.countMatches(PreferenceManager.getDefaultSharedPreferences(VKApplication.context)
    			.getString("crazyTyping", ","), ",");
    	i=i-1; //Убираем Первый айди з подсчета
    	return i>0 ? false : true;
    }
    
    
    public static String markAsReadStr = PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getString("localRead", ",");
    public static String typingStr = PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getString("localType", ",");

    public static boolean containsMarkedAsRead(int i){
    	return markAsReadStr.contains(String.format(",%d,", i));
    }
    
    //Локалка autoreader отметить как прочитано (local) (global)
    public static boolean isMarkedAsRead(int i){
    	return PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getBoolean("globalRead", true)
    			|| containsMarkedAsRead(i) ? true : false;
    }
    
    public static void addToMarkedAsRead(int i){
    	markAsReadStr += String.format("%d,", i);
    	PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putString("localRead", markAsReadStr).commit();
    }
    
    public static void deleteMarkedAsRead(int i){
    	markAsReadStr = markAsReadStr.replace(String.format(",%d,", i), ",");
    	PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putString("localRead", markAsReadStr).commit();
    }
    
    public static String countMarkedAsRead(){
    	int i = GlobalMethodsCoffee.countMatches(markAsReadStr, ",");
    	i=i-1; //Убираем Первый айди з подсчета
    	return i>0 ? "Добавлено диалогов: "+i : "Нет диалогов";
    }
    
    public static boolean containsTyping(int i){
    	return typingStr.contains(String.format(",%d,", i));
    }
    
    //Локалка draw печатает
    public static boolean isSetTyping(int i){
    	return PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getBoolean("globalType", true)
    			|| containsTyping(i) ? true : false;
    }
    
    public static void addToTypingStr(int i){
    	typingStr += String.format("%d,", i);
    	PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putString("localType", typingStr).commit();
    }
    
    public static void deleteFromTypingStr(int i){
    	typingStr = typingStr.replace(String.format(",%d,", i), ",");
    	PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putString("localType", typingStr).commit();
    }
    
    public static boolean isNotEmpty(CharSequence cs) {
        return (cs == null || cs.length() == 0) == false;
    }
    
    public static boolean isEmpty(CharSequence cs) {
		return cs == null || cs.length() == 0;
	}
    
	public static int countMatches(CharSequence str, CharSequence sub) {
        if (isEmpty(str) || isEmpty(sub)) {
            return 0;
        }
        int count = 0;
        int idx = 0;
        while ((idx = str.toString().indexOf(sub.toString(), idx)) != -1) {
            count+=1;
            idx+=sub.length();
        }
        return count;
    }
	
    public static String countTypingStr(){
    	int i = GlobalMethodsCoffee.countMatches(typingStr, ",");
    	i=i-1; //Убираем Первый айди з подсчета
    	return i>0 ? "Добавлено диалогов: "+i : "Нет диалогов";
    }
    
    public static void callRestart(final Activity activity){
    	new VKAlertDialog.Builder(activity)
    	  .setTitle("Предупреждение!")
    	  .setMessage("Сейчас приложение будет перезапущено")
    	  .setCancelable(false)
    	  .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int id) {
    	    	doRestart();
    	    }
    	  })
    	  .setNegativeButton("Позже",
    	    new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int id) {
    		    	Toast.makeText(activity, "OKAY :(", Toast.LENGTH_SHORT).show();
    		    }
    		})
    	.create().show();
    }
    
    public static void callRestartStrong(final Activity activity){
    	new VKAlertDialog.Builder(activity)
    	  .setTitle("Предупреждение!")
    	  .setMessage("Сейчас приложение будет перезапущено")
    	  .setCancelable(false)
    	  .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
  	    	public void onClick(DialogInterface dialog, int id) {
  	    		doRestart();
  	    	}
  	    })
    	.create().show();
    }
    
    public static void setLocalization(Context context){
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = new Locale(PreferenceManager.getDefaultSharedPreferences(VKApplication.context).getString("langApp", "ru"));
		res.updateConfiguration(conf, dm);
    }
    
    public static void closeApp(){
    	ActUt.finishAll();
        ActivityManager am = (ActivityManager) VKApplication.context.getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(VKApplication.context.getPackageName());
    	killNotifications();
    	System.exit(0);
    }
    
    public static void killNotifications(){
    	NotificationManager nMgr = (NotificationManager) VKApplication.context.getSystemService(Context.NOTIFICATION_SERVICE);
    	nMgr.cancelAll();
    }
    
    public static void doRestart() {
    	killNotifications();
    	ActUt.finishAll();
    	
        int mPendingIntentId = 223344;
        PackageManager pm = VKApplication.context.getPackageManager();
        Intent mStartActivity = pm.getLaunchIntentForPackage(VKApplication.context.getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent mPendingIntent = PendingIntent.getActivity(VKApplication.context, mPendingIntentId,    mStartActivity,PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) VKApplication.context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }
    
    public static boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) VKApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    
    public static void pinLock(Activity act){
	    PinCodeData.disableEnteredState();
	    new PasswordCoffee(act, 0);
    }
}
