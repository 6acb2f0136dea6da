/*
 * Orders rules by role name, ignoring letter case, so "Admin" and "admin" compare as equal.
 */
package com.zenvolor.diagram.util;

import com.zenvolor.diagram.stencilset.rules.AbstractRule;

import java.io.Serializable;
import java.util.Comparator;

public class RuleComparator implements Comparator<AbstractRule>, Serializable{

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(final AbstractRule r1, final AbstractRule r2) {
		// A null role on either rule throws NullPointerException.
		return r1.getRole().compareToIgnoreCase(r2.getRole());
	}

}
