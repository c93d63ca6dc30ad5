/*
 * Result reply carrying a SIP user id and password, both empty strings by default.
 */
package com.ixrera.mtsm.protocol.bean;

public class OpenMtsUserResult extends OnlyResult {
	private static final long serialVersionUID = 1L;
	//企业MTS用户号码
	public String mtsSipUid="";
	//企业MTS用户号码密码
	public String mtsSipPwd="";
}
