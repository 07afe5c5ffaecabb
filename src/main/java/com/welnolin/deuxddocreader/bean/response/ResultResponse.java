/*
 * Server answer to a 2D-Doc check: document type, barcode status and result pages. The pages list
 * starts empty instead of null.
 */
package com.welnolin.deuxddocreader.bean.response;

import java.util.ArrayList;
import java.util.List;

public final class ResultResponse {
	
	/** Two ddoc document type */
	private String documentType;

	/** Barcode status */
	private String barcodeStatus;

	/** Results pages informations */
	private List<ResultPage> pages = new ArrayList<>();

	public String getBarcodeStatus() {
		return barcodeStatus;
	}

	public void setBarcodeStatus(String barcodeStatus) {
		this.barcodeStatus = barcodeStatus;
	}

	/**
	 * Returns the stored list itself, so edits made by callers, such as ResultActivity removing a
	 * field, change this response.
	 */
	public List<ResultPage> getPages() {
		return pages;
	}

	public void setPages(List<ResultPage> pages) {
		this.pages = pages;
	}

	public String getDocumentType() {
		return documentType;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}
}
