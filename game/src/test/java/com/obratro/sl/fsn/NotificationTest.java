/*
 * Schedules one notification a second in the past and one an hour ahead, runs PushService's check
 * twice, and expects just the past one to be shown a single time.
 */
package com.obratro.sl.fsn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.text.format.Time;

import com.bririrex.fsn.AppActivity;
import com.bririrex.fsn.PushService;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A scheduled notification is shown once by PushService's check. */
public class NotificationTest extends GameTest {

	@Test
	public void checkShowsTheNotificationJustDueOnce() {
		Time t = new Time();
		t.setToNow();
		// Seconds since midnight, e.g. 10:15:30 gives 36000 + 900 + 30 = 36930.
		int now = t.hour * 3600 + t.minute * 60 + t.second;
		AppActivity.resetNotification();
		AppActivity.setNotification(now + 3600, "Later", "not yet");
		AppActivity.setNotification(now - 1, "Stamina", "Your stamina is full");
		// With the last check two minutes back, only the entry due a second ago lies between it
		// and now.
		PushService.lastTime = now - 120;

		PushService service = Robolectric.setupService(PushService.class);
		service.checkDate();
		// The second check must not show the same notification again, so exactly one is expected
		// below.
		service.checkDate();

		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Stamina", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your stamina is full", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The notification list is static, so it is cleared at the start and again at the end,
		// where the test also checks that it is empty.
		AppActivity.resetNotification();
		assertTrue(AppActivity.datas.isEmpty());
	}
}
