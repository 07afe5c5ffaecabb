/*
 * Request sent to check a 2D-Doc: the scanned string on top of the fields inherited from
 * BaseRequest.
 */
package com.welnolin.deuxddocreader.bean.request;

public class Check2DDocRequest extends BaseRequest {

	/** 2Ddoc string */
	String twoDDoc;
	
	public String getTwoDDoc() {
		return twoDDoc;
	}
	
	public void setTwoDDoc(String twoDDoc) {
		this.twoDDoc = twoDDoc;
	}
}
