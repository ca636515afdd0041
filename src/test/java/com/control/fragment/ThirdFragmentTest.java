/*
 * Fills in the contact tab's form and submits it. A complete form goes to the Shop rule's server,
 * and after the success toast its fields are emptied. A form with an empty field is refused on the
 * spot with a popup, focus moves to that field, and neither a loading dialog nor a request
 * follows.
 */
package com.control.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velravex.activity.R;
import com.velravex.activity.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tab 3, the contact form. */
@RunWith(RobolectricTestRunner.class)
public class ThirdFragmentTest {
	@Rule
	public final Screens.Shop shop = new Screens.Shop();

	/**
	 * Sets the text and returns the field so a test can check its focus later.
	 */
	private static EditText field(ThirdFragment tab, int id, String text) {
		EditText field = (EditText) tab.getView().findViewById(id);
		field.setText(text);
		return field;
	}

	@Test
	public void aSentFormIsCleared() throws Exception {
		ThirdFragment tab = Tab.show(ThirdFragment.class);
		field(tab, R.id.title, "客厅改造");
		field(tab, R.id.name, "王先生");
		field(tab, R.id.mobile, "13900001111");
		tab.getView().findViewById(R.id.submit).performClick();
		// The fields are checked only after the success toast, since clearing follows the reply.
		Screens.waitFor(() -> "提交成功，我们会尽快与您联系".equals(ShadowToast.getTextOfLatestToast()));
		for (int id : new int[] { R.id.title, R.id.name, R.id.mobile }) {
			assertEquals("", ((EditText) tab.getView().findViewById(id)).getText().toString());
		}
	}

	@Test
	public void anEmptyFieldIsRefusedThereBeforeAnyRequest() throws Exception {
		ThirdFragment tab = Tab.show(ThirdFragment.class);
		field(tab, R.id.title, "客厅改造");
		EditText name = field(tab, R.id.name, "");
		field(tab, R.id.mobile, "13900001111");
		// Recorded before submitting, so any dialog the form opened would replace it as the
		// latest.
		Dialog home = ShadowDialog.getLatestDialog(); // the home tab's own loading dialog
		tab.getView().findViewById(R.id.submit).performClick();

		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("请输入您的称呼", ((TextView) popup.getContentView().findViewById(R.id.decidenull_popupwindow_text)).getText());
		// Focus moves to the empty name field.
		assertTrue(name.hasFocus());
		assertSame(home, ShadowDialog.getLatestDialog()); // no loading dialog of the form: nothing sent
		Screens.idle(300);
		// After 300 ms there is still no toast, so no reply came back.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
