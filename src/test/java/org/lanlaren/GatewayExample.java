/*
 * Walks the app once: login, MainActivity from the intent login started, Start, clock jumps of 60,
 * 60 and 30 seconds, Stop and the history screen. It prints each screen, every SMS handed to the
 * radio and every new toast. settle follows each step that waits on the network or the radio.
 */
package org.lanlaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URI;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.GatewayServer;
import webServicesClass.LoginCustHttp;

/**
 * Runs the app from its launcher, LoginMain, with Robolectric as its host and the stand-in server
 * from stubs/ at LoginCustHttp's default address: mvn -B test -Dtest=GatewayExample
 * [-Duser=… -Dpassword=…]. It does only Android's part, the radio's and a user's taps, and prints
 * what the app shows. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayExample {

	private final Application app = RuntimeEnvironment.getApplication();
	private int toastsPrinted;

	@Test
	public void run() throws Exception {
		GatewayServer server = GatewayServer.start(Paths.get("stubs/gateway-data.txt"), URI.create(LoginCustHttp.BASE_URL).getPort());
		try {
			LoginMain login = Robolectric.buildActivity(LoginMain.class).setup().get();
			show(login);
			((EditText) login.findViewById(R.id.tv_name)).setText(System.getProperty("user", "admin"));
			((EditText) login.findViewById(R.id.tv_password)).setText(System.getProperty("password", "secret"));
			login.findViewById(R.id.img_btn_login).performClick();
			settle();
			// No started activity means the login did not open MainActivity, so the walk ends
			// here; the finally still stops the server.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next == null) {
				return;
			}
			MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			show(main);
			main.findViewById(R.id.btn_start).performClick();
			// Built from the intent the Start click sent; only onCreate runs, not onStartCommand.
			ServiceController<SmsService> service = Robolectric.buildService(SmsService.class, shadowOf(app).getNextStartedService()).create();
			settle();
			// 150 seconds in all, the span GatewayTest idles before a post-back; idleFor runs each
			// delayed task that falls due within a jump.
			for (int seconds : new int[] { 60, 60, 30 }) {
				System.out.println("[clock +" + seconds + " s]");
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
				settle();
			}
			main.findViewById(R.id.BTN_STOP).performClick();
			// Destroyed only if Stop really stopped the service; while SmsService.BrFlag is set
			// the click stops nothing, as ScreensTest shows.
			if (shadowOf(app).getNextStoppedService() != null) {
				service.destroy();
			}
			settle();
			main.findViewById(R.id.smsdetail_imgbtn).performClick();
			show(Robolectric.buildActivity(SmsDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get());
		} finally {
			server.stop();
		}
	}

	/** Lets the HTTP answers arrive for two seconds, firing each sent SMS's result as the radio would. */
	private void settle() throws Exception {
		// 40 rounds of 50 ms make the two seconds: the sleep lets the HTTP client's threads
		// answer, and idle runs the callbacks they posted to the main looper.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			while (!Radio.SENT.isEmpty()) {
				Radio.TextSmsParams sms = Radio.SENT.remove(0);
				System.out.println("SMS to " + sms.getDestinationAddress() + ": " + sms.getText());
				// Each send is reported once and always as RESULT_OK, so no SMS fails in this
				// walk.
				sms.getSentIntent().send(app, Activity.RESULT_OK, null);
			}
			List<String> toasts = ScreensTest.toasts();
			// toastsPrinted keeps its place across calls, so each toast prints once.
			while (toastsPrinted < toasts.size()) {
				System.out.println("toast: " + toasts.get(toastsPrinted++));
			}
		}
	}

	private static void show(Activity activity) {
		System.out.println("screen " + activity.getClass().getSimpleName() + ":");
		print(activity.findViewById(android.R.id.content));
	}

	private static void print(View view) {
		// EditText and Button are TextViews too, so their text prints and they are not descended
		// into.
		if (view instanceof TextView) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof AdapterView) {
			Adapter rows = ((AdapterView<?>) view).getAdapter();
			// Rows come from the adapter, not the view's children, and are built afresh with a
			// null convertView; with no adapter nothing prints.
			for (int i = 0; rows != null && i < rows.getCount(); i++) {
				print(rows.getView(i, null, (ViewGroup) view));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
