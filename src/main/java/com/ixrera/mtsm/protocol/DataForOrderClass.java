package com.ixrera.mtsm.protocol;

import com.ixrera.mtsm.protocol.bean.GetPopCallResult;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 预约分类的接口
 */
public interface DataForOrderClass {
    // 新添加预约分类
    public int ohaddorderclass(String orderName);

    // 修改原有的预约分类
    public boolean ohmodorderclass(final int classId, String classname);

    // 获得来电弹屏条目信息
    public GetPopCallResult getPopCall();

    // 添加预约电话
    public int ohaddcollect(final int popId, String phone, String mnote);

    // 删除预约类别
    public boolean ohdelorderclass(final int orderClassId);

    // 获得预约记录列表
    public ArrayList<HashMap<String, Object>> ohlstcollect();
}
