package com.zenvolor.diagram.stencilset.exception;

/**
 * This exception is thrown, if an extension is applied
 * to a stencil set, that it's not supposed to extend
 */
public class IllegalStencilsetExtensionException extends Exception {

	private static final long serialVersionUID = 2431916751549536764L;
	
	private final String extension;
	private final String stencilset;

	/**
	 * Both namespaces are kept as fields as well as in the message, so callers can read them
	 * without parsing the message text.
	 */
	public IllegalStencilsetExtensionException(String extensionNs, String stencilsetNs) {
		super( "Tried to apply stencilset extension to a stencilset it's not supposed to extend!\n" +
		       "  Extension: " + extensionNs + "\n" +
		       "  Stencilset: " + stencilsetNs );
		this.extension = extensionNs;
		this.stencilset = stencilsetNs;
	}
	
	public String getExtensionNamespace() {
		return this.extension;
	}
	
	public String getStencilsetNamespace() {
		return this.stencilset;
	}

}
