/*
 * Checks that JsonUtil reads and writes only exposed Topic fields: cf and hasRecommd in the input
 * stay unset, a local cf never reaches the output, and truncated JSON yields null.
 */
package com.belvilor.android.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.belvilor.android.framework.store.model.Topic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

	@Test
	public void readsAndWritesOnlyExposedFieldsAndGivesNullForBadJson() {
		Topic topic = JsonUtil.fromJson("{\"cid\":\"1001\",\"name\":\"n\",\"cf\":\"x\",\"hasRecommd\":true}", Topic.class);
		assertEquals("1001", topic.cid);
		assertNull(topic.cf);
		assertFalse(topic.hasRecommd);

		topic.cf = "local";
		assertFalse(JsonUtil.toJson(topic).contains("local"));

		// The input is cut off inside an array.
		assertNull(JsonUtil.fromJson("{\"cid\":[", Topic.class));
	}
}
