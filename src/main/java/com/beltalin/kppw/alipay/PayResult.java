/*
 * Splits an Alipay result string on ";" and keeps the resultStatus and result values. The memo
 * item is ignored, and a value stays null when its item is absent.
 */
package com.beltalin.kppw.alipay;

// 支付宝支付结果，解析 "resultStatus={..};memo={..};result={..}"
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		for (String item : rawResult.split(";")) {
			// resultStatus is tested first because it also starts with "result".
			if (item.startsWith("resultStatus")) {
				resultStatus = getValue(item, "resultStatus");
			} else if (item.startsWith("result")) {
				result = getValue(item, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Takes the text between "key={" and the item's last "}", so "result={abc}" gives "abc".
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
