/*
 * Callback pair that Observable invokes: onHandle for each dispatched Message, and onFinish when
 * it closes observers.
 */
package org.dorvivia.lib.observer;

import android.os.Message;

public interface Observer {
	
	void onHandle(Message msg);
	
	void onFinish();

}
