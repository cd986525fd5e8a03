/*
 * Keeps user accounts in a static Hashtable keyed by user name. prepareDB loads it from the XML
 * file, and it is written back only indirectly: mutators end with updateDB, which raises a dirty
 * flag that UpdateDBThread polls. Every method is static synchronized on the class, so access to
 * the table is serialized. A user's group links it to UserGroupDB, which answers the rights and
 * notification questions, and CIMOMDB maps host names before those checks. Operations that take an
 * admin name and password must first pass hasAccountManageRight.
 */
package com.alderia.repository;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.alderia.repository.Repository.UserItem;

// User accounts kept in memory; changes are flagged for UpdateDBThread to write back to the XML user DB.
public final class UserDB implements AbstractDB
{
    /**
     * Maps user name to Repository.UserItem. It stays null until prepareDB runs, so prepareDB must
     * be called before any other method.
     */
    protected static Hashtable userItems;

    public static synchronized void prepareDB()
    {
        // A new table is created before reading, so calling prepareDB again drops in-memory
        // changes that UpdateDBThread has not yet written.
        userItems   = new Hashtable();
        UserDB.readDB();
    }

    protected static synchronized String  toXML()
    {
        Enumeration     iter;
        Repository.UserItem     item;
        StringBuffer    buffer;

        // Items come out in Hashtable key order, which is unspecified, so user elements can appear
        // in any order in the written file.
        iter             = userItems.keys();
        buffer           = new StringBuffer();

        buffer.append("<root>");
        if (iter != null)
        {
            while (iter.hasMoreElements())
            {
                item    = (Repository.UserItem)userItems.get(iter.nextElement());
                buffer.append(item.toXML());
            }
        }
        buffer.append("</root>");

        return buffer.toString();
    }

    protected static synchronized void  createDefaultDB()
    {
        Repository.UserItem     item;

        // Only seeds a table that exists and is empty. updateDB marks it dirty so that
        // UpdateDBThread creates the file holding the default account.
        if (userItems != null && userItems.size() == 0)
        {
            item        = new Repository.UserItem();

            item.name     = RepositoryConfigure.DEFAULTUSERNAME;
            item.password   = RepositoryConfigure.DEFAULTPASSWORD;
            item.userGroup   = RepositoryConfigure.DEFAULTGROUPNAME;
            userItems.put(RepositoryConfigure.DEFAULTUSERNAME,item);

            UserDB.updateDB();
        }
    }

    protected static synchronized void  readDB()
    {
        Repository.UserItem     item;
        DOMParser       parser;
        NodeList        userNodeList;
        NodeList        eventNodeList;
        Node            userNode;
        Node            eventNode;
        String          filePath;
        InputSource     source;
        Document        doc;
        File            file;
        StringReader    reader;
        String          queryString;
        String          fileContent;
        String          eventText;

        filePath    = RepositoryConfigure.DATABASEPATH + RepositoryConfigure.USERDBNAME;
        file        = new File(filePath);
        // A missing file is not treated as an error: the default account is seeded and the method
        // returns early, skipping the completion log below.
        if (!file.exists())
        {
            createDefaultDB();
            RepositoryLog.log("Cannot find the User DB whose name is " + filePath);
            return;
        }
        else
        {
            try
            {
                fileContent  = FileOperation.readFile(filePath);
                reader       = new StringReader(fileContent);
                source       = new InputSource(reader);
                parser       = new DOMParser();
                parser.parse(source);
                doc          = parser.getDocument();
                queryString  = "root/user";
                userNodeList = XPathAPI.selectNodeList(doc, queryString);
                for (int i = 0, len = userNodeList.getLength();i < len;i++)
                {
                    userNode                 = userNodeList.item(i);
                    item                     = new Repository.UserItem();
                    item.name                = ((Element)userNode).getAttribute("name");
                    item.password            = XPathAPI.eval(userNode,"password").toString();
                    item.userGroup           = XPathAPI.eval(userNode,"userGroup").toString();
                    userItems.put(item.name,item);

                    item.emailAddress        = XPathAPI.eval(userNode,"emailAddress").toString();
                    eventNodeList = XPathAPI.selectNodeList(userNode,"event");
                    // The events Vector is created only when at least one event element exists.
                    // Each element's text is parsed as an Integer, and text that fails to parse is
                    // logged and skipped while the others are kept. For example, texts 2, x, 5
                    // give events [2, 5].
                    if (eventNodeList.getLength() != 0)
                    {
                        item.events             = new Vector();
                        for (int j = 0; j < eventNodeList.getLength(); j++)
                        {
                            eventNode  = eventNodeList.item(j).getFirstChild();
                            eventText  = eventNode.getNodeValue();
                            try{
                                item.events.add(new Integer(eventText));
                            }catch(Exception e){
                                RepositoryLog.log("UserDB has a wrong event type:" + eventText);
                                e.printStackTrace();
                            }
                        }
                    }
                    userItems.put(item.name,item);
                }
            }
            catch (IOException ioE)
            {
                // Any user put into the table before the failure stays there, so a partly
                // unreadable file leaves a partly filled table.
                RepositoryLog.log("IOException in UserDB: " + ioE.toString());
                ioE.printStackTrace();
            }
            catch (SAXException saxE)
            {
                RepositoryLog.log("SAXException in UserDB: " + saxE.toString());
                saxE.printStackTrace();
            }
            catch (TransformerException trE)
            {
                RepositoryLog.log("TransformerException in UserDB: " + trE.toString());
                trE.printStackTrace();
            }
        }
        RepositoryLog.log("UserDB.readDB is done.");
        // The whole table is logged only when USEENCRYPTION is false.
        if (RepositoryConfigure.USEENCRYPTION != true)
        {
            RepositoryLog.log("UserDB = " + userItems);
        }
    }

