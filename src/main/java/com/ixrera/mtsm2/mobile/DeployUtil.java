/*
 * Builds a full URL by putting the deploy host in front of the given path, or the test host when
 * the constant isTest is true.
 */
package com.ixrera.mtsm2.mobile;

public class DeployUtil {
 
	private static final boolean isTest = false;
	
	private  static final  String hostTest = "http://appsvr.sample-cloud.example:10080";
	private  static final String hostDeploy = "http://appsvr.sample-cloud.example:9090";
	
	public static String egtUrl(String uri){
		if(isTest){
			return hostTest + uri;
		} else {
			return hostDeploy + uri;
		}
	}
	
}
