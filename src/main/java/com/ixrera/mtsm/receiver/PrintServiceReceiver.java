/*
 * Handles the printer status broadcast. For request code 254 it builds a text from the status bits
 * and shows it as a toast. For 252 it sends the receipt only when the status is 0, and otherwise
 * shows a toast saying no receipt will be printed.
 */
package com.ixrera.mtsm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrera.mtsm.utils.PrintServiceUtils;
import com.ixrera.mtsm.utils.UIUtils;

/**
 * 			有关打印机的广播接收者
 */
public class PrintServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("action.device.real.status")){
			int request_code = intent.getIntExtra("printer.request_code", -1);
			if(request_code == 254){
				// A missing status defaults to 0x10, which reports the timeout text. For example,
				// a status of 0x06 appends the paper-out text and then the cover-open text.
				int paperStatus = intent.getIntExtra("action.printer.real.status", 0x10);
				String realTime = "";
				if(paperStatus == 0x00){
					realTime += "打印机正常";
				}else{
					realTime += "打印机 ";
					byte b = (byte) paperStatus;
					if((b & 0x01) > 0){
						realTime += "脱机";
					}
					if(((byte)(paperStatus & 0x02) > 0)){
						realTime += "缺纸";
					}
					if(((byte)(paperStatus & 0x04) > 0)){
						realTime += "打印机开盖";
					}
					if(((byte)(paperStatus & 0x08) > 0)){
						realTime += "打印机出错";
					}
					if(((byte)(paperStatus & 0x10) > 0)){
						realTime += "查询超时";
					}
				}
				UIUtils.makeToakt("打印机状态：" + realTime);
			}else if(request_code == 252){
				int paperStatus = intent.getIntExtra("action.printer.real.status", 0x10);//如果没有返回值默认为未连接打印机
				if(paperStatus == 0x00){//打印机已连接
					//发送打印小票
					PrintServiceUtils.getInstance(context).sendReceipt();
				}else{
					UIUtils.makeToakt("未连接打印机，将不会打印小票");
				}
			}
		}
	}

}