    protected static synchronized void  updateDB()
    {
        // Only sets the dirty flag; the file is written later by UpdateDBThread, so a change is
        // not yet on disk when a mutator returns.
        CriticalResource.hasModifiedUserDB    = Boolean.TRUE;
    }

    public static synchronized boolean  hasUser(String userName)
    {
        if (userItems.get(userName) == null)
          return false;
        else
          return true;
    }

    public static synchronized void  deleteUsersInGroup(String groupName)
    {
        UserItem        user;
        Enumeration     iter;

        // A null or empty group name returns without marking the table dirty.
        if (groupName == null || groupName.equals(""))
            return;

        // Matching users are removed while their keys are being enumerated. The table is marked
        // dirty even when no user matched.
        iter      = userItems.keys();
        if (iter != null)
        {
            while (iter.hasMoreElements())
            {
                user   = (UserItem)userItems.get(iter.nextElement());
                if (user.userGroup.equals(groupName))
                    userItems.remove(user.name);
            }
        }

        UserDB.updateDB();
    }

    public static synchronized void  deleteEventNotify(String groupName)
    {
        UserItem        user;
        Enumeration     iter;

        // Members keep their group but lose their events and email address, so getNotifyEmails no
        // longer selects them. A group unknown to UserGroupDB is left alone.
        if (groupName == null || groupName.equals("") ||
                  (UserGroupDB.hasGroup(groupName) == false))
            return;

        iter      = userItems.keys();
        if (iter != null)
        {
            while (iter.hasMoreElements())
            {
                user           = (UserItem)userItems.get(iter.nextElement());
                if (user.userGroup.equals(groupName))
                {
                    user.events       = null;
                    user.emailAddress = null;
                }
            }
        }
        UserDB.updateDB();
    }

    public static synchronized boolean  verifyRight(String userName,String hostName,Integer rightType)
    {
        UserItem      user;

        // The host name is replaced by the result of CIMOMDB.getHostNameInDB before any other
        // check. An UnknownHostException there denies the right.
        try{
            hostName = CIMOMDB.getHostNameInDB(hostName);
        }catch(UnknownHostException e){
            return false;
        }

        if (userName == null || hostName == null || 
                  userName.equals("") || hostName.equals(""))
            return false;

        if (!RepositoryUtility.checkRightType(rightType))
            return false;

        // The right is decided by the user's group, not by the user: UserGroupDB.checkGroupRight
        // looks up what that group may do on the host.
        if ((user = (UserItem)userItems.get(userName)) == null)
            return false;
        else
            return UserGroupDB.checkGroupRight(user.userGroup,hostName,rightType);
    }

