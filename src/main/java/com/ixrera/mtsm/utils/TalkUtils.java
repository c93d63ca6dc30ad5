/*
 * Speaks text aloud only when the locally stored service modules of the current corp include type
 * 3. Each matching row creates a new synthesizer with fixed voice, speed and volume settings and
 * starts speaking.
 */
package com.ixrera.mtsm.utils;

import android.content.Context;

import com.ixrera.mtsm.litebean.ServiceModule;
import com.iflytek.cloud.SpeechSynthesizer;

import java.util.List;

import org.obvelia.mtsm.ui.MtsmApplication;

public class TalkUtils {

	public static void speak(Context context, String content) {
		/*
		 * 账户模块：
		 * 
		 * 3：APP端语音
		 */
		List<ServiceModule> serviceModules = LiteOrmDBUtil.getQueryByWhere(
				ServiceModule.class, "corpID", new Object[] { MtsmApplication
						.getSharePreferenceUtil().getCorpId() });
		// With no stored modules nothing is spoken; two type-3 rows start two synthesizers
		// speaking the same text.
		for (int i = 0; i < serviceModules.size(); i++) {
			ServiceModule serviceModule = serviceModules.get(i);
			switch (serviceModule.getServiceType()) {
			case 3:
				SpeechSynthesizer mTts = SpeechSynthesizer.createSynthesizer(
						context, null);
				// 设置发音人
				mTts.setParameter("voice_name", "xiaoyan");
				// 设置语速
				mTts.setParameter("speed", "20");
				// 设置音量
				mTts.setParameter("volume", "80");
				// 合成并播放
				mTts.startSpeaking(content, null);
				break;

			default:
				break;
			}
		}

	}
}
