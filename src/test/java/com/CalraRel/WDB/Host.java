package com.CalraRel.WDB;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import com.sun.net.httpserver.HttpServer;
import iis.IisStandIn;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The device around the app for the tests: an SD card, the network, the activity stack that
 * Android keeps, started services and the user's hands. The app's statics start afresh for each
 * Host, as they do in a new process.
 */
final class Host {
	private static Map<Field, Object> initial;
	final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<ActivityController<? extends Activity>> unbuilt = new ArrayList<>();
	/** Intents for other apps (dialer, camera), in the order the app sent them. */
	final List<Intent> outside = new ArrayList<>();
	final Application app = RuntimeEnvironment.getApplication();

	Host() {
		resetStatics();
		Sim.inserted = false;
		Cam.held = false;
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		network(null, TelephonyManager.NETWORK_TYPE_UNKNOWN);
	}

	private static void resetStatics() {
		try {
			if (initial == null) {
				initial = new HashMap<>();
				File dir = new File(Host.class.getClassLoader().getResource("com/CalraRel/WDB/CVars.class").toURI())
						.getParentFile();
				for (String name : dir.list()) {
					if (!name.endsWith(".class"))
						continue;
					Class<?> c = Class.forName("com.CalraRel.WDB." + name.replace(".class", ""), true,
							Host.class.getClassLoader());
					for (Field f : c.getDeclaredFields()) {
						int m = f.getModifiers();
						if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
							f.setAccessible(true);
							initial.put(f, f.get(null));
						}
					}
				}
			}
			for (Map.Entry<Field, Object> e : initial.entrySet())
				e.getKey().set(null, e.getValue());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- the card ----------------------------------------------------------------------------

	static File wd() {
		return new File(Environment.getExternalStorageDirectory(), "WD");
	}

	static File file(String path) {
		return new File(wd(), path);
	}

	static void put(String path, String content) {
		try {
			File f = file(path);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String read(String path) {
		try {
			return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- the network -------------------------------------------------------------------------

	/** ssid null: no WLAN; mobile: a TelephonyManager network type, UNKNOWN for none. */
	void network(String ssid, int mobile) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(ssid == null ? NetworkInfo.DetailedState.DISCONNECTED
				: NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, ssid != null, ssid != null);
		NetworkInfo lte = ShadowNetworkInfo.newInstance(mobile == 0 ? NetworkInfo.DetailedState.DISCONNECTED
				: NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, mobile, mobile != 0, mobile != 0);
		shadowOf(cm).setActiveNetworkInfo(ssid != null ? wifi : mobile != 0 ? lte : null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, lte);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid == null ? "" : ssid);
		shadowOf(info).setLinkSpeed(ssid == null ? 0 : 54);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkType(mobile);
	}

	/** The SIM card slot; a test that uses it runs with @Config(shadows = Host.Sim.class). */
	@Implements(TelephonyManager.class)
	public static class Sim extends ShadowTelephonyManager {
		static boolean inserted;

		@Implementation
		protected boolean hasIccCard() {
			return inserted;
		}
	}

	/** The device's camera; while held, another app has it open. A test that uses it runs with
	 *  @Config(shadows = Host.Cam.class). */
	@Implements(Camera.class)
	public static class Cam extends ShadowCamera {
		static boolean held;

		@Implementation
		protected static Camera open() {
			if (held)
				throw new RuntimeException("Fail to connect to camera service");
			return ShadowCamera.open();
		}
	}

	/** A camera app that answers ACTION_IMAGE_CAPTURE. */
	void installCamera() {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.example.camera";
		ri.activityInfo.name = "Camera";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ri);
	}

	// ---- the IIS stand-in ---------------------------------------------------------------------

	private static HttpServer server;
	/** The folder the stand-in serves, a copy of stubs/data. */
	Path serverRoot;

	/** Starts the IIS stand-in on a free loopback port over a copy of stubs/data; its address. */
	String server() {
		try {
			stopServer();
			serverRoot = Files.createTempDirectory("iis");
			try (var files = Files.list(Path.of("stubs/data"))) {
				for (Path p : (Iterable<Path>) files::iterator)
					Files.copy(p, serverRoot.resolve(p.getFileName()));
			}
			server = IisStandIn.start(0, serverRoot);
			return "http://127.0.0.1:" + server.getAddress().getPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void stopServer() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	// ---- the activity stack ------------------------------------------------------------------

	WunddokuMainActivity start() {
		stack.add(Robolectric.buildActivity(WunddokuMainActivity.class).setup());
		settle();
		return (WunddokuMainActivity) stack.get(0).get();
	}

	/** Starts an activity of the app on top, as Android does for an intent naming it. */
	<T extends Activity> T launch(Class<T> c) {
		app.startActivity(new Intent(app, c).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		settle();
		return top(c);
	}

	Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T top(Class<T> c) {
		Activity a = top();
		assertTrue("expected " + c.getSimpleName() + " on top, have " + a, c.isInstance(a));
		return (T) a;
	}

	/** Runs what is due, starts what the app started and unwinds what it finished. */
	void settle() {
		for (int round = 0; round < 100; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				runService(service);
				continue;
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				List<Intent> started = new ArrayList<>(); // in the order the app started them
				for (; next != null; next = shadowOf(app).getNextStartedActivity())
					started.add(0, next);
				ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
				int size = stack.size();
				for (Intent i : started) {
					ComponentName cn = i.getComponent();
					if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
						outside.add(i);
						continue;
					}
					// Android creates only the top one; those below it when they come to the top.
					ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(cn), i);
					stack.add(c);
					unbuilt.add(c);
				}
				if (stack.size() > size) {
					if (below != null)
						below.pause();
					unbuilt.remove(stack.get(stack.size() - 1));
					stack.get(stack.size() - 1).setup();
					if (below != null && !below.get().isFinishing())
						below.stop();
				}
				continue;
			}
			if (!stack.isEmpty() && top().isFinishing()) {
				ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
				gone.pause();
				if (!stack.isEmpty()) {
					ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
					if (back.get().isFinishing())
						continue;
					if (unbuilt.remove(back))
						back.setup();
					else
						back.restart().resume();
				}
				gone.stop().destroy();
				continue;
			}
			return;
		}
		throw new IllegalStateException("the app does not settle");
	}

	/** The other app that got the last intent in outside ends with this result: the app's
	 *  activity it covered comes back (onRestart, onStart), gets the result, and resumes. */
	void outsideResult(int resultCode, Intent data) {
		ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
		c.pause().stop().restart();
		shadowOf(c.get()).receiveResult(outside.get(outside.size() - 1), resultCode, data);
		c.resume();
		settle();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(ComponentName cn) {
		try {
			return (Class<? extends Activity>) Class.forName(cn.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private void runService(Intent intent) {
		try {
			Class<? extends Service> c = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(c, intent).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- the user's hands --------------------------------------------------------------------

	void click(int viewId) {
		View v = top().findViewById(viewId);
		assertNotNull(v);
		assertTrue("view is disabled", v.isEnabled());
		v.performClick();
		settle();
	}

	void type(int viewId, String text) {
		((TextView) top().findViewById(viewId)).setText(text);
		settle();
	}

	ListView list() {
		ListView lv = top().findViewById(android.R.id.list);
		lv.measure(0, 0);
		lv.layout(0, 0, 1000, 10000);
		return lv;
	}

	/** The texts of every TextView in a list row. */
	String row(int position) {
		ListView lv = list();
		View v = lv.getAdapter().getView(position, null, lv);
		return texts(v);
	}

	void pick(int position) {
		ListView lv = list();
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		settle();
	}

	/** In the staff list: picks the colleague at that row and logs in with the password. */
	void login(int position, String password) {
		top(ActivityListeMitarbeiter.class);
		pick(position);
		type(R.id.pwd, password);
		click(R.id.btnAnmelden);
	}

	/** Long press on a list row: the context menu that the app builds for it. */
	Menu contextMenu(int position) {
		ListView lv = list();
		View child = lv.getChildAt(position - lv.getFirstVisiblePosition());
		return contextMenu(lv, new AdapterView.AdapterContextMenuInfo(child, position, position));
	}

	Menu contextMenu(View v, ContextMenu.ContextMenuInfo info) {
		ContextMenuBuilder m = new ContextMenuBuilder(top());
		top().onCreateContextMenu(m, v, info);
		return m;
	}

	void contextItem(Menu menu, int itemId) {
		MenuItem item = menu.findItem(itemId);
		assertTrue("context item is hidden", item.isVisible());
		top().onContextItemSelected(item);
		settle();
	}

	/** The options menu as the app has built it; opening it is what the user does first. */
	Menu menu() {
		Activity a = top();
		Menu m = windowMenu(a);
		if (m == null) {
			a.invalidateOptionsMenu();
			shadowOf(Looper.getMainLooper()).idle();
			m = windowMenu(a);
		}
		assertNotNull(m);
		a.onMenuOpened(android.view.Window.FEATURE_OPTIONS_PANEL, m);
		return m;
	}

	/** The options panel's menu that the window keeps. */
	private static Menu windowMenu(Activity a) {
		try {
			Method panel = a.getWindow().getClass().getDeclaredMethod("getPanelState", int.class, boolean.class);
			panel.setAccessible(true);
			Object state = panel.invoke(a.getWindow(), android.view.Window.FEATURE_OPTIONS_PANEL, false);
			if (state == null)
				return null;
			Field menu = state.getClass().getDeclaredField("menu");
			menu.setAccessible(true);
			return (Menu) menu.get(state);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	void menu(int itemId) {
		MenuItem item = menu().findItem(itemId);
		assertNotNull(item);
		assertTrue("menu item is hidden", item.isVisible());
		assertTrue("menu item is disabled", item.isEnabled());
		top().onOptionsItemSelected(item);
		settle();
	}

	void back() {
		Activity a = top();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	AlertDialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
	}

	String dialogText() {
		AlertDialog d = dialog();
		assertNotNull("no dialog open", d);
		return shadowOf(d).getTitle() + "\n" + shadowOf(d).getMessage();
	}

	/** which: AlertDialog.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL */
	void answer(int which) {
		AlertDialog d = dialog();
		assertNotNull("no dialog open", d);
		d.getButton(which).performClick();
		settle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Every text the view shows, one per line. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof android.view.ViewGroup && !(v instanceof ListView))
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				collect(((android.view.ViewGroup) v).getChildAt(i), sb);
	}
}