    /**
     * Makes the same checks as the three-argument form, plus an exact password match in which a
     * null password counts as the empty string.
     */
    public static synchronized boolean  verifyRight(String userName,String password,String hostName,Integer rightType)
    {
        UserItem      user;

        try{
            hostName = CIMOMDB.getHostNameInDB(hostName);
        }catch(UnknownHostException e){
            return false;
        }
        if (userName == null || hostName == null || 
                  userName.equals("") || hostName.equals(""))
            return false;

        if (!RepositoryUtility.checkRightType(rightType))
            return false;

        if (password == null)
            password  = "";

        if ((user = (UserItem)userItems.get(userName)) == null)
            return false;
        if (!user.password.equals(password))
            return false;

        return UserGroupDB.checkGroupRight(user.userGroup,hostName,rightType);
    }

    public static synchronized boolean  verifyPassword(String userName,String password)
    {
        UserItem      user;

        if (userName == null || userName.equals(""))
            return false;

        if (password == null)
            password  = "";

        if ((user = (UserItem)userItems.get(userName)) == null)
            return false;
        if (!user.password.equals(password))
            return false;

        return true;
    }

    protected static synchronized boolean hasAccountManageRight(String adminUserName)
    {
        UserItem      user;

        // With ONLYONEADMIN set, only the default user name qualifies and its group is not looked
        // at. Otherwise any existing user in the default group qualifies.
        if (RepositoryConfigure.ONLYONEADMIN == true)
        {
            if (adminUserName.equals(RepositoryConfigure.DEFAULTUSERNAME))
                return true;
            else
                return false;
        }

        if (adminUserName == null || adminUserName.equals(""))
            return false;

        if ((user = (UserItem)userItems.get(adminUserName)) == null)
            return false;

        if (user.userGroup.equals(RepositoryConfigure.DEFAULTGROUPNAME))
            return true;
        else
            return false;
    }

    protected static synchronized boolean hasAccountManageRight(String adminUserName,String adminPassword)
    {
        UserItem      user;

        // In single-admin mode the password must still equal the stored one of the default user.
        // In the other mode the admin must exist, match the password and belong to the default
        // group.
        if (RepositoryConfigure.ONLYONEADMIN == true)
        {
            if (!adminUserName.equals(RepositoryConfigure.DEFAULTUSERNAME))
                return false;
            if ((user = (UserItem)userItems.get(adminUserName)) == null)
                return false;
            return user.password.equals(adminPassword);
        }

        if (adminUserName == null || adminUserName.equals("") || adminPassword == null)
            return false;

        if ((user = (UserItem)userItems.get(adminUserName)) == null)
            return false;


        if (!user.password.equals(adminPassword))
            return false;

        if (user.userGroup.equals(RepositoryConfigure.DEFAULTGROUPNAME))
            return true;
        else
            return false;
    }

    public static synchronized boolean  createUser(String userName,String password,String userGroup, Vector eventTypes, String emailAddress)
    {
        UserItem            user;
        int                 i;
        Integer             eventType;

        if (userName == null || userName.equals(""))
            return false;

        if (password == null)
            password = "";

        if (userGroup == null || userGroup.equals(""))
            return false;

        // A group without notify right may not be given an email address or an event list, even an
        // empty list.
        if ((UserGroupDB.hasNotifyRight(userGroup) == false) && (emailAddress != null || eventTypes != null))
            return false;
        if (userItems.get(userName) != null)
            return false;

        user               = new UserItem();
        user.name          = userName;
        user.password      = password;
        user.userGroup     = userGroup;

        // Event types are filtered: values failing checkEventType are dropped, and so are repeats,
        // since contains compares by equals. Each kept value is stored as a new Integer. For
        // example, [3, 3, 7] where 7 fails the check becomes [3].
        if (eventTypes != null)
        {
            user.events   = new Vector();
            for (i = 0; i < eventTypes.size(); i++)
            {
                eventType  = (Integer)eventTypes.get(i);
                if (RepositoryUtility.checkEventType(eventType) && user.events.contains(eventType) == false)
                    user.events.add(new Integer(eventType.intValue()));
            }
        }
        user.emailAddress = emailAddress;
        userItems.put(userName,user);
        UserDB.updateDB();

        return true;
    }

    public static synchronized boolean  createUser(
              String adminUserName,
              String adminPassword,
              String userName,
              String password,
              String userGroup,
              Vector eventTypes,
              String emailAddress)
    {

        // The admin check runs first, and the five-argument overload then does all validation and
        // the insertion.
        if (!UserDB.hasAccountManageRight(adminUserName,adminPassword))
            return false;
        return UserDB.createUser(userName,password,userGroup,eventTypes,emailAddress);
    }

