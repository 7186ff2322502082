/*
 * Checks BasicAttributeValue: typed values kept as text, byte and date conversions, lower-case
 * names, list edits with duplicates, emptiness, masked and XML text forms, equality and cloning.
 */
package com.ibm.isim.common;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class BasicAttributeValueTest {

    /**
     * A mutable ArrayList that may hold null, compared with the values by list equality, so order
     * counts.
     */
    private static List<Object> list(Object... values) {
        return new ArrayList<Object>(Arrays.asList(values));
    }

    @Test
    void numbersAndBooleansAreStoredAsTextAndReadBack() {
        BasicAttributeValue i = new BasicAttributeValue("n", 42);
        assertEquals("42", i.getSingleValue());
        assertEquals(42, i.getInt());
        assertEquals(1234567890123L, new BasicAttributeValue("n", 1234567890123L).getLong());
        assertEquals(7, new BasicAttributeValue("n", (Object) Integer.valueOf(7)).getInt());
        // Text that is not a number reads back as 0 rather than throwing.
        assertEquals(0, new BasicAttributeValue("n", "x1").getInt());
        assertEquals(0L, new BasicAttributeValue("n", "x1").getLong());
        assertTrue(new BasicAttributeValue("b", true).getBoolean());
        // Case is ignored for TRUE, while yes is false.
        assertTrue(new BasicAttributeValue("b", "TRUE").getBoolean());
        assertFalse(new BasicAttributeValue("b", "yes").getBoolean());
        i.setLong(5L);
        assertEquals(5, i.getInt());
        i.setBoolean(true);
        assertEquals("true", i.getString());
    }

    @Test
    void textBytesAndDatesConvert() {
        // é is two bytes in UTF-8; string and bytes convert both ways in that charset.
        byte[] utf8 = "é".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(utf8, new BasicAttributeValue("s", "é").getBytes());
        assertEquals("é", new BasicAttributeValue("s", utf8).getString());
        // With no value, getString gives the text null.
        assertEquals("null", new BasicAttributeValue().getString());

        Date when = new Date(Instant.parse("2004-12-31T23:59:59Z").toEpochMilli());
        BasicAttributeValue d = new BasicAttributeValue("d", when);
        // 23:59:59 is stored as 200412312359Z, so getDate returns 23:59:00.
        assertEquals("200412312359Z", d.getSingleValue());
        assertEquals(Instant.parse("2004-12-31T23:59:00Z").toEpochMilli(), d.getDate().getTime());
        // With false, the single value stays an AttributeDateValue instead of text.
        assertInstanceOf(AttributeDateValue.class, new BasicAttributeValue("d", when, false).getSingleValue());
        // A null Date leaves no values; a string too short for generalized time gives a null
        // getDate.
        assertTrue(new BasicAttributeValue("d", (Date) null).getValues().isEmpty());
        assertNull(new BasicAttributeValue("d", "2004").getDate());
    }

    @Test
    void namesAreKeptInLowerCase() {
        // Names are lower-cased both by the constructor and by setName.
        BasicAttributeValue v = new BasicAttributeValue("Mail", "a");
        assertEquals("mail", v.getName());
        v.setName("GivenName");
        assertEquals("givenname", v.getName());
    }

    @Test
    void addingSkipsDuplicatesRemovingTakesTheFirstMatch() {
        // The Object cast makes the list itself become the values.
        BasicAttributeValue v = new BasicAttributeValue("n", (Object) list("a", "b"));
        // addValue skips the duplicate a, and addValues adds only c, giving [a, b, c].
        v.addValue("a");
        v.addValues(list("b", "c"));
        assertEquals(list("a", "b", "c"), v.getValues());
        // setStringValue appends even a duplicate.
        v.setStringValue("a");
        assertEquals(list("a", "b", "c", "a"), v.getValues());
        // Only the first a goes.
        v.removeValue("a");
        assertEquals(list("b", "c", "a"), v.getValues());
        // Absent values such as z are ignored.
        v.removeValues(list("a", "c", "z"));
        assertEquals(list("b"), v.getValues());
        assertTrue(v.isValueExist("b"));
        assertFalse(v.isValueExist("a"));

        // getValues returns a copy, so adding to it leaves the attribute unchanged.
        Collection<Object> copy = v.getValues();
        copy.add("z");
        assertEquals(list("b"), v.getValues());
    }

    @Test
    void settingASingleValueReplacesOnlyTheFirst() {
        BasicAttributeValue v = new BasicAttributeValue("n", (Object) list("a", "b"));
        // Only the first value is replaced; replaceSingleValue then drops the rest.
        v.setSingleValue("x");
        assertEquals(list("x", "b"), v.getValues());
        v.replaceSingleValue("y");
        assertEquals(list("y"), v.getValues());
        v.setValues(list("p", "q"));
        assertEquals("p", v.getSingleValue());
        BasicAttributeValue empty = new BasicAttributeValue();
        // With no values, getSingleValue throws, but setSingleValue adds the value.
        assertThrows(ArrayIndexOutOfBoundsException.class, empty::getSingleValue);
        empty.setSingleValue("z");
        assertEquals(list("z"), empty.getValues());
    }

    @Test
    void emptyMeansNoValueOrOneBlankValue() {
        // Empty means no value, a null value, or one blank value; two blanks are not empty.
        assertTrue(new BasicAttributeValue().isValueEmpty());
        assertTrue(new BasicAttributeValue("n", (Object) null).isValueEmpty());
        assertTrue(new BasicAttributeValue("n", "  ").isValueEmpty());
        assertFalse(new BasicAttributeValue("n", (Object) list(" ", " ")).isValueEmpty());
        assertFalse(new BasicAttributeValue("n", "x").isValueEmpty());
    }

    @Test
    void textFormsMaskAndEscape() {
        // getValueString joins with commas and decodes bytes; toString shows the six-character
        // string as *6*, the bytes as BINARY(2) and null as null.
        BasicAttributeValue v = new BasicAttributeValue("pw", (Object) list("secret", "é".getBytes(StandardCharsets.UTF_8), null));
        assertEquals("secret,é,null", v.getValueString());
        String s = v.toString();
        assertTrue(s.contains("*6*") && s.contains("BINARY(2)") && s.contains("null"), s);
        assertFalse(s.contains("secret"), s);
        // toXML escapes the ampersand to &amp;.
        assertEquals("<Attribute name=\"n\" type=\"String\"><Scalar>a&amp;b</Scalar></Attribute>",
            new BasicAttributeValue("n", "a&b").toXML());
    }

    @Test
    void equalityComparesNameAndValuesUnmasked() {
        // The name case differs and one is an int, the other a long, yet both are equal with one
        // hash.
        BasicAttributeValue i = new BasicAttributeValue("Size", 100);
        BasicAttributeValue l = new BasicAttributeValue("size", 100L);
        assertEquals(i, l);
        assertEquals(i.hashCode(), l.hashCode());
        assertNotEquals(new BasicAttributeValue("n", "ab"), new BasicAttributeValue("n", "cd"));
        assertNotEquals(new BasicAttributeValue("n", "ab").hashCode(), new BasicAttributeValue("n", "cd").hashCode());
        // The same values in another order are not equal.
        assertNotEquals(new BasicAttributeValue("n", (Object) list("a", "b")), new BasicAttributeValue("n", (Object) list("b", "a")));
        assertNotEquals(new BasicAttributeValue("b", new byte[] {1}), new BasicAttributeValue("b", new byte[] {2}));
        assertNotEquals(i, "100");
        // A null syntax compares as plain equality; a syntax of "syntax" makes them unequal.
        assertTrue(i.equals(null, l));
        assertFalse(i.equals("syntax", l));

        // The clone is independent: adding to it makes it differ while the original keeps its one
        // value.
        BasicAttributeValue c = (BasicAttributeValue) i.clone();
        assertEquals(i, c);
        c.addValue("200");
        assertNotEquals(i, c);
    }
}
