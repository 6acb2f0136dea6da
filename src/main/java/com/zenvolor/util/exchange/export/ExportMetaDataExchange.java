package com.zenvolor.util.exchange.export;

import com.zenvolor.util.json.AbstractExchangeObject;

/**
 * A key/value pair of export meta data, e.g. a custom attribute of a shape.
 */
public class ExportMetaDataExchange extends AbstractExchangeObject {

	private final String key;

	private final String value;

	private ExportMetaDataExchange(String key, String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * Creates the pair of key and value.
	 */
	public static ExportMetaDataExchange create(String key, String value) {
		return new ExportMetaDataExchange(key, value);
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
