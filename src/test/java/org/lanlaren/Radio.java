package org.lanlaren;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The phone's radio for the tests and the example: Robolectric's SmsManager shadow, keeping every
 * text sent and not only the last, so that each message's sent result can be fired.
 */
@Implements(SmsManager.class)
public class Radio extends ShadowSmsManager {

	static final List<TextSmsParams> SENT = new ArrayList<>();

	@Implementation
	@Override
	protected void sendTextMessage(String destinationAddress, String scAddress, String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent) {
		super.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
		SENT.add(getLastSentTextMessageParams());
	}
}
