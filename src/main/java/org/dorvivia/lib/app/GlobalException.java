/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package org.dorvivia.lib.app;

/**
 * 应用全局错误，例如Application还没有创建时取Context
 */
public class GlobalException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public GlobalException(String errorMessage) {
		super(errorMessage);
	}
}
