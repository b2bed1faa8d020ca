package com.google.zxing.integration.android;

/**
 * What the scanner app returned: the decoded text and the barcode format name (e.g. "QR_CODE"); both null when no
 * code was scanned.
 */
public final class IntentResult {

	private final String contents;
	private final String formatName;

	IntentResult(String contents, String formatName) {
		this.contents = contents;
		this.formatName = formatName;
	}

	public String getContents() {
		return contents;
	}

	public String getFormatName() {
		return formatName;
	}
}