    public static synchronized boolean  createUser(String userName,String password,String userGroup)
    {
        UserItem            user;

        if (userName == null || userName.equals(""))
            return false;

        if (password == null)
            password = "";
        // Unlike the five-argument form, this overload requires the group to exist in UserGroupDB
        // and sets no events or email address.
        if (userGroup == null || userGroup.equals("") || UserGroupDB.hasGroup(userGroup) == false)
            return false;
        if (userItems.get(userName) != null)
            return false;

        user              = new UserItem();
        user.name           = userName;
        user.password       = password;
        user.userGroup       = userGroup;
        userItems.put(userName,user);
        UserDB.updateDB();

        return true;
    }

    public static synchronized boolean  createUser(
              String adminUserName,
              String adminPassword,
              String userName,
              String password,
              String userGroup)
    {
        if (!UserDB.hasAccountManageRight(adminUserName,adminPassword))
            return false;
        else
            return UserDB.createUser(userName,password,userGroup);
    }

    /**
     * A user's hidden group is named after the user with #$% in front, so for user bob it is
     * #$%bob. The name is returned only when the user belongs to exactly that group; otherwise the
     * result is null.
     */
    private static synchronized String hasHiddenGroup(String userName)
    {
        UserItem      one;
        String        hidden;

        if ((one = (UserItem)userItems.get(userName)) == null)
            return null;
        hidden  = "#$%" + userName;
        if (hidden.equals(one.userGroup))
            return one.userGroup;
        else
            return null;
    }

    public static synchronized boolean  deleteUser(String adminUserName,String adminPassword,String userName)
    {
        String          hiddenGroupName;

        if (!UserDB.hasAccountManageRight(adminUserName,adminPassword))
            return false;

        // The default account can never be deleted through this method.
        if (userName == null || userName.equals("") || userName.equals(RepositoryConfigure.DEFAULTUSERNAME))
            return false;

        // A user's hidden group is deleted together with the user; a user in an ordinary group
        // leaves that group alone. The result is true even when no such user existed.
        if ((hiddenGroupName = UserDB.hasHiddenGroup(userName)) != null)
            UserGroupDB.deleteGroup(hiddenGroupName);
        userItems.remove(userName);
        UserDB.updateDB();

        return true;
    }

    public static synchronized boolean  deleteUsers(String adminUserName,String adminPassword,Vector users)
    {
        String          hiddenGroupName;
        String          one;

        if (users == null)
            return false;

        if (!UserDB.hasAccountManageRight(adminUserName,adminPassword))
            return false;

        for (int i = 0; i < users.size(); i++)
        {
            one  = (String)users.get(i);
            // The default account is skipped rather than failing the whole call, and unknown names
            // are ignored. The result is true whenever the admin check passes.
            if (one.equals(RepositoryConfigure.DEFAULTUSERNAME))
                continue;
            if ((hiddenGroupName = UserDB.hasHiddenGroup(one)) != null)
                UserGroupDB.deleteGroup(hiddenGroupName);
            userItems.remove(one);
        }
        UserDB.updateDB();

        return true;
    }

    public static synchronized boolean  modifyUserPassword(String userName,String oldPassword,String newPassword)
    {
        UserItem        user;

        if (userName == null || userName.equals(""))
            return false;
        user              = (UserItem)userItems.get(userName);
        // The old password must match exactly, and a null new password is stored as the empty
        // string.
        if (user == null || !user.password.equals(oldPassword))
            return false;

        if (newPassword == null)
            newPassword = "";
        user.password     = newPassword;
        UserDB.updateDB();

        return true;
    }

    public static synchronized boolean  modifyUserGroup(String adminUserName,String adminPassword,String userName,String newUserGroup)
    {
        UserItem        user;

        // The default user's group cannot be changed through this method, whichever admin calls
        // it.
        if (!UserDB.hasAccountManageRight(adminUserName,adminPassword) || userName.equals(RepositoryConfigure.DEFAULTUSERNAME))
            return false;

        if (newUserGroup == null || newUserGroup.equals(""))
            return false;
        if (userName == null || UserGroupDB.hasGroup(newUserGroup) == false)
            return false;

        user            = (UserItem)userItems.get(userName);
        if (user == null)
            return false;

        user.userGroup       = newUserGroup;
        // Moving a user into a group without notify right clears their email and event list, so
        // the user stops being picked by getNotifyEmails.
        if (UserGroupDB.hasNotifyRight(user.userGroup) == false)
        {
            user.emailAddress       = null;
            user.events             = null;
        }
        UserDB.updateDB();

        return true;
    }

