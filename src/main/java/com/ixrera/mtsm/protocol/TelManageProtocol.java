package com.ixrera.mtsm.protocol;

import com.ixrera.mtsm.protocol.bean.GetCorpInfoResult;
import com.ixrera.mtsm.protocol.bean.GetCorpSubResult;
import com.ixrera.mtsm.protocol.bean.GetMtsAidResult;
import com.ixrera.mtsm.protocol.bean.ListDnhInfoResult;
import com.ixrera.mtsm.protocol.bean.ListHntResult;
import com.ixrera.mtsm.protocol.bean.ListIadSipSubNumberResult;
import com.ixrera.mtsm.protocol.bean.ListSipSvrGrpResult;
import com.ixrera.mtsm.protocol.bean.OnlyResult;

/**
 * 号码相关
 */
public interface TelManageProtocol {

	// 绑定业务号码
	public OnlyResult SetMtsCorp_Sip(final int mainSetMts, final int bindingNumber, final String numberPwd, final String remark, String subNumber) ;
	
	// 获取公司信息
	public GetCorpInfoResult GetCorpInfo();
	// 获取公司子号码
	public GetCorpSubResult getCorpSub();

	// 增加透传号码
	public OnlyResult AddIadSipSub(final ListIadSipSubNumberResult.IadSipSubNumber numberInfo);

	// 更新号码密码
	public OnlyResult UpdSipSubPswd(ListIadSipSubNumberResult.IadSipSubNumber numberInfo) ;

	// 更新号码信息
	public OnlyResult UpdSipSub(ListIadSipSubNumberResult.IadSipSubNumber numberInfo);

	// 获取DNH信息
	public ListDnhInfoResult ListDnhInfo();
	
	// 获取有哪些号码免打扰及免打扰时间
	public ListHntResult ListHnt();
	
	// 查询当前企业下是否存在存在/或不存在号码
	public ListIadSipSubNumberResult ListIadSipSubNumber();
	
	// 查询MTS接机号码     更换MATS接机号码
	public GetMtsAidResult GetMtsAid();

	// 查询是否有可绑定的业务号码（绑定同对端OSP节点的号码）
	public ListSipSvrGrpResult ListSipSvrGrp(String sipHost, int sipPort);
}
