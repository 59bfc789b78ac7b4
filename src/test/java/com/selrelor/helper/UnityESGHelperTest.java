/*
 * Drives the singleton UnityESGHelper inside a Robolectric activity and checks what it starts or
 * sends back. setUp publishes a fresh activity through UnityPlayer.currentActivity before each
 * test, and installStore shapes the package manager so the shop call's store, plain-view and
 * no-launch cases can be observed. Replies to the game are read back from the log, because
 * UnityPlayer.UnitySendMessage writes each one under the tag UnityPlayer as gameObject, method and
 * message joined by a comma and space.
 */
package com.selrelor.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class UnityESGHelperTest
{
	/**
	 * The tests only check that this link arrives unchanged as the started intent's data.
	 */
	private static final String URL = "https://play.google.com/store/apps/dev?id=1";
	private Activity activity;
	private ShadowPackageManager packageManager;

	@Before
	public void setUp(){
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Must be set before any helper call; missingActivityIsNotThrownToCaller clears it to
		// check the null case.
		UnityPlayer.currentActivity = activity;
		packageManager = shadowOf(activity.getPackageManager());
	}

	/**
	 * Returns the newest UnityPlayer log line; if nothing was logged, get(-1) throws, so call it
	 * only after a reply is expected.
	 */
	private String lastMessage(){
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
		return logs.get(logs.size() - 1).msg;
	}

	/**
	 * With withLauncher false the package is installed but has no MAIN/LAUNCHER activity, and the
	 * test using that case expects no activity to be started.
	 */
	private void installStore(boolean withLauncher){
		PackageInfo info = new PackageInfo();
		info.packageName = "com.android.vending";
		packageManager.installPackage(info);
		if(withLauncher){
			ComponentName main = new ComponentName("com.android.vending", "com.android.vending.Main");
			packageManager.addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			packageManager.addIntentFilterForActivity(main, filter);
		}
	}

	@Test
	public void checkCountryCodeSendsNetworkIsoToGame(){
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("fr");
		UnityESGHelper.getInstance().checkCountryCode();
		// Network ISO fr yields ESGPluginMgr, then the method name, then fr.
		assertEquals("ESGPluginMgr, OnCompleteToCheckCountryCode, fr", lastMessage());
	}

	@Test
	public void shopOpensLinkInStoreWhenInstalled(){
		installStore(true);
		UnityESGHelper.getInstance().shopDeveloperSiteGoogle(URL);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(URL, started.getDataString());
		assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals("com.android.vending", started.getComponent().getPackageName());
	}

	@Test
	public void shopOpensPlainViewWithoutStore(){
		UnityESGHelper.getInstance().shopDeveloperSiteGoogle(URL);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(URL, started.getDataString());
		// No store package is installed, so the intent is expected to stay implicit.
		assertNull(started.getComponent());
	}

	@Test
	public void failureOnUiThreadIsCaughtAndSentWhenMethodGiven(){
		installStore(false);
		UnityESGHelper.getInstance().shopDeveloperSiteGoogle(URL);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(ShadowLog.getLogsForTag("UnityPlayer").isEmpty());

		// The exception's message boom becomes the data sent to the given method name.
		UnityESGHelper.getInstance().runSafelyOnUiThread(() -> { throw new IllegalStateException("boom"); }, "OnError");
		assertEquals("ESGPluginMgr, OnError, boom", lastMessage());
	}

	@Test
	public void missingActivityIsNotThrownToCaller(){
		UnityPlayer.currentActivity = null;
		UnityESGHelper.getInstance().checkCountryCode();
		UnityESGHelper.getInstance().shopDeveloperSiteGoogle(URL);
		// Neither call may throw or send a reply while no activity is set.
		assertTrue(ShadowLog.getLogsForTag("UnityPlayer").isEmpty());
	}

	@Test
	public void nullDataIsSentAsEmpty(){
		UnityESGHelper.getInstance().UnitySendMessage("OnDone", null);
		// A null message is expected to arrive as empty, so the line ends in a comma and space.
		assertEquals("ESGPluginMgr, OnDone, ", lastMessage());
	}
}