    public static synchronized boolean  modifyUser(String userName,String password,String newPassword, Vector eventTypes, String emailAddress)
    {
        UserItem        user;
        int             i;
        Integer         eventType;

        if (userName == null || userName.equals(""))
            return false;
        user              = (UserItem)userItems.get(userName);
        if (user == null || !user.password.equals(password))
            return false;

        if (newPassword == null)
            newPassword = "";
        user.password     = newPassword;
        // Notification settings change only when the user's group has notify right; otherwise they
        // stay as they were while the password still changes. A null eventTypes keeps the old
        // events, but emailAddress is always replaced, even with null.
        if (UserGroupDB.hasNotifyRight(user.userGroup))
        {
            if (eventTypes != null)
            {
                user.events   = new Vector();
                for (i = 0; i < eventTypes.size(); i++)
                {
                    eventType  = (Integer)eventTypes.get(i);
                    if (RepositoryUtility.checkEventType(eventType) && user.events.contains(eventType) == false)
                    {
                        user.events.add(new Integer(eventType.intValue()));
                    }
                }
            }
            user.emailAddress = emailAddress;
        }

        UserDB.updateDB();

        return true;
    }

    // Changes a user's group and notification settings without any rights check.
    protected static synchronized boolean  modifyUser(String userName,String groupName, Vector eventTypes, String emailAddress)
    {
        UserItem        user;
        int             i;
        Integer         eventType;

        if (userName == null || userName.equals(""))
            return false;
        if (groupName == null || groupName.equals(""))
            return false;
        if ((user = (UserItem)userItems.get(userName)) == null)
            return false;

        if (UserGroupDB.hasGroup(groupName) == false)
            return false;

        // Notify right is checked on the new group. Without it, the user's existing events and
        // email are kept unchanged while the group still changes below.
        if (UserGroupDB.hasNotifyRight(groupName))
        {
            if (eventTypes != null)
            {
                user.events   = new Vector();
                for (i = 0; i < eventTypes.size(); i++)
                {
                    eventType  = (Integer)eventTypes.get(i);
                    if (RepositoryUtility.checkEventType(eventType) && user.events.contains(eventType) == false)
                    {
                        user.events.add(new Integer(eventType.intValue()));
                    }
                }
            }
            user.emailAddress = emailAddress;
        }
        user.userGroup    = groupName;
        UserDB.updateDB();

        return true;
    }

    public static synchronized boolean  modifyUser(String adminUserName,String adminPassword,String userName,String groupName, Vector eventTypes, String emailAddress)
    {

        if (!UserDB.hasAccountManageRight(adminUserName,adminPassword))
            return false;
        // Only the default admin may modify the default user. This matters when ONLYONEADMIN is
        // false and other default-group members pass the admin check.
        if (userName.equals(RepositoryConfigure.DEFAULTUSERNAME) && !adminUserName.equals(RepositoryConfigure.DEFAULTUSERNAME))
            return false;

        return UserDB.modifyUser(userName,groupName,eventTypes,emailAddress);
    }

    public static synchronized boolean  modifyUserNotification(String userName,String password,Vector eventTypes, String emailAddress)
    {
        UserItem      user;
        int           i;
        Integer       eventType;

        if (userName == null)
            return false;

        if (password == null)
            password = "";

        if ((user = (UserItem)userItems.get(userName)) == null)
            return false;

        if (!user.password.equals(password) || !UserGroupDB.hasNotifyRight(user.userGroup))
            return false;

        // A null or empty list leaves the stored events unchanged instead of clearing them, while
        // the email address is replaced in every successful call.
        if (eventTypes == null || eventTypes.size() == 0)
        {
        }
        else
        {
            user.events     = new Vector();
            for (i = 0; i < eventTypes.size(); i++)
            {
                eventType  = (Integer)eventTypes.get(i);
                if (RepositoryUtility.checkEventType(eventType) && user.events.contains(eventType) == false)
                    user.events.add(new Integer(eventType.intValue()));
            }
        }

        user.emailAddress = emailAddress;
        UserDB.updateDB();
        return true;
    }

