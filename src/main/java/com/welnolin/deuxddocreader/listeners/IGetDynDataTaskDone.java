/*
 * Callback that receives the finished external-data ResultPage from RestGetDynDataTask on the UI
 * thread.
 */
package com.welnolin.deuxddocreader.listeners;

import com.welnolin.deuxddocreader.bean.response.ResultPage;

public interface IGetDynDataTaskDone {

	void onGetDynDataTaskDone(ResultPage page);

}
