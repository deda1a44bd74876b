package com.welvavan.sdk.login.ui.floatmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.framework.base.HResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChildViewInputTest {

	private ChildViewInput panel;
	private String got;

	/**
	 * OnTextChange replaces got and OnUserInput appends to it, so got reads as the last text
	 * followed by the enter result.
	 */
	private final ChildViewInput.IInputCallback callback = new ChildViewInput.IInputCallback() {
		public void OnUserInput(boolean bInput) {
			got += " input=" + bInput;
		}

		public void OnTextChange(int nMenuIndex, boolean bIsLock, String strSingleText, String strFindRangeMin,
				String strFindRangeMax) {
			got = nMenuIndex + "|" + strSingleText + "|" + strFindRangeMin + "|" + strFindRangeMax;
		}
	};

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppConfig.getInstance().setAppContext(activity);
		panel = ChildViewInput.This();
		panel.InitChildView(activity);
		// A null got means neither callback ran.
		got = null;
	}

	private View view(String id) {
		return panel.GetView().findViewById(HResources.id(id));
	}

	private void keys(String... ids) {
		for (String id : ids)
			view(id).performClick();
	}

	private String single() {
		return ((EditText) view("ChildSingleInputEditWnd")).getText().toString();
	}

	@Test
	public void callerShowsPanelTypesAndGetsText() {
		panel.SetValueNoParentShow("修改数值", true, callback);
		panel.ShowViewNotParent(true);
		// Attaching goes through the main looper, so the looper is idled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(panel.GetView().isAttachedToWindow());

		keys("KeyboardNumber1Btn", "KeyboardNumber2Btn", "KeyboardPoint", "KeyboardNumber5Btn", "KeyboardOptEnter");
		// This is menu index 0 with text "12.5" and empty range fields.
		assertEquals("0|12.5|| input=true", got);

		panel.ShowViewNotParent(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(panel.GetView().isAttachedToWindow());
	}

	@Test
	public void keypadRules() {
		panel.ShowSingleSearchInit("", 1, callback);
		// A separator on an empty field is ignored, and so is a second one in a row.
		keys("KeyboardOptSepr");
		assertEquals("", single());
		keys("KeyboardNumber5Btn", "KeyboardOptSepr", "KeyboardOptSepr", "KeyboardNumber6Btn");
		assertEquals("5;6", single());
		// Minus toggles a leading sign on the whole text.
		keys("KeyboardOptMinus");
		assertEquals("-5;6", single());
		keys("KeyboardOptMinus");
		assertEquals("5;6", single());

		panel.ShowSingleSearchInit("", 0, callback);
		// A leading point gets a 0 in front of it, and a second point is ignored.
		keys("KeyboardPoint", "KeyboardNumber3Btn", "KeyboardPoint");
		assertEquals("0.3", single());
		// Two deletes clear "0.3", so the added 0 goes together with its point.
		keys("KeyboardOptDelete", "KeyboardOptDelete");
		assertEquals("", single());
		keys("KeyboardOptMinus", "KeyboardPoint");
		assertEquals("-0.", single());
		// One delete clears "-0." as a whole.
		keys("KeyboardOptDelete");
		assertEquals("", single());

		// Only a minus typed: a toast, and no answer to the caller.
		keys("KeyboardOptMinus", "KeyboardOptEnter");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(got);
	}

	@Test
	public void rangeFieldsSwitchOnTouch() {
		// The min field starts with "1", so typed digits append to it: 1, then 2, then 0 gives
		// "120".
		panel.ShowRangeSearchStyle("1", "", callback);
		EditText min = (EditText) view("ChildInputRangeMinEdit");
		EditText max = (EditText) view("ChildInputRangeMaxEdit");
		touch(min);
		keys("KeyboardNumber2Btn");
		touch(max);
		keys("KeyboardNumber9Btn");
		// The field being typed into is disabled and the other is enabled, so touching the other
		// field is what switches input.
		assertTrue(min.isEnabled());
		assertFalse(max.isEnabled());
		touch(min);
		keys("KeyboardNumber0Btn", "KeyboardOptEnter");
		assertEquals("0||120|9 input=true", got);
	}

	private static void touch(View v) {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, and the switch happens on it.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0);
		v.dispatchTouchEvent(down);
		down.recycle();
	}
}
