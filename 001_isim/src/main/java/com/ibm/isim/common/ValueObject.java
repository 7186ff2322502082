package com.ibm.isim.common;

import java.io.Serializable;

/**
 * Base class of the value objects that the server passes between its layers: they are
 * serializable and may be cloned.
 */
public abstract class ValueObject implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
}
