/*
 * Resolves stencil set namespaces to information handlers. It holds one handler per
 * StencilsetInfos constant, keyed by namespace, plus a separate default handler. Unknown
 * namespaces are logged and answered with the default handler. The translation for unnamed
 * elements is pushed to the default handler and to every registered handler.
 */
package com.zenvolor.diagram.stencilset.access;

import com.zenvolor.diagram.stencilset.access.info.AbstractStencilsetInformation;
import com.zenvolor.diagram.stencilset.access.info.DefaultStencilsetInformation;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class StencilsetsBroker {
	
	private static final Logger LOGGER = Logger.getLogger(StencilsetsBroker.class);
	
	private final Map<String, AbstractStencilsetInformation> stencilsetHandlers = new HashMap<String, AbstractStencilsetInformation>();
	private final DefaultStencilsetInformation defaultStencilsetHandler;
	
	public StencilsetsBroker() {
		// Initialize the stencilset handlers
		for(StencilsetInfos ss : StencilsetInfos.values()) {
			// toString returns the namespace, so only full namespaces are keys here; short handles
			// or constant names fall back to the default handler. Because getStencilsetInfo
			// creates a new object per call, constants that share a class, such as the
			// Bpmn1Information sets, each get their own handler.
			this.stencilsetHandlers.put(ss.toString(), ss.getStencilsetInfo());
		}
		
		// This default handler is a separate object from the DefaultStencilsetInformation
		// instances registered for constants such as BPEL.
		this.defaultStencilsetHandler = new DefaultStencilsetInformation();
		
	}
	
	public AbstractStencilsetInformation getStencilsetHandlerForNamespace(String namespace) {
		AbstractStencilsetInformation stencilsetHandler = this.stencilsetHandlers.get(namespace);
		if (stencilsetHandler == null) {
				LOGGER.info("No handler found for stencilset: " + namespace + "; falling back to default handler");
				return this.getDefaultStencilsetHandler();
		}
		return stencilsetHandler;
	}
	
	public DefaultStencilsetInformation getDefaultStencilsetHandler() {
		return this.defaultStencilsetHandler;
	}
	
	/**
	 * Calls the setTranslationFor_Unnamed_() for the default stencilset handler and all
	 * additionally registered stencilset handlers
	 * 
	 * @param translatedUnnamed
	 */
	public void setTranslationFor_Unnamed_(String translatedUnnamed) {
		// The default handler is not in the map, so it must be updated separately from the loop
		// below.
		this.defaultStencilsetHandler.setTranslationFor_Unnamed_(translatedUnnamed);
		
		for(AbstractStencilsetInformation handler : this.stencilsetHandlers.values()) {
			handler.setTranslationFor_Unnamed_(translatedUnnamed);
		}
	}
	
}
