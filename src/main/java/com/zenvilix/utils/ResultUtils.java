/*
 * Takes a Result carried in a handler Message's obj and treats code 0 as success. The three
 * variants differ only in when the Result's msg is shown as a toast through Iprogres.
 */
package com.zenvilix.utils;

import android.os.Message;

import com.zenvilix.net.Result;

import org.dorvivia.lib.app.Iprogres;

public class ResultUtils {
	
	/**
	 * 检查Result 并提示信心
	 * @param iProgress
	 * @param msg
	 * @return
	 */
	public static Result checkResult(Iprogres iProgress,Message msg){
		Result re;
		// A null message, a missing obj or an obj of another type returns null without a toast.
		if(msg != null && msg.obj != null && msg.obj instanceof Result){
			re = (Result) msg.obj;
			if(re.code == 0){
				return re;
			}else{
				iProgress.showToast(re.msg);
				return null;
			}
		}
		return null;
	}
	
	/**
	 * 检查Result 
	 * @param iProgress
	 * @param msg
	 * @return
	 */
	public static Result checkResult(Iprogres iProgress,Message msg,boolean isShowSucMsg){
		Result re;
		if(msg != null && msg.obj != null && msg.obj instanceof Result){
			re = (Result) msg.obj;
			if(re.code == 0){
				// When isShowSucMsg is true, a success message is also toasted; failures are
				// toasted either way.
				if(isShowSucMsg){
					iProgress.showToast(re.msg);
				}
				return re;
			}else{
				iProgress.showToast(re.msg);
				return null;
			}
		}
		return null;
	}
	
	
	
	/**
	 * 检查Result 不弹窗提示
	 * @param iProgress
	 * @param msg
	 * @return
	 */
	public static Result checkResultNotToast(Iprogres iProgress,Message msg){
		Result re;
		if(msg != null && msg.obj != null && msg.obj instanceof Result){
			re = (Result) msg.obj;
			// A non-zero code returns null without a toast.
			if(re.code == 0){
				return re;
			}else{
				return null;
			}
		}
		return null;
	}
	
}
