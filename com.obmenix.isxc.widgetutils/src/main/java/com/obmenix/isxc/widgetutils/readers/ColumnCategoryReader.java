package com.obmenix.isxc.widgetutils.readers;

import com.obmenix.isxc.widgetutils.views.columns.IColumnCategory;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * The Extension Registry Reader for the "Column Category Provider".
 * 
 */
public class ColumnCategoryReader {

	/**
	 * The Extension Point ID, so that Extension Point Plugins can Register to
	 * this point.
	 */
	public static final String EXTENSION_POINT_ID = "columnCategory";

	/**
	 * The Element name for the "Category" Registration.
	 */
	public static final String CATEGORY_PROVIDER_ELEMENT = "category";

	/**
	 * The Class name Attribute of the Extension Point.
	 */
	public static final String CLASSNAME_ATTRIBUTE = "class";

	/**
	 * Protected constructor for those who reuse this class (which should be
	 * harmless).
	 */
	protected ColumnCategoryReader() {
	}

	/**
	 * For now, the only method available, this method polls the Extension
	 * Registry and returns a Collection of the Contributed Column Category
	 * Objects, sorted by their sort order.
	 * 
	 * 
	 * @return A Collection of Column Category Objects.
	 */
	public static Collection<IColumnCategory> getContributedColumnCategories() {
		Collection<IColumnCategory> list = new ArrayList<>();
		// The column category extension point must be declared in the
		// "com.obmenix.isxc.widgetutils" namespace; getExtensionPoint returns null otherwise.
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
				.getExtensionPoint("com.obmenix.isxc.widgetutils",
						EXTENSION_POINT_ID);
		IExtension[] extensions = extensionPoint.getExtensions();

		// For each extension ...
		for (IExtension extension : extensions) {
			IConfigurationElement[] configElements = extension
					.getConfigurationElements();

			// For each configuration element
			for (IConfigurationElement configElement : configElements) {
				// If this is a column category ...
				if (configElement.getName().equals(
						CATEGORY_PROVIDER_ELEMENT)) {
					String columnClassName = configElement.getAttribute(CLASSNAME_ATTRIBUTE);
					
					if (columnClassName != null) {
						// The class is loaded through the contributing bundle so that classes
						// visible only to that plug-in resolve.
						Bundle bundle = Platform.getBundle(configElement
								.getContributor().getName());
						try {
							@SuppressWarnings("unchecked")
							Class<IColumnCategory> thisClass = (Class<IColumnCategory>) bundle
									.loadClass(columnClassName);
							if (thisClass != null) {
								try {
									// Each category needs an accessible no-argument constructor.
									// Classes that fail to load or construct are dropped without
									// notice.
									IColumnCategory category = thisClass
											.getDeclaredConstructor()
											.newInstance();
									list.add(category);
								} catch (InstantiationException
										| IllegalAccessException
										| InvocationTargetException
										| NoSuchMethodException e) {
									// Categories that cannot be instantiated are skipped.
								}
							}
						} catch (ClassNotFoundException e) {
							// Categories whose class cannot be loaded are skipped.
						}
					}
				}
			}
		}

		// Sort the list ...
		Collections.sort((List) list, new Comparator<IColumnCategory>() {

			@Override
			public int compare(IColumnCategory h1, IColumnCategory h2) {
				// Ascending by sort order. Collections.sort is stable, so equal orders keep
				// registry order.
				return Integer.valueOf(h1.getSortOrder())
						.compareTo(Integer.valueOf(h2.getSortOrder()));
			}

		});

		// Empty when nothing is contributed.
		return list;
	}

}
