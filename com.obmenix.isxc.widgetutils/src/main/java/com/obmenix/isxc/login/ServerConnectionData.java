package com.obmenix.isxc.login;

/**
 * Holds the connection data of the logged-in user. The login fills it.
 */
public final class ServerConnectionData {

	private static final ServerConnectionData INSTANCE = new ServerConnectionData();

	private boolean administrator;

	private ServerConnectionData() {
	}

	public static ServerConnectionData getInstance() {
		return INSTANCE;
	}

	/**
	 * @return true if the logged-in user is an administrator
	 */
	public boolean isAdministrator() {
		return administrator;
	}

	public void setAdministrator(boolean administrator) {
		this.administrator = administrator;
	}
}
