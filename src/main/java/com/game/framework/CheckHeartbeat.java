/*
 * Protects each heartbeat string with HTProtect.safeComm and reports the results to the
 * CustomYidun adapter in batches of three joined by "||".
 */
package com.game.framework;

import android.content.Context;

import com.netease.htprotect.HTProtect;

public class CheckHeartbeat {
	private int isbindtoclient=0;
	private Context mContext = null;
	private CustomYidun mAdapter = null;
	/**
	 * The counter and buffer are static, so every instance shares one batch: results a, b and c
	 * are reported as "a||b||c" with code 0, and then both reset.
	 */
	private static int heartBeatCount=0;
	private final int CALL_FOR_HEART_CHECK = 0;
	private static String msg="";
	
	public void setParams(int isbind,Context curContext, CustomYidun curAdapter) {
		isbindtoclient = isbind;
		mContext = curContext;
		mAdapter = curAdapter;
	}
	
	public void doOncepack(String heartInfo) {
		
		String curpack= HTProtect.safeComm(heartInfo, CALL_FOR_HEART_CHECK, false);
		CustomYidun.LogD("进行一次通信加密，加密结果为"+curpack);
		
		++heartBeatCount;
		msg=msg+curpack;
		if (heartBeatCount==3) {
			CustomYidun.LogD(msg);
			CustomWrapper.onCustomResult(mAdapter, CALL_FOR_HEART_CHECK, msg);
			heartBeatCount=0;
			msg = "";
			CustomYidun.LogD("重置上报加密次数,heartBeatCount:"+heartBeatCount);
		}else {
			msg=msg+"||";
			CustomYidun.LogD("加密结果未超过3条，向上累计1条,heartBeatCount:"+heartBeatCount);
		}

	}
}
