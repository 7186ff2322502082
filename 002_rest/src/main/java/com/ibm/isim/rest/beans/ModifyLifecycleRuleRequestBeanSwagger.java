package com.ibm.isim.rest.beans;

import io.swagger.annotations.ApiModelProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * The REST bean that describes the attributes used to modify a Lifecycle Rule.
 */
public class ModifyLifecycleRuleRequestBeanSwagger {
   @ApiModelProperty(name = "_attributes", example = "{\t\r\n" +
           "\t\t\t\"name\" : \"Suspend Unused Account LCR\"\r\n" +
           "\t\t}\r\n")
   private Map<String, Object> _attributes;

    /**
     * Returns the stored map itself; this is null after an empty or null set.
     */
    public Map<String, Object> get_attributes() {
        return _attributes;
    }

    // A null or empty map clears the attributes; otherwise a copy is kept.
    public void set_attributes(Map<String, Object> attributes) {
        if (attributes == null || attributes.isEmpty())
            _attributes = null;
        else {
            // The copy is shallow, so values stay shared with the caller's map.
            _attributes = new HashMap<String, Object>(attributes.size());
            _attributes.putAll(attributes);
        }
    }


}
