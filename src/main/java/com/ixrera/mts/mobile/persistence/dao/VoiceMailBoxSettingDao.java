package com.ixrera.mts.mobile.persistence.dao;

import com.ixrera.mts.mobile.persistence.model.VoiceMailBoxSetting;

/**语音信箱设置管理类
 */
public class VoiceMailBoxSettingDao extends AbstractBaseDao<VoiceMailBoxSetting> {
}