    public static synchronized Hashtable getUserRights(String userName)
    {
        UserItem        user;

        if (userName == null)
            return null;

        if ((user = (UserItem)userItems.get(userName)) == null)
            return null;
        // Rights come from the user's group; an unknown user gets null.
        return UserGroupDB.getGroupRights(user.userGroup);
    }

    public static synchronized Vector getUserRights(String userName,String hostName)
    {
        UserItem        user;

        if (userName == null)
            return null;

        if ((user = (UserItem)userItems.get(userName)) == null)
            return null;
        return UserGroupDB.getGroupRights(user.userGroup,hostName);
    }

    public static synchronized String  getUserGroup(String userName)
    {
        UserItem        user;

        if (userName == null)
            return null;

        if ((user = (UserItem)userItems.get(userName)) == null)
            return null;
        return user.userGroup;
    }

    public static synchronized Vector  getUserNames()
    {
        Enumeration       iter;
        Vector            result;

        iter      = userItems.keys();
        // Returns a new Vector of the keys, so callers can change it without touching the table.
        result    = new Vector();
        if (iter != null)
        {
            while (iter.hasMoreElements())
            {
                result.add(iter.nextElement());
            }
        }
        return result;
    }

    public static synchronized Hashtable  getUsersWithGroup()
    {
        Enumeration       iter;
        Hashtable         result;
        String            userName;
        UserItem          user;

        // Builds a new table mapping each user name to its group name.
        result      = new Hashtable();
        iter      = userItems.keys();
        if (iter != null)
        {
            while (iter.hasMoreElements())
            {
                userName  = (String)iter.nextElement();
                user   = (UserItem)userItems.get(userName);
                result.put(userName,user.userGroup);
            }
        }
        return result;
    }

    public static synchronized Vector  getUserNames(String groupName)
    {
        Enumeration       iter;
        Vector            result;
        String            userName;
        UserItem          user;

        // A null group returns null, while a group with no members returns an empty Vector.
        if (groupName == null)
            return null;

        result    = new Vector();
        iter      = userItems.keys();
        if (iter != null)
        {
            while (iter.hasMoreElements())
            {
                userName  = (String)iter.nextElement();
                user  = (UserItem)userItems.get(userName);
                if (user.userGroup.equals(groupName))
                    result.add(userName);
            }
        }

        return result;
    }

    public static synchronized UserItem  getUser(String adminUserName,String adminPassword,String userName)
    {
        UserItem          one;

        if (userName == null || userName.equals(""))
            return null;

        if (!UserDB.hasAccountManageRight(adminUserName,adminPassword))
            return null;



        one          = (UserItem)userItems.get(userName);
        if (one == null)
            return null;
        // The returned UserItem is the stored entry itself, and each call overwrites its cimoms
        // field with the group's current rights.
        one.cimoms   = UserGroupDB.getGroupRights(one.userGroup);

        return one;
    }

    public static synchronized UserItem  getUser(String userName,String password)
    {
        UserItem          one;

        //1- check the password for the user
        if (!UserDB.verifyPassword(userName,password))
            return null;

        //2- has rights, so we can return the user info
        one          = (UserItem)userItems.get(userName);
        // verifyPassword has already shown the user exists, and the class lock is held throughout,
        // so the lookup above cannot return null.
        one.cimoms   = UserGroupDB.getGroupRights(one.userGroup);

        return one;
    }

    public static synchronized Vector   getNotifyEmails(String hostName,Integer eventType)
    {
        UserItem         user;
        Enumeration      iter;
        Vector           result;

        try{
            hostName = CIMOMDB.getHostNameInDB(hostName);
        }catch(UnknownHostException e){
            return null;
        }

        // Returns null for an unresolvable host or a null event type; an empty Vector means no
        // user matched.
        if (hostName == null || eventType == null)
            return null;

        result    = new Vector();
        iter      = userItems.keys();
        if (iter != null)
        {
            while (iter.hasMoreElements())
            {
                user    = (UserItem)userItems.get(iter.nextElement());
                if (user == null)
                {
                    RepositoryLog.log("Error in UserDB::getNotifyEmails.");
                    return null;
                }
                // A user's address is collected only when their group has notify right on that
                // host and their own event list contains the type.
                if (UserGroupDB.hasNotifyRight(user.userGroup,hostName) &&
                    user.events != null && user.events.contains(eventType))
                    result.add(user.emailAddress);
            }
        }

        return result;
    }
}
