// Stand-in for the diagram library's StencilSetReference class, written from this project's
// callers.
package org.oryxeditor.server.diagram;

import java.util.Objects;

/**
 * Names a diagram's stencil set by namespace and, optionally, URL. Equality is by value.
 */
public class StencilSetReference {

	private final String namespace;
	private String url;

	public StencilSetReference(String namespace) {
		this.namespace = namespace;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof StencilSetReference)) {
			return false;
		}
		StencilSetReference other = (StencilSetReference) obj;
		return Objects.equals(namespace, other.namespace) && Objects.equals(url, other.url);
	}

	@Override
	public int hashCode() {
		return Objects.hash(namespace, url);
	}
}
