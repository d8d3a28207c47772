/*
 * Lets screens and fragments show a short text message to users.
 */
package org.dorvivia.lib.app;

public interface Iprogres {
	void showToast(String text);
}
