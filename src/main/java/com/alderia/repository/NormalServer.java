/*
 * Serves repository requests by checking the caller where needed and then forwarding the call to
 * CIMOMDB, UserDB or UserGroupDB, which hold the data. Loading the class prepares those three
 * stores and starts an UpdateDBThread before any instance exists. The CIMOM calls that take
 * credentials compare them with the fixed repository account in RepositoryConfigure, while the
 * user calls leave checking to UserDB. Every request method is synchronized on the instance, so
 * calls through one NormalServer run one at a time. Each user's rights live in a hidden group of
 * their own, named "#$%" plus the user name, and the create, modify and per-CIMOM privilege
 * methods keep that group in step with the UserDB record.
 */
package com.alderia.repository;

import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>
 * Title: Repository
 * </p>
 *
 *
 */

public class NormalServer
{
    /**
     * Runs once, when the class is loaded. The three stores are prepared before the update thread
     * is started, so the thread starts only after their preparation calls have returned.
     */
    static
    {
        CIMOMDB.prepareDB();
        UserDB.prepareDB();
        UserGroupDB.prepareDB();

        UpdateDBThread thread = new UpdateDBThread();
        thread.start();
        RepositoryLog.log("NormalServer is started.");
    }

    public NormalServer()
    {
        super();
    }

    public static void main(String[] args)
    {

    }

    public synchronized String getCIMOMs(String repositoryUserName, String
                                         repositoryPassword) throws
        RemoteException
    {
        // Both the name and the password must equal the configured repository account. A null
        // repositoryUserName throws NullPointerException, because equals is called on it. A failed
        // check returns null instead of throwing.
        if (repositoryUserName.equals(RepositoryConfigure.
                                      REPOSITORYUSERNAME) &&
            repositoryPassword.equals(RepositoryConfigure.
                                      REPOSITORYPASSWORD))
        {
            return CIMOMDB.getCIMOMs();
        }

        return null;
    }

    public synchronized Vector getCIMOMsVector(String repositoryUserName,
                                                     String repositoryPassword) throws
        RemoteException
    {
        if (repositoryUserName.equals(RepositoryConfigure.
                                      REPOSITORYUSERNAME) &&
            repositoryPassword.equals(RepositoryConfigure.
                                      REPOSITORYPASSWORD))
        {
            return CIMOMDB.getCIMOMsVector();
        }

        return null;
    }

