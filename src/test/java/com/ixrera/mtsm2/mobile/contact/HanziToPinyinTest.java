/*
 * Checks getPinYin on two names: Chinese characters become lower-case pinyin with no spaces
 * between syllables, while spaces and digits pass through unchanged.
 */
package com.ixrera.mtsm2.mobile.contact;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Contact names are sorted and searched by this spelling.
 */
@RunWith(RobolectricTestRunner.class)
public class HanziToPinyinTest {
	@Test
	public void chineseBecomesPinyinAndOtherCharactersStay() {
		assertEquals("zhangsan", HanziToPinyin.getPinYin("张三"));
		assertEquals("lvxiaoming 801", HanziToPinyin.getPinYin("吕小明 801"));
	}
}
