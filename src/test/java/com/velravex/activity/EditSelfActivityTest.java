/*
 * Checks the profile screen while logged in as DEMO, which logInFirst does before every test.
 * openProfile waits until the mobile field is filled, the sign that the profile has arrived. One
 * test saves edited fields and reopens the screen to see the server return them; the other blanks
 * the email and expects a refusal before anything is sent.
 */
package com.velravex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.control.vipcenter.EditSelfActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** EditSelfActivity, opened from the member centre when logged in: the profile shown, checked and saved. */
public class EditSelfActivityTest extends AccountTest {

	@Before
	public void logInFirst() throws Exception {
		logIn(DEMO, "123456");
	}

	private static EditSelfActivity openProfile() throws InterruptedException {
		EditSelfActivity edit = open(EditSelfActivity.class);
		Screens.waitFor(() -> text(edit, R.id.mobile).length() > 0);
		return edit;
	}

	private static String text(EditSelfActivity edit, int id) {
		return ((TextView) edit.findViewById(id)).getText().toString();
	}

	@Test
	public void savedProfileIsSentAndShownNextTime() throws Exception {
		EditSelfActivity edit = openProfile();
		assertEquals("演示用户", text(edit, R.id.name));
		assertEquals(DEMO, text(edit, R.id.mobile));
		assertEquals("demo@example.com", text(edit, R.id.email));
		type(edit, R.id.truename, "张三");
		type(edit, R.id.address, "上海市浦东新区1号");
		edit.findViewById(R.id.submit).performClick();
		Screens.waitFor(edit::isFinishing);
		assertEquals("资料修改成功", ShadowToast.getTextOfLatestToast());
		EditSelfActivity again = openProfile();
		assertEquals("张三", text(again, R.id.name));
		assertEquals("上海市浦东新区1号", text(again, R.id.address));
		// qq was not edited; it still holds the server's value after the save.
		assertEquals("10001", text(again, R.id.qq));
	}

	@Test
	public void emptyFieldIsRefusedBeforeSending() throws Exception {
		EditSelfActivity edit = openProfile();
		int toasts = ShadowToast.shownToastCount();
		type(edit, R.id.email, "");
		edit.findViewById(R.id.submit).performClick();
		assertEquals("请输入邮箱", popup());
		Screens.idle(500);
		// An unchanged toast count and an unfinished screen show the blank email was refused
		// locally, with no request answered.
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertFalse(edit.isFinishing());
	}
}