    public synchronized Repository.CIMOMItem getCIMOM(String repositoryUserName, String
                                           repositoryPassword, String
                                           hostName) throws
        RemoteException
    {
        if (repositoryUserName.equals(RepositoryConfigure.
                                      REPOSITORYUSERNAME) &&
            repositoryPassword.equals(RepositoryConfigure.
                                      REPOSITORYPASSWORD))
        {
            // An UnknownHostException raised while CIMOMDB resolves hostName becomes null, which
            // is the same result a failed login gives.
            try {
                return CIMOMDB.getCIMOM(hostName);
            }
            catch (java.net.UnknownHostException ee)
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    public synchronized boolean addCIMOM(String repositoryUserName, String
                                         repositoryPassword, String hostName,
                                         String cimomUserName, String cimomPassword,
                                         int portNumber, String nameSpace,
                                         Vector productTypes) throws
        RemoteException
    {
        // Returns false for bad repository credentials and also for any failure that
        // CIMOMDB.addCIMOM reports, so the caller cannot tell the two apart.
        if (repositoryUserName.equals(RepositoryConfigure.
                                      REPOSITORYUSERNAME) &&
            repositoryPassword.equals(RepositoryConfigure.
                                      REPOSITORYPASSWORD))
        {
            return CIMOMDB.addCIMOM(hostName, cimomUserName,
                                    cimomPassword, portNumber,
                                    nameSpace, productTypes);
        }
        else
        {
            return false;
        }
    }

    /**
     * Uses the same credential gate as addCIMOM. On success, the result is whatever
     * CIMOMDB.deleteCIMOM reports for hostName.
     */
    public synchronized boolean deleteCIMOM(String repositoryUserName, String repositoryPassword, String hostName) throws RemoteException
    {
        if (repositoryUserName.equals(RepositoryConfigure.
                                      REPOSITORYUSERNAME) &&
            repositoryPassword.equals(RepositoryConfigure.
                                      REPOSITORYPASSWORD))
        {
            return CIMOMDB.deleteCIMOM(hostName);
        }
        else
        {
            return false;
        }
    }

    /**
     * Unlike the other CIMOM calls, this one takes no repository credentials and returns CIMOMDB's
     * list as it is.
     */
    public synchronized Vector getCIMOMNames() throws RemoteException
    {
        return CIMOMDB.getCIMOMNames();
    }

    /**
     * Forwards to the four-argument UserDB.verifyRight, which checks the password and the right
     * together. verifyRight below uses the three-argument form, which takes no password.
     */
    public synchronized boolean verifyPasswordRight(String userName, String password, String hostName, Integer rightType) throws RemoteException
    {
        return UserDB.verifyRight(userName, password, hostName, rightType);
    }

    public synchronized boolean verifyPassword(String userName, String password) throws RemoteException
    {
        return UserDB.verifyPassword(userName, password);
    }

    public synchronized boolean verifyRight(String userName, String hostName, Integer rightType) throws RemoteException
    {
        return UserDB.verifyRight(userName, hostName, rightType);
    }

    /**
     * Admin status here means that UserDB reports the account-manage right for the name. Only the
     * user name is passed; no password is involved.
     */
    public synchronized boolean isAdmin(String userName) throws RemoteException
    {
        return UserDB.hasAccountManageRight(userName);
    }

    public synchronized boolean deleteUser(String adminUserName, String adminPassword, String userName) throws RemoteException
    {
        return UserDB.deleteUser(adminUserName, adminPassword, userName);
    }

    public synchronized boolean deleteUsers(String adminUserName, String adminPassword, Vector users)  throws RemoteException
    {
        return UserDB.deleteUsers(adminUserName, adminPassword, users);
    }

    public synchronized boolean modifyUserPassword(String userName, String oldPassword, String newPassword) throws RemoteException
    {
        return UserDB.modifyUserPassword(userName, oldPassword, newPassword);
    }

    public synchronized boolean modifyUser(String userName, String password, String newPassword, Vector eventTypes, String emailAddress) throws RemoteException
    {
        return UserDB.modifyUser(userName, password, newPassword, eventTypes, emailAddress);
    }

    public synchronized boolean modifyUserNotification( String userName, String password, Vector eventTypes, String emailAddress) throws RemoteException
    {
        return UserDB.modifyUserNotification(userName, password, eventTypes, emailAddress);
    }

    public synchronized Hashtable getUserRights(String userName) throws RemoteException
    {
        return UserDB.getUserRights(userName);
    }

    public synchronized Vector getUserRights(String userName, String hostName) throws RemoteException
    {
        // A null host short-circuits to null before UserDB is asked.
        if (hostName == null)
        {
            return null;
        }

        return UserDB.getUserRights(userName, hostName);
    }

    public synchronized String getUserGroup(String userName) throws RemoteException
    {
        return UserDB.getUserGroup(userName);
    }

    public synchronized Vector getUserNames() throws RemoteException
    {
        return UserDB.getUserNames();
    }

    public synchronized Repository.UserItem getUser(String adminUserName, String adminPassword, String userName) throws RemoteException
    {
        return UserDB.getUser(adminUserName, adminPassword, userName);
    }

    public synchronized Repository.UserItem getUser(String userName, String userPassword)  throws RemoteException
    {
        return UserDB.getUser(userName, userPassword);
    }

    /**
     * Creates the hidden group first and the user second, and removes the group if the second step
     * fails. For the user name "bob" the group is "#$%bob". Because the name is concatenated
     * through "" + userName, a null name gives the group "#$%null" instead of throwing.
     */
    public synchronized boolean createUser(String adminUserName, String adminPassword, String userName, String password, Hashtable rights,
        Vector eventTypes, String emailAddress) throws RemoteException
    {
        if (!UserDB.hasAccountManageRight(adminUserName, adminPassword))
        {
            return false;
        }

        String hiddenGroupName = "#$%".concat("" + userName);
        // A leftover hidden group whose user no longer exists is deleted, so createGroup starts
        // from nothing. If the user does exist, the group is kept and the outcome is left to
        // createGroup.
        if ((!UserDB.hasUser(userName)) && (UserGroupDB.hasGroup(hiddenGroupName)))
        {
            UserGroupDB.deleteGroup(hiddenGroupName);
        }

        if (!UserGroupDB.createGroup(hiddenGroupName, rights))
        {
            return false;
        }

        // Deleting the group that was just created leaves no hidden group behind for a user that
        // was never stored.
        if (!UserDB.createUser(userName, password, hiddenGroupName, eventTypes, emailAddress))
        {
            //clean group
            UserGroupDB.deleteGroup(hiddenGroupName);
            return false;
        }

        return true;
    }

    /**
     * Follows the same group-then-user sequence as the overload above, but without notification
     * settings. It calls UserDB's three-argument createUser.
     */
    public synchronized boolean createUser(String adminUserName, String adminPassword, String userName, String password, Hashtable rights) throws RemoteException
    {
        if (!UserDB.hasAccountManageRight(adminUserName, adminPassword))
        {
            return false;
        }

        String hiddenGroupName = "#$%".concat("" + userName);
        if ((!UserDB.hasUser(userName)) && (UserGroupDB.hasGroup(hiddenGroupName)))
        {
            UserGroupDB.deleteGroup(hiddenGroupName);
        }

        if (!UserGroupDB.createGroup(hiddenGroupName, rights))
        {
            return false;
        }

        if (!UserDB.createUser(userName, password, hiddenGroupName))
        {
            //clean group
            UserGroupDB.deleteGroup(hiddenGroupName);
            return false;
        }

        return true;
    }

    public synchronized boolean modifyUser(String adminUserName, String adminPassword, String userName, Hashtable rights, Vector eventTypes, String emailAddress) throws RemoteException
    {
        // Only an account that has the account-manage right, checked with its password, may change
        // another user's rights.
        if (!UserDB.hasAccountManageRight(adminUserName, adminPassword))
        {
            return false;
        }

        String hiddenGroupName = "#$%".concat("" + userName);
        // Takes a snapshot of the rights before anything changes. The rollback below restores this
        // snapshot if the user update fails.
        Hashtable originalRights = UserGroupDB.getGroupRights(hiddenGroupName);

        //1. modify group
        if (!UserGroupDB.modifyGroupRights(hiddenGroupName, rights))
            return false;

        //2. modify user information.
        if (!UserDB.modifyUser(userName, hiddenGroupName, eventTypes, emailAddress))
        {
            // The result of this restore is ignored, so the method returns false whether or not
            // the rollback itself succeeded.
            UserGroupDB.modifyGroupRights(hiddenGroupName, originalRights);
            return false;
        }

        return true;
    }

    public synchronized Hashtable listUserPrivilegeForCimom(String hostName) throws RemoteException
    {
        try {
            // Replaces the caller's host name with the form stored in CIMOMDB. A host that cannot
            // be resolved, or that is not stored, yields null.
            hostName = CIMOMDB.getHostNameInDB(hostName);
        }
        catch (java.net.UnknownHostException ee)
        {
            return null;
        }

        if (hostName == null)
            return null;

        // Calls this object's own synchronized getUserNames. Java monitors are reentrant, so the
        // lock already held does not block this call.
        Vector allUsers = getUserNames();
        if (allUsers == null)
            return null;

        Hashtable result = new Hashtable();
        for (int i = 0; i < allUsers.size(); i++)
        {
            String userName = (String) allUsers.get(i);

            // Rights are read from whatever group UserDB reports for the user, whether that is the
            // hidden group or another one.
            String groupName = UserDB.getUserGroup(userName);
            Vector privilege = UserGroupDB.getGroupRights(groupName, hostName);
            // Hashtable rejects null values, so a user with no rights on the host gets an empty
            // Vector. Every listed user therefore has an entry.
            if (privilege == null)
                privilege = new Vector();

            // Hashtable also rejects null keys, so a null name is left out.
            if (userName != null)
                result.put(userName, privilege);
        }
        return result;
    }

    public synchronized boolean modifyUserPrivilegeForCimom(String adminName, String password, String hostName, Hashtable userPrivilege) throws RemoteException
    {
        // The admin's name and password are checked before any host lookup or change.
        if (!UserDB.hasAccountManageRight(adminName, password))
            return false;

        try {
            hostName = CIMOMDB.getHostNameInDB(hostName);
        }
        catch (java.net.UnknownHostException ee)
        {
            return false;
        }

        if (hostName == null)
            return false;

        Enumeration users = userPrivilege.keys();
        if (users != null)
        {
            while (users.hasMoreElements())
            {
                String userName = (String) users.nextElement();

                // The configured default user is never modified through this call, whatever the
                // table holds for it.
                if (userName.equals(RepositoryConfigure.DEFAULTUSERNAME))
                    continue;

                Vector privilege = (Vector) userPrivilege.get(userName);
                String groupName = UserDB.getUserGroup(userName);
                // Only users whose group passes isHiddenGroup for their name are updated. Any
                // other user in the table is skipped without affecting the result.
                if (UserGroupDB.isHiddenGroup(userName, groupName))
                {
                    // Stops at the first failure and returns false. Users updated before the
                    // failure keep their new rights, because nothing is rolled back.
                    if (!UserGroupDB.modifyGroupRightsForCimom(groupName, hostName, privilege))
                        return false;
                }
            }
        }

        return true;
    }

    public synchronized Vector getNotifyEmails(String hostName, Integer eventType) throws RemoteException
    {
        return UserDB.getNotifyEmails(hostName, eventType);
    }

    /**
     * Only writes a log line when the object is finalized.
     */
    protected void finalize() throws Throwable
    {
        RepositoryLog.log("NormalServer:finalize.");
    }
}
