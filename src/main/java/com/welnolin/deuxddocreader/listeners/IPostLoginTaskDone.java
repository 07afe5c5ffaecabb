/*
 * Callback for RestPostLoginTask's outcome: TRUE, FALSE, or null for an unexpected status.
 */
package com.welnolin.deuxddocreader.listeners;

public interface IPostLoginTaskDone {

	void onPostLoginTaskDone(Boolean result);

}
