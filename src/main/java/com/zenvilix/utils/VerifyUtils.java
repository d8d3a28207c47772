/*
 * Validates form input. The EditText variants read the text, set an inline error on the field,
 * throw VerifyEx on failure and otherwise return the text. The String variants test raw strings.
 * VerifyEx carries a numeric code next to its message.
 */
package com.zenvilix.utils;

import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dorvivia.lib.app.LogCat;

public class VerifyUtils {
	
	public static String verifyPhone(EditText editText)throws VerifyEx{
		// The emptiness check runs first with its own message, and the format check runs only on
		// non-empty text.
		String txt = verify(editText, "手机号不能为空!");
		if(!verifyPhone(txt)){
			editText.setError("手机号格式不正确!");
			throw new VerifyEx(VerifyEx.code_2,"手机号格式不正确!");
		}
		
		return txt;
	}
	
	/**
	 * A missing field throws code_1 without setError, since there is no view to mark. Empty text
	 * throws code_2 and flags the field.
	 */
	public static String verify(EditText editText,String errorMsg)throws VerifyEx{
		if(editText == null){
			LogCat.e("EditText is NULL");
			throw new VerifyEx(VerifyEx.code_1,errorMsg);
		}
		String txt = editText.getText().toString();
		if(Utils.isEmpty(txt)){
			editText.setError(errorMsg);
			throw new VerifyEx(VerifyEx.code_2,errorMsg);
		}
		return txt;
	}
	
	
	public static String verify(String txt,String errorMsg)throws VerifyEx{
		// An empty string is reported with code_1.
		if(Utils.isEmpty(txt)){
			throw new VerifyEx(VerifyEx.code_1,errorMsg);
		}
		return txt;
	}

	public static class VerifyEx extends Exception
	{
		public static final int code_1 = 0;
		public static final int code_2 = 1;
		private static final long serialVersionUID = 1L;
		String emsg;
		int ecode;
		public VerifyEx(int code,String message) {
			super(message);
			this.ecode = code;
			this.emsg = message;
		}
		
		public String getMessage() {
			return emsg;
		}
		public int getCode() {
			return ecode;
		}
		
	}

	public static boolean verifyPhone(String phone) {
		// The pattern requires exactly 11 digits, with 1 first and 2 to 8 second. "13000000000"
		// matches, while "11000000000" fails on its second digit. The argument must not be null,
		// because Pattern.matcher rejects null.
		Pattern p = Pattern.compile("^(1[2-8])\\d{9}$");
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	public static boolean verifyEmail(String email) {
		Pattern p = Pattern
				.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		Matcher m = p.matcher(email);
		return m.matches();
	}
}
