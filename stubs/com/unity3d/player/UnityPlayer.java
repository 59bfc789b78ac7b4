// Stand-in for Unity's UnityPlayer, which Unity hands to the plug-in at run time; it is not rebuilt here.
// Only the members the plug-in uses. UnitySendMessage logs what Unity would deliver to the game.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message){
		Log.i("UnityPlayer", gameObject + ", " + method + ", " + message);
	}
}
