/*
 * Runs the helper once, end to end, the way a Unity host would: it publishes an activity, sets the
 * network country to jp, calls the country check and then the shop call, and prints what came back
 * instead of asserting it.
 */
package com.selrelor.helper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Plays Unity's part: sets the activity, calls the plug-in as C# would, prints what came back. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void run(){
		// Sends log output to the console, so each UnitySendMessage reply is printed.
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("jp");

		UnityESGHelper.getInstance().checkCountryCode();
		UnityESGHelper.getInstance().shopDeveloperSiteGoogle("https://play.google.com/store/apps/dev?id=1234567890");
		Intent started = shadowOf(activity).getNextStartedActivity();
		// No store package is installed, so this is expected to be a plain view intent; if nothing
		// were started, started would be null and this line would throw.
		System.out.println("Started: " + started + " " + started.getDataString());
	}
}
