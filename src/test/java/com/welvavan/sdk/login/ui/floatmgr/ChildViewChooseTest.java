package com.welvavan.sdk.login.ui.floatmgr;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.framework.base.HResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChildViewChooseTest {

	/**
	 * Collects the option numbers in click order.
	 */
	private String got = "";

	@Test
	public void callerSetsTextsAndButtonsAndGetsChoice() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppConfig.getInstance().setAppContext(activity);
		ChildViewChoose panel = ChildViewChoose.This();
		panel.InitChildView(activity);
		View root = panel.GetView();

		// The title is HTML, and the view shows "提示" without its tags. A null description makes
		// that line invisible but keeps its space.
		panel.SetChooseText("<b>提示</b>", null, "请选择", new ChildViewChoose.IChooseCallback() {
			public void OnUserChoose(int nResultOption) {
				got += nResultOption;
			}
		});
		// With both side buttons and no middle one, the middle button is invisible but keeps its
		// space.
		panel.SetChooseButton("取消", "确定", null);
		assertEquals("提示", ((TextView) root.findViewById(HResources.id("ChildChooseTextView"))).getText().toString());
		assertEquals(View.INVISIBLE, root.findViewById(HResources.id("ChildChooseTextDesc")).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(HResources.id("ChildChooseTextTips")).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(HResources.id("ChildChooseBtnLayout")).getVisibility());
		assertEquals(View.INVISIBLE, root.findViewById(HResources.id("ChildChooseBtnMiddle")).getVisibility());
		root.findViewById(HResources.id("ChildChooseBtnLeft")).performClick();
		root.findViewById(HResources.id("ChildChooseBtnRight")).performClick();

		// With only a middle button, the side-button row is taken out of the layout.
		panel.SetChooseButton(null, null, "知道了");
		assertEquals(View.GONE, root.findViewById(HResources.id("ChildChooseBtnLayout")).getVisibility());
		TextView middle = (TextView) root.findViewById(HResources.id("ChildChooseBtnMiddle"));
		assertEquals("知道了", middle.getText().toString());
		middle.performClick();
		// The callback from SetChooseText stays in force across both SetChooseButton calls.
		assertEquals("" + ChildViewChoose.OPT_LEFT + ChildViewChoose.OPT_RIGHT + ChildViewChoose.OPT_MIDDLE, got);
	}
}
