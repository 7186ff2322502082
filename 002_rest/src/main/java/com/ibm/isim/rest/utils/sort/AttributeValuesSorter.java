package com.ibm.isim.rest.utils.sort;

import com.ibm.isim.services.api.model.IAttributeValue;
import com.ibm.isim.services.api.model.IAttributeValues;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Sorts attribute values. Collator API used to sort values by locale.
 * 
 */
public class AttributeValuesSorter {
	private Collator collator;
	
	/**
	 * Constructor.
	 * @param locale locale
	 */
	public AttributeValuesSorter (Locale locale) {
		collator = null;
		if (locale == null) {
			// A null locale falls back to the JVM default.
			locale = Locale.getDefault();
		}
		collator = Collator.getInstance(locale);
		// PRIMARY strength ignores case and accents, so "apple" and "Apple" compare equal; the
		// stable sort keeps their input order.
		collator.setStrength(Collator.PRIMARY);
	}

	/**
	 * Sort the values within the collection.
	 * @param values multi-valued object
	 */
	public void sort (IAttributeValues values) {
		Iterator<IAttributeValue> itr = values.iterator();
		while (itr.hasNext()) {
			IAttributeValue value = itr.next();
			// Each attribute is sorted on its own; the order of the attributes is unchanged.
			sort(value);
		}
	}
	
	/**
	 * Sort the values within the attribute.
	 * @param value single-valued attribute
	 */
	public void sort (IAttributeValue value) {
		Collection<String> items = value.getValues();
		value.setValue(this.sort(items));
	}
	
	/***
	 * Return sorted items as a list
	 * @param items items to be sorted
	 * @return sorted list
	 */
	public List sort (Collection items) {
		// Sorting a copy leaves the passed collection untouched; callers get a new list.
		ArrayList<String> list = new ArrayList<String>(items);
		Collections.sort(list, collator);
		return list;
	}
}
