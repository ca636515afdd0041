package com.belnotec.activity.rong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.velravex.activity.R;
import com.velravex.activity.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;
import io.rong.imkit.UiConversation;

/** The chat screens, reached through their rong:// addresses as Android resolves them. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

	/** Opens the screen the package manager resolves the intent to, as Android would. */
	public static Activity resolve(Intent intent) throws ClassNotFoundException {
		// resolveActivity returns null when no filter matches, which makes this line throw instead
		// of opening anything.
		String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		return Screens.open(Class.forName(name).asSubclass(Activity.class), intent);
	}

	static Intent address(String path) {
		// The host is the app package; the path picks the screen and the query carries its
		// parameters.
		return new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.velravex.activity" + path));
	}

	@Test
	public void chatAddressHandsOnToTheConversation() throws Exception {
		// The title is encoded so the query survives parsing; getQueryParameter decodes it on the
		// other side.
		Activity my = resolve(address("/chat?targetId=13800138000&title=" + Uri.encode("演示用户")));
		assertTrue(my instanceof MyConversationActivity);
		Activity chat = resolve(shadowOf(my).getNextStartedActivity());
		assertTrue(chat instanceof ConversationActivity);
		assertEquals("13800138000", chat.getIntent().getData().getQueryParameter("targetId"));
		assertTrue(Screens.texts(chat).contains("演示用户"));
		// The entry screen only hands on, finishing itself once it has started the conversation.
		assertTrue(my.isFinishing());
		chat.findViewById(R.id.back).performClick();
		assertTrue(chat.isFinishing());
	}

	@Test
	public void chatAddressWithoutTargetStaysAndSaysSo() throws Exception {
		Activity my = resolve(address("/chat?title=x"));
		assertEquals("获取聊天ID失败", ShadowToast.getTextOfLatestToast());
		// Without targetId nothing is started, and the screen stays open with the toast.
		assertNull(shadowOf(my).getNextStartedActivity());
		assertFalse(my.isFinishing());
	}

	@Test
	public void conversationListTapOpensThatPrivateChat() throws Exception {
		Activity list = resolve(address("/conversationlist"));
		assertTrue(list instanceof ConversationListActivity);
		assertTrue(Screens.texts(list).contains("我的会话"));
		// Triggers the click path of conversationClicked with a conversation built here instead of
		// a tapped row.
		RongIM.conversationClicked(list, new UiConversation("演示用户", "13800138000"));
		Activity chat = resolve(shadowOf(list).getNextStartedActivity());
		assertTrue(chat instanceof ConversationActivity);
		assertTrue(Screens.texts(chat).contains("13800138000"));
		list.findViewById(R.id.back).performClick();
		assertTrue(list.isFinishing());
	}
}
