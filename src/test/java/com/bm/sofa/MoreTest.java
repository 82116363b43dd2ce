/*
 * Walks from home through the smart sofa screen and side bar to More, then opens About, Service
 * Note and Disclaimer in turn with back() between them. It checks the type of screen each tap
 * returns and which string resources that screen's window shows.
 */
package com.bm.sofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bm.sofa.ac.AboutUsAc;
import com.bm.sofa.ac.DisclaimerAc;
import com.bm.sofa.ac.MoreAC;
import com.bm.sofa.ac.ServiceNoteAc;

import org.junit.Test;

import java.util.ArrayList;

public class MoreTest extends HostedTest {

	/**
	 * True when some view in the top activity's window has the resource's text. findViewsWithText
	 * matches case-insensitively and on substrings, so a longer text that holds it counts too.
	 */
	private boolean shows(int text) {
		ArrayList<View> found = new ArrayList<View>();
		host.top().getWindow().getDecorView().findViewsWithText(found, host.app.getString(text), View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	@Test
	public void moreOpensEachInfoScreenWithItsText() {
		home();
		tap(R.id.rl_smart_sofa);
		tap(R.id.ibtn_side_bar);
		assertTrue(tap(R.id.tv_more) instanceof MoreAC);
		assertTrue(tap(R.id.tv_about_us) instanceof AboutUsAc);
		assertTrue(shows(R.string.version_name));
		back();
		assertTrue(tap(R.id.tv_service_note) instanceof ServiceNoteAc);
		assertTrue(shows(R.string.service_note_content_00));
		assertFalse(shows(R.string.version_name));
		back();
		assertTrue(tap(R.id.tv_disclaimer) instanceof DisclaimerAc);
		assertTrue(shows(R.string.service_exemp_content_1));
		assertEquals(R.drawable.icon_sofa, picture(R.id.iv_center));
	}
}
