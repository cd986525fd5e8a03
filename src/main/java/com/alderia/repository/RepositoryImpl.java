package com.alderia.repository;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is the RepositoryImpl. Once a session is
 * established, all requests between the applet and the
 * the repository will be processed here.
 * <BR>All critical methods in this class are synchronized,
 * which means only one client's requests at a time can be
 * processed successfully; if another client is connecting
 * to the repository, it will be locked until the current request
 * is processed.
 */
public class RepositoryImpl extends UnicastRemoteObject implements Repository {
	static Repository rep = null;

	/**
	 * The constructor using the normal RMI communication.
	 */
	public RepositoryImpl() throws RemoteException {
		super();
		RepositoryLog.log("RepositoryImpl uses normal RMI.");
	}

	/**
	 * The constructor using the SSL socket in RMI communication.
	 */
	public RepositoryImpl(boolean useSSL) throws RemoteException {
		super(0, new SSLRMIClientSocketFactory(), new SSLRMIServerSocketFactory());
		RepositoryLog.log("RepositoryImpl uses SSL socket in RMI communication.");
	}

	/**
	 * The main function for Repository server
	 */
	static public void main(String[] args) {

		if (System.getSecurityManager() == null) {
		}
		CIMOMDB.prepareDB();
		UserDB.prepareDB();
		UserGroupDB.prepareDB();

		try {
			InetAddress thisComputer = InetAddress.getLocalHost();
			String repositoryHostName = thisComputer.getHostName();
			String registryName = "//" + repositoryHostName + "/" + RepositoryConfigure.REGISTRYNAME;
			if (RepositoryConfigure.USESSL) {
				rep = new RepositoryImpl(true);
			} else {
				rep = new RepositoryImpl();
			}
			Naming.rebind(registryName, rep);
			RepositoryLog.log("RepositoryImpl bound, registryName=" + registryName);
			// Update DB every interval. Every interval, update thread
			// will query CIMOM whether they are connected.
			UpdateDBThread thread = new UpdateDBThread();
			thread.start();
			RepositoryLog.log("UpdateDBThread is started.");
		} catch (Exception e) {
			RepositoryLog.log("RepositoryImpl exception: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public synchronized String getCIMOMs(String repositoryUserName, String repositoryPassword) throws RemoteException {
		if (repositoryUserName.equals(RepositoryConfigure.REPOSITORYUSERNAME)
			&& repositoryPassword.equals(RepositoryConfigure.REPOSITORYPASSWORD)) {
			return CIMOMDB.getCIMOMs();
		} else {
			return null;
		}
	}

	public synchronized Vector getCIMOMsVector(String repositoryUserName, String repositoryPassword) throws RemoteException {
		if (repositoryUserName.equals(RepositoryConfigure.REPOSITORYUSERNAME)
			&& repositoryPassword.equals(RepositoryConfigure.REPOSITORYPASSWORD)) {
			return CIMOMDB.getCIMOMsVector();
		} else {
			return null;
		}
	}

	public synchronized CIMOMItem getCIMOM(String repositoryUserName, String repositoryPassword, String hostName) throws RemoteException {
		if (repositoryUserName.equals(RepositoryConfigure.REPOSITORYUSERNAME)
			&& repositoryPassword.equals(RepositoryConfigure.REPOSITORYPASSWORD)) {
			try {
				return CIMOMDB.getCIMOM(hostName);
			} catch (UnknownHostException ue) {
				return null;
			}
		} else {
			return null;
		}
	}

	public synchronized boolean addCIMOM(String repositoryUserName,
		String repositoryPassword,
		String hostName,
		String cimomUserName,
		String cimomPassword,
		int portNumber,
		String nameSpace, Vector productTypes) throws RemoteException {
		if (repositoryUserName.equals(RepositoryConfigure.REPOSITORYUSERNAME)
			&& repositoryPassword.equals(RepositoryConfigure.REPOSITORYPASSWORD)) {
			return CIMOMDB.addCIMOM(hostName, cimomUserName, cimomPassword, portNumber, nameSpace, productTypes);
		} else {
			return false;
		}
	}

	public synchronized boolean deleteCIMOM(String repositoryUserName, String repositoryPassword, String hostName) throws RemoteException {
		if (repositoryUserName.equals(RepositoryConfigure.REPOSITORYUSERNAME)
			&& repositoryPassword.equals(RepositoryConfigure.REPOSITORYPASSWORD)) {
			return CIMOMDB.deleteCIMOM(hostName);
		} else {
			return false;
		}
	}

	public synchronized Vector getCIMOMNames() throws RemoteException {
		return CIMOMDB.getCIMOMNames();
	}

	// check whether userName can have the right to operate specific
	// CIMOM on the given host, and at the same time userPassword
	// is valid.
	public synchronized boolean verifyPasswordRight(String userName,
		String userPassword,
		String hostName,
		Integer rightType) throws RemoteException {
		return UserDB.verifyRight(userName, userPassword, hostName, rightType);
	}

	public synchronized boolean verifyPassword(String userName, String userPassword) throws RemoteException {
		return UserDB.verifyPassword(userName, userPassword);
	}

	public synchronized boolean verifyRight(String userName, String hostName, Integer rightType) throws RemoteException {
		return UserDB.verifyRight(userName, hostName, rightType);
	}

	public synchronized boolean isAdmin(String userName) throws RemoteException {
		return UserDB.hasAccountManageRight(userName);
	}

	// Following methods should be called when a userName has been verified.
	public synchronized boolean deleteUser(String adminUserName, String adminPassword, String userName) throws RemoteException {
		return UserDB.deleteUser(adminUserName, adminPassword, userName);
	}

	public synchronized boolean deleteUsers(String adminUserName,
		String adminPassword, Vector users) throws RemoteException {
		return UserDB.deleteUsers(adminUserName, adminPassword, users);
	}

	public synchronized boolean modifyUserPassword(String userName,
		String oldPassword,
		String newPassword) throws RemoteException {
		return UserDB.modifyUserPassword(userName, oldPassword, newPassword);
	}

	public synchronized boolean modifyUser(String userName,
		String oldPassword,
		String newPassword,
		Vector events,
		String Email) throws RemoteException {
		return UserDB.modifyUser(userName, oldPassword, newPassword, events, Email);
	}

	public synchronized boolean modifyUserNotification(String userName,
		String password,
		Vector events,
		String Email) throws RemoteException {
		return UserDB.modifyUserNotification(userName, password, events, Email);
	}

	public synchronized Hashtable getUserRights(String userName) throws RemoteException {
		return UserDB.getUserRights(userName);
	}

	public synchronized Vector getUserRights(String userName, String hostName) throws RemoteException {
		// We need validate hostName here, since there is a lot
		// of sanpshot etc in the applet.
		if (hostName == null) {
			return null;
		}
		return UserDB.getUserRights(userName, hostName);
	}

	public synchronized String getUserGroup(String userName) throws RemoteException {
		return UserDB.getUserGroup(userName);
	}

	public synchronized Vector getUserNames() throws RemoteException {
		return UserDB.getUserNames();
	}

	/**
	 * Get the UserItem structure which stores userName, group, and events.
	 * The admin should have the account manage right.
	 * @param adminUserName the admin's name
	 * @param adminPassword the admin's password
	 * @param userName the user account we are querying
	 * @return a UserItem structure if succeeds, null otherwise.
	 */
	public synchronized UserItem getUser(String adminUserName,
		String adminPassword,
		String userName) throws RemoteException {
		return UserDB.getUser(adminUserName, adminPassword, userName);
	}

	/**
	 * Get the UserItem structure which stores userName, group, and events.
	 * The caller requests privilige on just his/her own account.
	 * @param userName the caller's name
	 * @param userPassword the caller's password
	 * @return a UserItem structure if succeeds, null otherwise.
	 */
	public synchronized UserItem getUser(String userName,
		String userPassword) throws RemoteException {
		return UserDB.getUser(userName, userPassword);
	}

	// Administration function to create a new user
	// when a new user is created, a special and hidden
	// user group is created at the same time. if create
	// failed, all the residual contents will be removed
	// from the user and group databases.
	public synchronized boolean createUser(String adminUserName,
		String adminPassword,
		String userName,
		String userPassword,
		Hashtable rights,
		Vector events,
		String Email) throws RemoteException {
		// 1. verify the adminUserName and Password, they should have
		// the AccountManagement right to create the user.
		if (!UserDB.hasAccountManageRight(adminUserName, adminPassword)) {
			return false;
		}

		// 2. create another specical group for the user.
		String hiddenGroupName = "#$%" + userName;
		if ((!UserDB.hasUser(userName))
			&& (UserGroupDB.hasGroup(hiddenGroupName))) {
			// 2.1 this may be possible, the admin maunally created an
			// user group starting with "#$%"
			// delete the old group
			UserGroupDB.deleteGroup(hiddenGroupName);
		}
		// 2.2 create the new group
		if (!UserGroupDB.createGroup(hiddenGroupName, rights)) {
			return false;
		}

		// 3. create the user if the new group has been created successfully
		if (!UserDB.createUser(userName, userPassword, hiddenGroupName, events, Email)) {
			UserGroupDB.deleteGroup(hiddenGroupName);
			return false;
		}
		return true;
	}

	// Administration function to create a new user
	// when a new user is created, a special and hidden
	// user group is created at the same time. if create
	// failed, all the residual contents will be removed
	// from the user and group databases.
	public synchronized boolean createUser(String adminUserName,
		String adminPassword,
		String userName,
		String userPassword,
		Hashtable rights) throws RemoteException {
		// 1. verify the adminUserName and Password, they should have
		// the AccountManagement right to create the user.
		if (!UserDB.hasAccountManageRight(adminUserName, adminPassword)) {
			return false;
		}

		// 2. create another specical group for the user.
		String hiddenGroupName = "#$%" + userName;
		if ((!UserDB.hasUser(userName))
			&& (UserGroupDB.hasGroup(hiddenGroupName))) {
			// 2.1 this may be possible, the admin maunally created an
			// user group starting with "#$%"
			// delete the old group
			UserGroupDB.deleteGroup(hiddenGroupName);
		}
		// 2.2 create the new group
		if (!UserGroupDB.createGroup(hiddenGroupName, rights)) {
			return false;
		}

		// 3. create the user if the new group has been created successfully
		if (!UserDB.createUser(userName, userPassword, hiddenGroupName)) {
			UserGroupDB.deleteGroup(hiddenGroupName);
			return false;
		}
		return true;
	}

	public synchronized boolean modifyUser(String adminUserName,
		String adminPassword,
		String userName,
		Hashtable rights, Vector events, String Email) throws RemoteException {
		// 1. only an admin with the AccountManagement right may modify the user.
		if (!UserDB.hasAccountManageRight(adminUserName, adminPassword)) {
			return false;
		}

		String hiddenGroupName = "#$%" + userName;
		Hashtable originalRights = UserGroupDB.getGroupRights(hiddenGroupName);
		// 2. modify the rights of the hidden group
		if (!UserGroupDB.modifyGroupRights(hiddenGroupName, rights)) {
			return false;
		}

		// 3. modify the users' events or E-mail address
		// if it fails, we should roll back the modified group rights.
		if (!UserDB.modifyUser(userName, hiddenGroupName, events, Email)) {
			UserGroupDB.modifyGroupRights(hiddenGroupName, originalRights);
			return false;
		}
		return true;
	}

	public synchronized Hashtable listUserPrivilegeForCimom(String hostName) throws RemoteException {
		// 1. get the hostName from CIMOMDB.
		try {
			hostName = CIMOMDB.getHostNameInDB(hostName);
		} catch (UnknownHostException ee) {
			return null;
		}

		if (hostName == null) {
			return null;
		}
		// 2. In order to get the userPrivilege, we will get
		// a user list first.
		Vector allUsers = getUserNames();
		if (allUsers == null) {
			return null;
		}
		Hashtable result = new Hashtable();

		for (int i = 0; i < allUsers.size(); i++) {
			String userName = (String) allUsers.get(i);
			// 2.1 get the groupName
			String groupName = UserDB.getUserGroup(userName);
			// 2.2 get the privileges for cimom
			Vector privilege = UserGroupDB.getGroupRights(groupName, hostName);
			// 2.3 privilege is a Vector of IntegerS
			if (privilege == null) {
				privilege = new Vector();
			}
			if (userName != null) {
				result.put(userName, privilege);
			}
		}

		return result;
	}

	public synchronized boolean modifyUserPrivilegeForCimom(String adminName,
		String password,
		String hostName,
		Hashtable userPrivilege) throws RemoteException {
		// 1. make sure the admin is the admin. only the
		//    admin can modify the userPrivilege.
		if (!UserDB.hasAccountManageRight(adminName, password)) {
			return false;
		}

		// 2. validate the host name.
		try {
			hostName = CIMOMDB.getHostNameInDB(hostName);
		} catch (UnknownHostException e) {
			return false;
		}
		if (hostName == null) {
			return false;
		}

		// 3. Modify the userItem in userPrivilege.
		Enumeration users = userPrivilege.keys();
		if (users != null) {
			while (users.hasMoreElements()) {
				String userName = (String) users.nextElement();
				if (userName.equals(RepositoryConfigure.DEFAULTUSERNAME)) {
					continue;
				}
				// 3.1 get the new privilege and the hiddenGroupName.
				Vector privilege = (Vector) userPrivilege.get(userName);
				String groupName = UserDB.getUserGroup(userName);
				// 3.2 modify the privilege only when it is a the hidden group.
				if (UserGroupDB.isHiddenGroup(userName, groupName)) {
					if (!UserGroupDB.modifyGroupRightsForCimom(groupName, hostName, privilege)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public synchronized Vector getNotifyEmails(String hostName, Integer eventType) throws RemoteException {
		return UserDB.getNotifyEmails(hostName, eventType);
	}

	protected void finalize() throws Throwable {

		RepositoryLog.log("RepositoryImpl:finalize.");
	}

}
