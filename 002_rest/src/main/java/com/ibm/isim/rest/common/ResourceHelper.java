/*
 * Resolves localized text for the REST layer. Message and label lookups pass straight through to
 * shared loader services, each tied to a fixed resource bundle. getProfileNameLabel chooses how to
 * localize an access catalog profile name by entity type: the i18n service for services and
 * groups, the custom label bundle for roles, and the name as-is otherwise. Group names are first
 * mapped to a service profile name by prefix.
 */
package com.ibm.isim.rest.common;

import com.ibm.isim.resources.api.ILabelDetails;
import com.ibm.isim.resources.api.ILabelLoader;
import com.ibm.isim.resources.api.IMessageDetails;
import com.ibm.isim.resources.api.IMessageLoader;
import com.ibm.isim.resources.api.ResourceBundleEnum;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.II18NService;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.model.IAccessCatalogItem;

import java.util.Locale;

public class ResourceHelper {
    
    /**
     * Resolved once, when the class is initialized, and shared by every static method below.
     */
    private static IMessageLoader messageHelper = ServiceLoader.load(IMessageLoader.class);
    private static ILabelLoader labelHelper = ServiceLoader.load(ILabelLoader.class);
    private static II18NService iI18Service = ServiceLoader.load(II18NService.class);
    
    public ResourceHelper() {
        
    }

    /**
     * Message lookups always target the REST_TMS bundle; the array overload hands its parameters
     * to the loader along with the key.
     */
    public static IMessageDetails getMessageDetails(String messageKey) {
        return messageHelper.getMessage(ResourceBundleEnum.REST_TMS, messageKey);
    }

    public static IMessageDetails getMessageDetails(String messageKey, Object[] messageParams) {
        return messageHelper.getMessage(ResourceBundleEnum.REST_TMS, messageKey, messageParams);
    }
    
    /**
     * Custom labels come from the CUSTOM_LABEL bundle, while getLabelDetails uses the standard
     * LABEL bundle.
     */
    public static ILabelDetails getCustomLabelDetails(String labelKey){
    	return labelHelper.getLabel(ResourceBundleEnum.CUSTOM_LABEL, labelKey);
    }
 
    public static ILabelDetails getCustomLabelDetails(String labelKey, Object[] labelParams){
    	return labelHelper.getLabel(ResourceBundleEnum.CUSTOM_LABEL, labelKey, labelParams);
    }

    public static ILabelDetails getLabelDetails(String labelKey){
    	return labelHelper.getLabel(ResourceBundleEnum.LABEL, labelKey);
    }
 
    public static ILabelDetails getLabelDetails(String labelKey, Object[] labelParams){
    	return labelHelper.getLabel(ResourceBundleEnum.LABEL, labelKey, labelParams);
    }
 
	/**
	 * Get a localized profile name label.
	 * @param entityTypeIndex ordinal of the access catalog entity type
	 * @param profileName the profile name to localize
	 * @param locale the target locale
	 * @return the localized label, or null if none was found
	 * @throws ConnectionException
	 */
    public static String getProfileNameLabel(int entityTypeIndex, String profileName, Locale locale) throws ConnectionException {
        String localizedLabel = null;
        // The index is read as an ordinal, so it depends on the enum's declaration order; a
        // negative or too-large index throws ArrayIndexOutOfBoundsException before any lookup.
        IAccessCatalogItem.EntityType entityType =  IAccessCatalogItem.EntityType.values()[entityTypeIndex];
        
        if(entityType == IAccessCatalogItem.EntityType.SERVICE) {
            try {
                // A service profile name serves as both the service profile and the label key.
                localizedLabel = iI18Service.getProfileNameLabel(profileName, profileName, locale);
            } catch (ApplicationFailureException e1) {
                e1.printStackTrace();
                throw new RestException(e1);
            }
        } else if(entityType == IAccessCatalogItem.EntityType.GROUP) {
            // Groups share their label with a service profile, so only the first argument changes:
            // for "PosLnxGroup" it becomes "PosixLinuxProfile" while the key stays "PosLnxGroup".
            String serviceProfileName = getServiceProfileName(profileName);
            
            try {
                localizedLabel = iI18Service.getProfileNameLabel(serviceProfileName, profileName, locale);
            } catch (ApplicationFailureException e1) {
                e1.printStackTrace();
                throw new RestException(e1);
            }
        } else if(entityType == IAccessCatalogItem.EntityType.ROLE) {
        	// Roles use the custom label bundle; if no details come back, the result stays null.
        	ILabelDetails labelDetails = getCustomLabelDetails(profileName);
        	if(labelDetails != null) {
        		localizedLabel = labelDetails.getText(locale);
        	}
        } else {
        	// Any other entity type returns the profile name unchanged.
        	localizedLabel = profileName;
        }
        
        return localizedLabel;
    }
    
	/**
	 * Derives the service profile name from a group profile name.
	 * This is needed because the group profiles share the profile label with the service profiles.
	 * @param profileName the group profile name
	 * @return the matching service profile name, or null if the prefix is unknown
	 */
    private static String getServiceProfileName(String profileName) {
        // Prefixes are tested in order and the first match wins; an unmatched name yields null,
        // which the group branch still passes to the i18n service.
        if(profileName.startsWith("PosLnx")) {
            return "PosixLinuxProfile";
        }
        
        if(profileName.startsWith("PosAix")) {
            return "PosixAixProfile";
        }
        
        if(profileName.startsWith("PosSol")) {
            return "PosixSolarisProfile";
        }
        
        if(profileName.startsWith("PosHpux")) {
            return "PosixHpuxProfile";
        }
        
        if(profileName.startsWith("WinLocal")) {
            return "WinLocalProfile";
        }
        
        return null;
    }
}
