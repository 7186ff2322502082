/*
 * Returns a new transformation object on every call, one for each identifier style.
 */
package com.ibm.isim.rest.utils.id;

public class IdentifierTransformationFactory {

	public static IIdentifierTransformation getTransformation() {
		return new Base64IdentifierTransformationImpl();
	}

	public static IGenericIdentifierTransformation getStringTransformation() {
		return new GenericIdentifierTransformationImpl<String>();
	}
	
	/**
	 * Builds the same class as the String variant; the erased type argument leaves callers only
	 * the raw interface.
	 */
	public static IGenericIdentifierTransformation getLongTransformation() {
		return new GenericIdentifierTransformationImpl<Long>();
	}	
	
	public static ICompositeIdentifierTransformation getListTransformation(){
		return new CompositeIdentifierTransformationImpl();
	}

}
