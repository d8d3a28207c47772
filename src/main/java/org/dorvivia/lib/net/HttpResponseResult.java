/*
 * Pairs ready-made JSON error bodies with int constants whose values match each body's code field
 * (-1 for no network, otherwise the HTTP status). Implementers return a Class for JSON results
 * from getJsonResultClass.
 */
package org.dorvivia.lib.net;

public interface HttpResponseResult {

	String error_no_network = "{\"code\":-1,\"msg\":\"网络未连接，请检查网络是否正常\"}";
	public int code_no_network = -1;
	String error_400 = "{\"code\":400,\"msg\":\"服务器异常，请稍后再试！\"}";
	public int code_400 = 400;
	String error_404 = "{\"code\":404,\"msg\":\"服务器异常，请稍后再试！\"}";
	public int code_404 = 404;
	String error_500 = "{\"code\":500,\"msg\":\"服务器异常，请稍后再试！\"}";
	public int code_500 = 500;
	String error_504 = "{\"code\":504,\"msg\":\"服务器异常，请稍后再试！\"}";
	public int code_504 = 504;
	String error_505 = "{\"code\":505,\"msg\":\"服务器异常，请稍后再试！\"}";
	public int code_505 = 505;
	
	Class<?> getJsonResultClass();
	
}
