/*
 * Holds the outcome of a periodic query: sign and expiry flags, an error message, a numeric code
 * and a string map. The nested Builder collects these with chained setters, and build() copies
 * them into a new result object.
 */
package com.brilavan.pay.alipay;

import java.util.Map;

public class CycleQueryResult {
	private boolean isSign;
	private boolean isExpire;
	private String errorMsg;
	private int code;
	private Map<String, String> result;

	/**
	 * Fields are copied one by one, so later builder changes don't affect this object. The map
	 * reference is shared, not copied.
	 */
	public CycleQueryResult(Builder builder) {
		isSign = builder.isSign;
		isExpire = builder.isExpire;
		errorMsg = builder.errorMsg;
		code = builder.code;
		result = builder.result;
	}

	public int getCode() {
		return code;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public Map<String, String> getResult() {
		return result;
	}

	public boolean isExpire() {
		return isExpire;
	}

	public boolean isSign() {
		return isSign;
	}

	static public class Builder {
		private boolean isSign;
		private boolean isExpire;
		private String errorMsg;
		private int code;
		private Map<String, String> result;

		/**
		 * Can be called repeatedly, and each call yields a separate object built from the
		 * builder's current values.
		 */
		public CycleQueryResult build(){
			return new CycleQueryResult(this);
		}

		public Builder setCode(int code) {
			this.code = code;
			return this;
		}

		public Builder setErroMsg(String errorMsg) {
			this.errorMsg = errorMsg;
			return this;
		}

		public Builder setExpire(boolean isExpire) {
			this.isExpire = isExpire;
			return this;
		}

		public Builder setResult(Map<String, String> result) {
			this.result = result;
			return this;
		}

		public Builder setSign(boolean isSign) {
			this.isSign = isSign;
			return this;
		}

	}
}
