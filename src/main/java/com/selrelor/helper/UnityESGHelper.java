package com.selrelor.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnityESGHelper
{
	protected static final String MANAGER_NAME = "ESGPluginMgr";
	private static UnityESGHelper _instance;
	public Activity _activity;
	
	/**
	 * Creates the shared instance on first call. The constructor is public, so other instances can
	 * exist too.
	 */
	public static UnityESGHelper getInstance(){
		if(_instance == null){
			_instance = new UnityESGHelper();
		}
		return _instance;
	}
	
	private Class<?> _unityPlayerClass;
	private Field _unityPlayerActivityField;
	private Method _unitySendMessageMethod;
	
	/**
	 * Looks up the UnityPlayer class, its currentActivity field and its UnitySendMessage method via reflection
	 */
	public UnityESGHelper(){
		// The lookups run in order. If one fails, it and every later field stay null, and the null
		// checks elsewhere fall back.
		try{
			_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
			_unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage",new Class[] { String.class, String.class, String.class });
		}
		catch(ClassNotFoundException ex){
			Log.i("UnityESGHelper", "could not find UnityPlayer class: " + ex.getMessage());
		}
		catch(NoSuchFieldException ex){
			Log.i("UnityESGHelper", "could not find currentActivity field: " + ex.getMessage());
		}
		catch(Exception ex){
			Log.i("UnityESGHelper", "unkown exception occurred locating getActivity(): " + ex.getMessage());
		}		
	}
	
	/**
	 * helper for returning the activity
	 */
	protected Activity getActivity(){	
		if (_unityPlayerActivityField != null){
			try{
				// This is a static field, so the object argument is ignored. A null result is
				// returned as is, without falling back to _activity.
				Activity activity = (Activity) _unityPlayerActivityField.get(_unityPlayerClass);
				if (activity == null)
					Log.e("UnityESGHelper", "Something has gone terribly wrong. The Unity Activity does not exist. This could be due to a low memory situation");
				
				return activity;
			}
			catch (Exception e){
				Log.i("UnityESGHelper", "error getting currentActivity: " + e.getMessage());
			}
		}
		
		// Reached only when the field lookup failed or reading it threw.
		return _activity;
	}

	
	/**
	 * Helper for sending messages back to the Unity Adapter
	 * @param method The method to invoke in the UnityAdapter
	 * @param data The data to send as a parameter. Note that this should an already serialized string or simply a string
	 */
	protected void UnitySendMessage( String method, String data ){
		// A null data becomes "" so Unity always gets a string.
		if(data == null)
			data = "";
		if (_unitySendMessageMethod != null){
			try{
				// The receiver is null because UnitySendMessage is static. MANAGER_NAME names the
				// Unity object that gets the message.
				_unitySendMessageMethod.invoke(null, MANAGER_NAME, method, data);
			}
			catch (IllegalArgumentException e){
				Log.i("UnityESGHelper", "could not find UnitySendMessage method: " + e.getMessage());
			}
			catch (IllegalAccessException e){
				Log.i("UnityESGHelper", "could not find UnitySendMessage method: " + e.getMessage());
			}
			catch (InvocationTargetException e){
				Log.i("UnityESGHelper", "could not find UnitySendMessage method: " + e.getMessage());
			}
		}
		else{
			// Without the reflected method, the message is only logged and never reaches Unity.
			Log.i("UnityESGHelper", "UnitySendMessage: " + MANAGER_NAME + ", " + method + ", " + data);
		}
	}
	
	
	/**
	 * Runs the runnable in the UI thread of the Activity
	 * @param runnable
	 */
	protected void runSafelyOnUiThread( final Runnable runnable ){
		runSafelyOnUiThread( runnable, null );
	}
	
	
	/**
	 * Runs the runnable in the UI thread of the Activity
	 * @param runnable
	 * @param errorNotificationMethod Name of method to notify Unity of exception
	 */
	protected void runSafelyOnUiThread( final Runnable runnable, final String errorNotificationMethod ){
		// Without an activity there is no UI thread to run on; getActivity() has logged why. The try
		// below covers only exceptions thrown inside the runnable.
		Activity activity = getActivity();
		if (activity == null)
			return;
		activity.runOnUiThread( new Runnable()
			{
				public void run(){
					try{
						runnable.run();
					}
					catch (Exception ex){
						// Without a method name, the failure is only logged.
						if( errorNotificationMethod != null )
							UnitySendMessage( errorNotificationMethod, ex.getMessage() );
						
						Log.e("UnityESGHelper", "Exception running command on UI thread: " + ex.getMessage() );
					}
				}
			});
	}
	
	public void shopDeveloperSiteGoogle(final String urlLink)
	{
		runSafelyOnUiThread(new Runnable(){
            @Override
			public void run() {
				Activity activity = getActivity();
				
				if(activity != null)
				{
					try {
						// Throws NameNotFoundException when the store app is absent, which falls
						// back to a plain VIEW intent.
						ApplicationInfo ai = activity.getPackageManager().getApplicationInfo("com.android.vending", 0);
						if(ai.packageName.equals("com.android.vending")) {
							
							Intent i = getActivity().getPackageManager().getLaunchIntentForPackage("com.android.vending");
	
							// Turns the store's launch intent into a VIEW of the link, so the
							// store app opens it.
							i.setAction(Intent.ACTION_VIEW);
							i.addCategory(Intent.CATEGORY_BROWSABLE);
							
							Uri uri = Uri.parse(urlLink);
							i.setData(uri);
							activity.startActivity(i);
						}	
	
						else {
							Uri uri = Uri.parse(urlLink);
							Intent i = new Intent(Intent.ACTION_VIEW, uri);
							activity.startActivity(i);
						}
					}
					catch (PackageManager.NameNotFoundException e) {
						
						Uri uri = Uri.parse(urlLink);
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(i);
					}
				}
            }
        });
	}
    
	private String getCountryCode() {
		Activity activity = UnityPlayer.currentActivity;
		TelephonyManager tm = (TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE); 
		return tm.getNetworkCountryIso();
	}
	
	public void checkCountryCode()
	{
		runSafelyOnUiThread(new Runnable(){
			public void run(){
				String countryCodeValue = getCountryCode();
				UnityESGHelper.getInstance().UnitySendMessage("OnCompleteToCheckCountryCode", countryCodeValue);
			}
		});
	}
}
