/*
 * Checks Tools' frame builder against Field's constants, and checks its null and empty-list
 * helpers.
 */
package com.bm.sofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bm.sofa.util.Field;
import com.bm.sofa.util.Tools;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

public class ToolsTest {

	@Test
	public void controlFrameEndsWithTheLowByteOfTheSum() {
		Tools tools = Tools.getInstance();
		// The arguments are type, seat, child and control as hex text. The check byte is the low
		// byte of their sum, for example 0x81 + 0x00 + 0x0F = 0x90.
		assertEquals(Field.GET_AA_1_2, tools.getControlMessage("1", "1", "02", "0B"));
		assertEquals(Field.SYS_ON, tools.getControlMessage("F", "F", "01", "00"));
		assertEquals(Field.SYS_VO, tools.getControlMessage("8", "1", "00", "0F"));
		assertEquals(Field.GET_AA_3_2, tools.getControlMessage("1", "3", "02", "0B"));
	}

	@Test
	public void emptyTextAndListsAreNull() {
		Tools tools = Tools.getInstance();
		assertTrue(tools.isNull(null));
		assertTrue(tools.isNull(""));
		// Blank text is not null; only null and empty text count.
		assertFalse(tools.isNull(" "));
		assertTrue(tools.isEmptyList(null));
		assertTrue(tools.isEmptyList(new ArrayList<String>()));
		assertFalse(tools.isEmptyList(Collections.singletonList("")));
	}
}
