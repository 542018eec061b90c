/*
 * Each test builds screens with Robolectric and checks what they leave behind: field errors,
 * stored preferences, toasts, the activities and services the shadow application records as
 * started or stopped, database rows and a trace file. toasts and lastToast, also used by
 * GatewayTest and GatewayExample, read the app's toasts from the shadow application. reset clears
 * the static SmsService.BrFlag that the main-screen test sets.
 */
package org.lanlaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import dalneNo.CustomExceptionHandler;
import dalneNo.PreferencesHelper;
import dalneNo.TinyDB;
import databaseClass.DatabaseAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the screens do without a server: the login form's offline checks, the main screen, its
 * drawer, the About screen, the SMS history and the crash report.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The texts of the toasts shown in the app's toast layouts, oldest first. */
	static List<String> toasts() {
		List<String> texts = new ArrayList<>();
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			// Only toasts with a custom view count, since the text is read from its
			// R.id.toast_text.
			if (toast.getView() != null) {
				texts.add(((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString());
			}
		}
		return texts;
	}

	static String lastToast() {
		List<String> texts = toasts();
		// Needs at least one such toast; on an empty list get(-1) throws.
		return texts.get(texts.size() - 1);
	}

	@After
	public void reset() {
		SmsService.BrFlag = false;
	}

	@Test
	public void loginChecksBlankFieldsAndSkipsWhenLoggedIn() {
		LoginMain login = Robolectric.buildActivity(LoginMain.class).setup().get();
		EditText name = (EditText) login.findViewById(R.id.tv_name);
		EditText pass = (EditText) login.findViewById(R.id.tv_password);
		// A blank name is caught first; the password error appears only once a name is filled in.
		login.findViewById(R.id.img_btn_login).performClick();
		assertEquals("Field Cannot Be Left Blank", name.getError().toString());
		name.setText("admin");
		login.findViewById(R.id.img_btn_login).performClick();
		assertEquals("Field Cannot Be Left Blank", pass.getError().toString());

		// With the login flag already set, LoginMain goes straight to MainActivity and finishes
		// itself.
		new TinyDB(app).putBoolean("login", true);
		LoginMain again = Robolectric.buildActivity(LoginMain.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void mainScreenStartsStopsAndOpensHistory() {
		new TinyDB(app).putBoolean("login", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("0", new PreferencesHelper(app).getServerId());
		// Opening the main screen resets the server id to "0" and clears the login flag.
		assertFalse(new TinyDB(app).getBoolean("login"));
		assertEquals("SERVICE IS STOPED !", ((TextView) main.findViewById(R.id.TV_service)).getText().toString());

		main.findViewById(R.id.btn_start).performClick();
		assertEquals(SmsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// While SmsService.BrFlag is set, Stop shows a toast and stops nothing; once cleared, the
		// same click stops the service.
		SmsService.BrFlag = true;
		main.findViewById(R.id.BTN_STOP).performClick();
		assertEquals("Cannot Stop Service Wait...", lastToast());
		assertNull(shadowOf(app).getNextStoppedService());
		SmsService.BrFlag = false;
		main.findViewById(R.id.BTN_STOP).performClick();
		assertEquals(SmsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		main.findViewById(R.id.smsdetail_imgbtn).performClick();
		assertEquals(SmsDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void drawerLogsOutUnlessServiceRunsAndOpensAbout() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView drawer = (ListView) main.findViewById(R.id.navList);
		TinyDB tinydb = new TinyDB(app);
		// Set after the screen opens, since opening MainActivity clears it.
		tinydb.putBoolean("login", true);

		// ActivityManager's shadow now reports SmsService as running, so the first drawer item
		// refuses to log out and keeps the flag.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, SmsService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		drawer.performItemClick(null, 0, 0);
		assertEquals("You Cannot Exit If Service Is Running", lastToast());
		assertTrue(tinydb.getBoolean("login"));

		drawer.performItemClick(null, 1, 1);
		Intent about = shadowOf(app).getNextStartedActivity();
		assertEquals(About.class.getName(), about.getComponent().getClassName());
		About screen = Robolectric.buildActivity(About.class, about).setup().get();
		// One child: the inflated activity_about layout.
		assertEquals(1, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());

		// With no services running, the same item clears the flag and finishes the main screen.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
		drawer.performItemClick(null, 0, 0);
		assertFalse(tinydb.getBoolean("login"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void historyListsRowsAndClears() {
		new DatabaseAdapter(app);
		DatabaseAdapter.insertsmshistory("9800000001", "Hello", "2026-12-18 10:0:0");
		DatabaseAdapter.insertsmshistory("9800000002", "Bye", "2026-12-18 10:1:0");
		SmsDetailActivity detail = Robolectric.buildActivity(SmsDetailActivity.class).setup().get();
		ListView list = (ListView) detail.findViewById(R.id.lv_smshistory);
		TextView count = (TextView) detail.findViewById(R.id.tv_smscountvaluenew);
		// The count shows the number of history rows.
		assertEquals("2", count.getText().toString());
		// Position 1 is the second row inserted, so rows are listed in insertion order.
		TextView number = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_no);
		assertEquals("9800000002", number.getText().toString());

		// Delete empties the table and resets the count to "0".
		detail.findViewById(R.id.btn_dell).performClick();
		assertEquals("0", count.getText().toString());
		assertTrue(DatabaseAdapter.getResultssmshistory().isEmpty());
	}

	@Test
	public void crashWritesTraceThenReachesPreviousHandler() throws Exception {
		Throwable[] seen = new Throwable[1];
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// A recording default handler, put in place before CustomExceptionHandler is made so that
		// it becomes the previous handler; finally restores the real one for later tests.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen[0] = e);
		try {
			About activity = Robolectric.buildActivity(About.class).setup().get();
			RuntimeException crash = new RuntimeException("boom", new IllegalStateException("root"));
			new CustomExceptionHandler(activity).uncaughtException(Thread.currentThread(), crash);
			// The same throwable, not a wrapper, is passed on.
			assertSame(crash, seen[0]);
			// Exactly one file whose name starts with stack.trace, holding the exception and its
			// cause.
			File[] traces = app.getFilesDir().listFiles((dir, name) -> name.startsWith("stack.trace"));
			assertEquals(1, traces.length);
			String report = new String(Files.readAllBytes(traces[0].toPath()));
			assertTrue(report.contains("java.lang.RuntimeException: boom"));
			assertTrue(report.contains("java.lang.IllegalStateException: root"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
