// Stand-in: the host's texts: messages, labels, custom labels and form labels from the properties files in texts/.
package com.ibm.isim.host;

import com.ibm.isim.config.api.IResourceBundleProperties;
import com.ibm.isim.config.api.IResourceBundleService;
import com.ibm.isim.resources.api.ILabelDetails;
import com.ibm.isim.resources.api.ILabelLoader;
import com.ibm.isim.resources.api.IMessageDetails;
import com.ibm.isim.resources.api.IMessageLoader;
import com.ibm.isim.resources.api.ResourceBundleEnum;
import com.ibm.isim.services.api.II18NService;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;

import java.io.StringReader;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * IMessageLoader, ILabelLoader, II18NService and IResourceBundleService. A message text is
 * "&lt;id&gt;&lt;I, W or E&gt; &lt;text&gt;".
 */
public class TextService implements IMessageLoader, ILabelLoader, II18NService, IResourceBundleService {

	private static final Pattern MESSAGE = Pattern.compile("([A-Z]+[0-9]+)([IWE]) (.*)", Pattern.DOTALL);

	private static String text(ResourceBundleEnum bundle, String key, Object[] inserts, Locale locale) {
		String name = bundle == ResourceBundleEnum.REST_TMS ? "messages" : bundle == ResourceBundleEnum.LABEL ? "labels" : "customlabels";
		String text = ResourceBundle.getBundle("texts." + name, locale).getString(key);
		return inserts == null || inserts.length == 0 ? text : new MessageFormat(text, locale).format(inserts);
	}

	@Override
	public IMessageDetails getMessage(ResourceBundleEnum bundle, String key) {
		return getMessage(bundle, key, null);
	}

	@Override
	public IMessageDetails getMessage(ResourceBundleEnum bundle, String key, Object[] inserts) {
		return new Message(bundle, key, inserts == null ? new Object[0] : inserts);
	}

	@Override
	public ILabelDetails getLabel(ResourceBundleEnum bundle, String key) {
		return getLabel(bundle, key, null);
	}

	@Override
	public ILabelDetails getLabel(ResourceBundleEnum bundle, String key, Object[] inserts) {
		return locale -> text(bundle, key, inserts, locale);
	}

	@Override
	public String getProfileNameLabel(String serviceProfileName, String profileName, Locale locale) {
		try {
			return text(ResourceBundleEnum.LABEL, profileName, null, locale);
		} catch (MissingResourceException e) {
			return profileName;
		}
	}

	/**
	 * The text of the XML's text nodes, with each &lt;label key="..."/&gt; element replaced by that
	 * label.
	 */
	@Override
	public String getXTTLParsedText(String xmlText, Locale locale) throws ApplicationFailureException {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xmlText)))
					.getDocumentElement();
			StringBuilder text = new StringBuilder();
			append(root, text, locale);
			return text.toString();
		} catch (Exception e) {
			throw new ApplicationFailureException("Not a translatable text: " + xmlText, e);
		}
	}

	private void append(Node node, StringBuilder text, Locale locale) {
		if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
			text.append(node.getNodeValue());
		} else if (node.getNodeType() == Node.ELEMENT_NODE && "label".equals(node.getNodeName())) {
			text.append(getProfileNameLabel(null, ((Element) node).getAttribute("key"), locale));
		} else {
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
				append(child, text, locale);
			}
		}
	}

	@Override
	public IResourceBundleProperties getResourceBundleProperties(List<Locale> locales) {
		ResourceBundle bundle = ResourceBundle.getBundle("texts.formlabels", locales.isEmpty() ? Locale.getDefault() : locales.get(0));
		HashMap<String, String> labels = new HashMap<>();
		for (String key : bundle.keySet()) {
			labels.put(key, bundle.getString(key));
		}
		return new IResourceBundleProperties() {
			@Override
			public void add(Map<String, String> properties) {
				labels.putAll(properties);
			}

			@Override
			public HashMap<String, String> getProperties() {
				return labels;
			}
		};
	}

	/**
	 * A message; an unknown key has no id or severity, and its text is the key.
	 */
	private static final class Message implements IMessageDetails {

		private final ResourceBundleEnum bundle;
		private final String key;
		private final Object[] inserts;
		private final String id;
		private final String severity;

		Message(ResourceBundleEnum bundle, String key, Object[] inserts) {
			this.bundle = bundle;
			this.key = key;
			this.inserts = inserts;
			Matcher parts = null;
			try {
				parts = MESSAGE.matcher(text(bundle, key, null, Locale.getDefault()));
			} catch (MissingResourceException | NullPointerException e) {
				// an unknown key
			}
			boolean known = parts != null && parts.matches();
			this.id = known ? parts.group(1) : null;
			this.severity = known ? parts.group(2) : null;
		}

		@Override
		public String getKey() {
			return key;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public Severity getSeverity() {
			return severity == null ? null : severity.equals("E") ? Severity.ERROR : severity.equals("W") ? Severity.WARNING : Severity.INFO;
		}

		@Override
		public Level getLevel() {
			Severity severity = getSeverity();
			return severity == Severity.ERROR ? Level.SEVERE : severity == Severity.WARNING ? Level.WARNING : Level.INFO;
		}

		@Override
		public String getText() {
			return getText(Locale.getDefault());
		}

		@Override
		public String getText(Locale locale) {
			Locale where = locale == null ? Locale.getDefault() : locale;
			try {
				String text = text(bundle, key, null, where);
				Matcher parts = MESSAGE.matcher(text);
				text = parts.matches() ? parts.group(3) : text;
				return inserts.length == 0 ? text : new MessageFormat(text, where).format(inserts);
			} catch (MissingResourceException | NullPointerException e) {
				return key;
			}
		}

		@Override
		public Object[] getInserts() {
			return inserts;
		}
	}
}
