/*
 * Each test gets its own GatewayServer on a free port, with one user and two messages, and resets
 * the static state that tests share. The helpers build on each other: login waits for the answer's
 * toast, loginAndOpenMain adds MainActivity's first start, and startGateway creates SmsService and
 * waits until both messages reach the radio. Send results are fired by hand from Radio.SENT, and
 * idleFor advances the clock to run the service's timers.
 */
package org.lanlaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.lanlaren.ScreensTest.lastToast;
import static org.lanlaren.ScreensTest.toasts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import dalneNo.PreferencesHelper;
import dalneNo.TinyDB;
import databaseClass.DatabaseAdapter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import modelClass.ServerResponseModel;
import modelClass.SmsDataModel;
import modelClass.SmsHistoryModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stubs.GatewayServer;
import webServicesClass.LoginCustHttp;
import webServicesClass.MemberJSONParser;

/**
 * Login, the gateway and post-back cycles and stopping the service, against the stand-in server
 * from stubs/, with the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private GatewayServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		Path data = Files.createTempFile("gateway", ".txt");
		// Message ids follow line order, 1 and 2; a message's text is everything after the name,
		// spaces included.
		Files.write(data, "user admin secret\nmessage 9800000001 Ram Parcel shipped\nmessage 9800000002 Sita See you at 10/11\n".getBytes());
		// Port 0 lets the system pick a free port, so base is built from the port actually bound.
		server = GatewayServer.start(data, 0);
		base = "http://localhost:" + server.port() + "/";
		LoginCustHttp.BASE_URL = base;
		// Both are static and outlive a test, so they are reset before each one.
		Radio.SENT.clear();
		SmsService.BrFlag = false;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, where the HTTP answers are posted, until the condition holds. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before any idling, so one that already holds returns at once;
		// after 15 seconds the assertion fails with timed out.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Types the credentials into LoginMain, taps Login and waits for the answer. */
	static void login(String name, String password) throws InterruptedException {
		LoginMain login = Robolectric.buildActivity(LoginMain.class).setup().get();
		((EditText) login.findViewById(R.id.tv_name)).setText(name);
		((EditText) login.findViewById(R.id.tv_password)).setText(password);
		// Counting toasts before the click means only a new toast ends the wait; success, refusal
		// and HTTP errors each show one.
		int before = toasts().size();
		login.findViewById(R.id.img_btn_login).performClick();
		await(() -> toasts().size() > before);
	}

	/** Logs in and opens the main screen for its first start, as the app does. */
	private void loginAndOpenMain() throws InterruptedException {
		login("admin", "secret");
		// Its first start resets the stored server id to "0" (see ScreensTest), so the first fetch
		// gets both messages.
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Creates SmsService as Android would after Start, and waits for the first fetch's sends. */
	private ServiceController<SmsService> startGateway() throws InterruptedException {
		loginAndOpenMain();
		ServiceController<SmsService> service = Robolectric.buildService(SmsService.class).create();
		// Two sends, one per message in the data file.
		await(() -> Radio.SENT.size() == 2);
		return service;
	}

	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void loginWithRightCredentialsSavesUrlsAndOpensMain() throws Exception {
		login("admin", "secret");
		assertEquals("Login Success", lastToast());
		TinyDB tinydb = new TinyDB(app);
		assertTrue(tinydb.getBoolean("login"));
		// The password is stored as this 64-hex-digit value, not as typed.
		assertEquals("2bb1b87d13acad6621975845e70f331de99e587ba9d7a8235e210fccde5a0411", tinydb.getString("savepassword"));
		// Both URLs come from the login answer, which names them under the test server's own
		// address.
		assertEquals(base + "get_sms.php", tinydb.getString("getUrl"));
		assertEquals(base + "post_sms.php", tinydb.getString("postUrl"));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginRefusesWrongPasswordAndShowsHttpErrors() throws Exception {
		login("admin", "wrong");
		assertEquals("Username Or Password Is Not Valid", lastToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		// No page is served under old/, so the server answers 404 and the app shows its error
		// text, trailing space included.
		LoginCustHttp.BASE_URL = base + "old/";
		login("admin", "secret");
		assertEquals("Error No = 404 Page Not Found ", lastToast());
	}

	@Test
	public void cycleFetchesStoresSendsAndRecordsResults() throws Exception {
		startGateway();
		assertEquals("9800000001", Radio.SENT.get(0).getDestinationAddress());
		assertEquals("Parcel shipped", Radio.SENT.get(0).getText());
		assertEquals("9800000002", Radio.SENT.get(1).getDestinationAddress());
		assertEquals("See you at 10/11", Radio.SENT.get(1).getText());
		assertEquals(2, DatabaseAdapter.getResults().size());
		// The stored id ends as "2", that of the last message fetched.
		assertEquals("2", new PreferencesHelper(app).getServerId());

		// Message 2 succeeds and message 1 fails with the radio off: the failed row stays, id 2
		// waits for post-back at status "0", and only message 2 enters the history.
		Radio.SENT.get(1).getSentIntent().send(app, Activity.RESULT_OK, null);
		Radio.SENT.get(0).getSentIntent().send(app, SmsManager.RESULT_ERROR_RADIO_OFF, null);
		shadowOf(Looper.getMainLooper()).idle();
		List<SmsDataModel> left = DatabaseAdapter.getResults();
		assertEquals(1, left.size());
		assertEquals("1", left.get(0).getSmsid());
		List<ServerResponseModel> pending = DatabaseAdapter.getResultsResponseServerTable("0");
		assertEquals(1, pending.size());
		assertEquals("2", pending.get(0).getServerresposnePendingId());
		List<SmsHistoryModel> history = DatabaseAdapter.getResultssmshistory();
		assertEquals(1, history.size());
		assertEquals("See you at 10/11", history.get(0).getSms());
		Calendar now = Calendar.getInstance();
		assertTrue(history.get(0).getDate().startsWith(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-"));
		// False again once every send has its result.
		assertFalse(SmsService.BrFlag);

		// The next cycle asks only for ids after 2; the freed message 1 is sent again.
		idleFor(60);
		// The 60 s jump reaches the next cycle: the server has nothing after id 2 and answers
		// null, shown as No New Data Found On Server, while message 1, left after its failure,
		// goes out again as the third send.
		await(() -> Radio.SENT.size() == 3);
		assertTrue(toasts().contains("No New Data Found On Server"));
		assertEquals("Parcel shipped", Radio.SENT.get(2).getText());
	}

	@Test
	public void noSimMakesNoRequest() throws Exception {
		loginAndOpenMain();
		// The SIM is removed before the service is created, so creating it shows the no-SIM toast
		// and runflag stays 0.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		SmsService service = Robolectric.buildService(SmsService.class).create().get();
		assertEquals("Sim Not Avalible", lastToast());
		assertEquals(0, service.runflag);
	}

	@Test
	public void postBackDropsSuccessIdsAndReturnsFailures() throws Exception {
		startGateway();
		for (int i = 0; i < 2; i++) {
			Radio.SENT.get(i).getSentIntent().send(app, Activity.RESULT_OK, null);
		}
		// Id 99 lies outside the server's ids 1 to 2, so the answer lists it under failure.
		DatabaseAdapter.insertserverresponse("99", "0"); // an id the server never sent
		// The jump lets the service's timers post the pending ids back.
		idleFor(150);
		await(() -> toasts().contains("Post On Server Success"));
		List<ServerResponseModel> pending = DatabaseAdapter.getResultsResponseServerTable("0");
		// Ids listed under failure return to status "0", and none are left at "1" once the answer
		// is handled.
		assertEquals(1, pending.size());
		assertEquals("99", pending.get(0).getServerresposnePendingId());
		assertTrue(DatabaseAdapter.getResultsResponseServerTable("1").isEmpty());
	}

	@Test
	public void postBackHttpFailureReturnsAllToPending() throws Exception {
		loginAndOpenMain();
		// Replaces the URL saved at login with a page the server lacks, so the post-back gets a
		// 404.
		new TinyDB(app).putString("postUrl", base + "moved.php");
		Robolectric.buildService(SmsService.class).create();
		await(() -> Radio.SENT.size() == 2);
		Radio.SENT.get(0).getSentIntent().send(app, Activity.RESULT_OK, null);
		idleFor(150);
		await(() -> toasts().contains("Error No = 404 Page Not Found "));
		// The one sent id goes back to pending.
		assertEquals(1, DatabaseAdapter.getResultsResponseServerTable("0").size());
	}

	@Test
	public void postBackAnswerWithoutListsReturnsAllToPending() throws Exception {
		loginAndOpenMain();
		new TinyDB(app).putString("postUrl", base + "test_mobile.php"); // answers {"status":"false"}
		Robolectric.buildService(SmsService.class).create();
		await(() -> Radio.SENT.size() == 2);
		Radio.SENT.get(0).getSentIntent().send(app, Activity.RESULT_OK, null);
		idleFor(150);
		// Waiting for status "1" to empty shows the answer was handled; with no lists in it, every
		// id returns to "0" and no success toast shows.
		await(() -> DatabaseAdapter.getResultsResponseServerTable("1").isEmpty());
		assertEquals(1, DatabaseAdapter.getResultsResponseServerTable("0").size());
		assertFalse(toasts().contains("Post On Server Success"));
	}

	@Test
	public void destroyRemovesTimersAndReleasesPendingSends() throws Exception {
		// Destroyed while both sends still lack results: the stop is refused with a toast, yet
		// receivers are unregistered and a 300 s jump brings no further toast, so the timers are
		// gone.
		startGateway().destroy();
		assertEquals("Cannot Stop Service Wait...", lastToast());
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
		int shown = ShadowToast.shownToastCount();
		idleFor(300);
		assertEquals(shown, ShadowToast.shownToastCount());

		// A second service created and destroyed at once shows Service Stop, so the first destroy
		// left nothing counted as pending.
		Robolectric.buildService(SmsService.class).create().destroy();
		assertTrue(toasts().contains("Service Stop"));
	}

	@Test
	public void errorRulesShowTheirTextsAndKeepParsedMessages() throws Exception {
		loginAndOpenMain();
		SmsService service = Robolectric.buildService(SmsService.class).create().get();
		// An inner class, so it needs the service instance; a 511 with a null body and error still
		// maps to its status text.
		service.new MyTextHttpResponseHandler("get", null).onFailure(511, null, (String) null, null);
		assertEquals("Error No = 511 Network Authentication Required ", lastToast());

		// The second object lacks name, so parsing stops there and only the first message is kept.
		assertEquals(1, MemberJSONParser.parseFeed("[{\"id\":4,\"name\":\"A\",\"number\":\"1\",\"message\":\"m\"},{\"id\":5}]").size());
		assertTrue(MemberJSONParser.parseFeed("<html>").isEmpty());
	}
}
