/*
 * Value object for a link from a source shape to a target shape, tagged with the target model's
 * name. Equality and hashing compare the two shapes by resource ID, not by object identity, so
 * links built from different Shape instances with equal IDs count as one entry in a HashSet or
 * HashMap.
 */
package com.zenvolor.diagram.model;

public class ShapeLink {

	private Shape source;
	private Shape target;
	private String targetModelName;

	public ShapeLink(Shape source, Shape target, String targetModelName) {
		this.source = source;
		this.target = target;
		this.targetModelName = targetModelName;
	}

	public Shape getSource() {
		return source;
	}

	public Shape getTarget() {
		return target;
	}

	public String getTargetModelName() {
		return targetModelName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null source or target adds 0, and a null in equals matches only another null, which
		// keeps equal links hashing alike.
		result = prime * result + ((source == null) ? 0 : source.getResourceId().hashCode());
		result = prime * result + ((target == null) ? 0 : target.getResourceId().hashCode());
		result = prime * result
				+ ((targetModelName == null) ? 0 : targetModelName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ShapeLink other = (ShapeLink) obj;
		// Each field is compared the same way the hash uses it: shapes by resource ID, the model
		// name by string equality.
		if (source == null) {
			if (other.source != null)
				return false;
		} else if (other.source == null || !source.getResourceId().equals(other.source.getResourceId()))
			return false;
		if (target == null) {
			if (other.target != null)
				return false;
		} else if (other.target == null || !target.getResourceId().equals(other.target.getResourceId()))
			return false;
		if (targetModelName == null) {
			if (other.targetModelName != null)
				return false;
		} else if (!targetModelName.equals(other.targetModelName))
			return false;
		return true;
	}

}
