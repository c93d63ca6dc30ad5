/*
 * Ends the current phone call through reflection on the TelephonyManager instance. It collects the
 * names of its declared methods, then either calls the hidden getITelephony() accessor and
 * endCall() on the object it returns, or, when only getITelephonyMSim() is declared, calls
 * endCall(int) with 1 on that object. If neither name is declared, nothing happens; reflection
 * failures propagate to the caller as exceptions.
 */
package org.obvelia.mtsm.phone;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class MobilePhoneUtils {
public static void endCall(Context cxt) throws Exception{
		
		/**
		 * 使用TelephonyManager
		 */
		TelephonyManager localTelephonyManager = (TelephonyManager)cxt.getSystemService(Context.TELEPHONY_SERVICE);
		Object localObject;
		
		// 获取类中所有的方法
		Method[] ms = localTelephonyManager.getClass().getDeclaredMethods();		
		// 将方法的名字放入set集合 
		Set<String> msSet = new HashSet<String>();
		// Overloads with the same name collapse into one set entry, so the checks below test names
		// only.
		for(int i = 0; i<ms.length;i++){
			msSet.add(ms[i].getName());
		}
		// 判断是否含有某一方法
		if(msSet.contains("getITelephony")){
			// Look up the hidden method, make it accessible, then call endCall() on the object it returns.
			Method tmpMethod = localTelephonyManager.getClass().getDeclaredMethod("getITelephony");
			tmpMethod.setAccessible(true);
			localObject = tmpMethod.invoke(localTelephonyManager);
			// getMethod finds only public methods, inherited ones included, of the returned
			// object's runtime class.
			Method endCallMethod = localObject.getClass().getMethod("endCall");
			endCallMethod.invoke(localObject);
		}
		else if(msSet.contains("getITelephonyMSim")){
			
			// 获取TelephonyManager类中的 getITelephonyMSim()方法，然后再调用endCall()
			TelephonyManager tm = (TelephonyManager)cxt.getSystemService(Context.TELEPHONY_SERVICE);			
			Method tmpMethod = tm.getClass().getDeclaredMethod("getITelephonyMSim");
			tmpMethod.setAccessible(true);
		
			localObject = tmpMethod.invoke(tm);
			Method intEndCall = localObject.getClass().getMethod("endCall", int.class);
			intEndCall.invoke(localObject, 1);
		
		}
		
	}

}
