/*
 * Plain holder for an installation identifier, a list of client info entries and a 2D-Doc string.
 * Each value is read and written through its getter and setter, with no checks.
 */
package com.welnolin.deuxddocreader.bean.request;

import java.util.List;

public class Request {

	/** Installation unique identifier */
	private String installationUid;

	/** Client infos */
	private List<ResultField> clientInfo;

	/** 2Ddoc string */
	String twoDDoc;

	public String getInstallationUid() {
		return installationUid;
	}

	public void setInstallationUid(String installationUid) {
		this.installationUid = installationUid;
	}

	public List<ResultField> getClientInfo() {
		return clientInfo;
	}

	public void setClientInfo(List<ResultField> clientInfo) {
		this.clientInfo = clientInfo;
	}

	public String getTwoDDoc() {
		return twoDDoc;
	}

	public void setTwoDDoc(String twoDDoc) {
		this.twoDDoc = twoDDoc;
	}
}
