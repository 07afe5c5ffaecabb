/*
 * Callback that receives RestPost2ddocTask's decoded ResultResponse, which is null when the call
 * or parsing failed.
 */
package com.welnolin.deuxddocreader.listeners;

import com.welnolin.deuxddocreader.bean.response.ResultResponse;

public interface IPost2ddocTaskDone {

	void onPost2ddocTaskDone(ResultResponse resultResponse);

}
