package com.obmenix.isxc.widgetutils.propertytesters;

import com.obmenix.isxc.login.ServerConnectionData;

import java.util.Collection;

import org.eclipse.core.expressions.PropertyTester;

public class IsAdministratorPropertyTester extends PropertyTester {

	/**
	 * The Property String representing this one's functionality.
	 */
	private static final String IS_ADMINISTRATOR_PROPERTY = "isAdministrator";

	/**
	 * Default constructor.
	 */
	public IsAdministratorPropertyTester() {
	}

	/**
	 * The implementation of the Property Tester to determine if the current
	 * selection's administrator's property.
	 * 
	 * @param receiver
	 *            The receiver of the property test
	 * @param property
	 *            The property to test
	 * @param args
	 *            The Selections to check against
	 * @param expectedValue
	 *            The value expected from the property test.
	 */
	@Override
	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) {
		boolean result = false;

		if ((receiver instanceof Collection<?>)
				&& IS_ADMINISTRATOR_PROPERTY.equals(property)) {
			result = isAdmin();
		}
		return result;
	}

	/**
	 * Simple implementation to determine if the logged in user is an
	 * administrator.
	 * 
	 * @return True if user is administrator. False otherwise.
	 */
	public static boolean isAdmin() {

		return ServerConnectionData.getInstance().isAdministrator();

	}
}
