/*
 * Checks the action codes and how each constructor fills the existing, new and delete values.
 */
package com.ibm.isim.common;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BasicAttributeValueOperationTest {

    @Test
    void theActionsAreDistinct() {
        // The codes are fixed ints, 0 to 2, so callers can store or compare them.
        assertEquals(0, BasicAttributeValueOperation.ADD_VALUE);
        assertEquals(1, BasicAttributeValueOperation.REPLACE_VALUE);
        assertEquals(2, BasicAttributeValueOperation.DELETE_VALUE);
    }

    @Test
    void aSingleValueIsTheNewValueAndTheValueToDelete() {
        // With one value, it serves as both the new and the delete value, and there is no existing
        // value.
        BasicAttributeValueOperation op =
            new BasicAttributeValueOperation(BasicAttributeValueOperation.DELETE_VALUE, "old@example.com");
        assertEquals(BasicAttributeValueOperation.DELETE_VALUE, op.getAction());
        assertEquals("old@example.com", op.getDeleteValue());
        assertEquals("old@example.com", op.getnewValue());
        assertNull(op.getExistingValue());
    }

    @Test
    void aReplaceKeepsTheExistingValueApartFromTheNewOne() {
        BasicAttributeValueOperation op =
            new BasicAttributeValueOperation(BasicAttributeValueOperation.REPLACE_VALUE, "old", "new");
        assertEquals(BasicAttributeValueOperation.REPLACE_VALUE, op.getAction());
        assertEquals("old", op.getExistingValue());
        assertEquals("new", op.getnewValue());
        // The delete value follows the new value, not the existing one.
        assertEquals("new", op.getDeleteValue());
    }
}
