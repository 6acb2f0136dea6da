/*
 * Two diagram orientations, each holding the lowercase label that toString returns. Both parsers
 * go through EnumUtil; fromStringThrowing passes on that helper's failure, while
 * fromStringOrDefault substitutes a default.
 */
package com.zenvolor.diagram;

import com.zenvolor.util.EnumUtil;

public enum Orientation {
    HORIZONTAL("horizontal"),
    VERTICAL("vertical");

    private String label;

    public static Orientation getDefault() {
        return HORIZONTAL;
    }

    public static Orientation fromStringThrowing(String enumString) {
        return EnumUtil.fromStringThrowing(Orientation.class, enumString);
    }

    public static Orientation fromStringOrDefault(String enumString) {
        Orientation result=EnumUtil.fromString(Orientation.class, enumString);

        // A null result from EnumUtil.fromString falls back to HORIZONTAL, the value getDefault
        // returns.
        if(result==null){
            result=getDefault();
        }
        return result;
    }

    private Orientation(String label) {
        this.label = label;
    }

    public String toString() {
        return this.label;
    }
}
