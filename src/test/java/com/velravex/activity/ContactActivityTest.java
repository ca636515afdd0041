/*
 * Drives ContactActivity under Robolectric: each test opens it with openContact, which waits until
 * its loading dialog closes, then taps one button and checks the intent it started or the toast it
 * showed. The call button must start ACTION_DIAL on a fixed tel: URI. The chat button is tried
 * logged out, logged in without a connected chat, and fully connected. The leave-message button
 * leads to ReportActivity, whose submit refuses empty text and finishes after a successful send.
 */
package com.velravex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belnotec.activity.rong.ConversationActivity;
import com.control.registerlogin.LoginActivity;
import com.control.vipcenter.ContactActivity;
import com.control.vipcenter.ReportActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** ContactActivity, opened from the member centre: the service's call and chat, and a message left with ReportActivity. */
public class ContactActivityTest extends AccountTest {

	/** Opens the screen and waits until the service info has come (its progress dialog closed). */
	private static ContactActivity openContact() throws InterruptedException {
		ContactActivity contact = open(ContactActivity.class);
		// The latest dialog must already exist here, since getLatestDialog() is dereferenced at
		// once; its closing marks the service details as loaded.
		Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return contact;
	}

	@Test
	public void callDialsTheServiceNumber() throws Exception {
		ContactActivity contact = openContact();
		contact.findViewById(R.id.call).performClick();
		Intent dial = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());
	}

	@Test
	public void chatOpensTheConversationWithTheServiceOnceLoggedInAndConnected() throws Exception {
		logIn(DEMO, "123456");
		// Without waiting for isInit, the chat tap would take the not-connected branch that the
		// next test expects.
		Screens.waitFor(() -> ControlApplication.isInit);
		ContactActivity contact = openContact();
		contact.findViewById(R.id.kefu).performClick();
		Intent chat = shadowOf(contact).getNextStartedActivity();
		assertEquals("kefu", chat.getData().getQueryParameter("targetId"));
		assertEquals("客服小李", chat.getData().getQueryParameter("title"));
		// The chat intent is checked by what the manifest resolves it to, not by an explicit
		// component.
		assertEquals(ConversationActivity.class.getName(), contact.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
	}

	@Test
	public void chatNeedsALoginThenAConnectedChat() throws Exception {
		ContactActivity contact = openContact();
		contact.findViewById(R.id.kefu).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(contact).getNextStartedActivity().getComponent().getClassName());

		// Setting only the stored username gives a logged-in state whose chat never connected, so
		// this tap must refuse and start nothing.
		prefs().edit().putString("username", DEMO).commit();
		contact.findViewById(R.id.kefu).performClick();
		assertEquals("聊天服务注册失败，请重启后再试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(contact).getNextStartedActivity());
	}

	@Test
	public void leftMessageIsRefusedEmptyAndClosesOnceSent() throws Exception {
		logIn(DEMO, "123456");
		ContactActivity contact = openContact();
		contact.findViewById(R.id.leavemessage).performClick();
		ReportActivity report = (ReportActivity) Screens.follow(contact);
		// Counting toasts first shows that the refusal is a popup and that no send answered within
		// half a second.
		int toasts = ShadowToast.shownToastCount();
		report.findViewById(R.id.submit).performClick();
		assertEquals("请输入意见", popup());
		Screens.idle(500);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertFalse(report.isFinishing());

		type(report, R.id.opinion, "希望增加更多灯具款式");
		report.findViewById(R.id.submit).performClick();
		Screens.waitFor(report::isFinishing);
		assertEquals("感谢您的宝贵意见", ShadowToast.getTextOfLatestToast());
	}
}
