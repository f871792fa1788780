// Stand-in for the billing helper's Purchase (no billing service is rebuilt here).
package com.mario.inapputil;

public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
