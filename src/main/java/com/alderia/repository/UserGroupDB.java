/*
 * Keeps an in-memory table of user groups, each mapping CIMOM host names to a Vector of Integer
 * right codes, and answers permission queries against it. prepareDB must run first: it creates the
 * table, and readDB fills it from an XML file or, if the file is missing, builds a default group
 * with four rights on every CIMOM that CIMOMDB lists. Mutators change the table and then call
 * updateDB, which only raises a modified flag in CriticalResource. Most lookups and edits first
 * pass the caller's host name through CIMOMDB.getHostNameInDB, and group or notification removals
 * also call into UserDB. Every method is static synchronized, so one class lock guards the table.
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

public final class UserGroupDB implements AbstractDB {

    /**
     * Right codes copied from Repository; checks use Vector.contains, which compares Integers with
     * equals, so a matching value is enough.
     */
    public final static Integer RIGHT_CREATE_ARRAY = Repository.RIGHT_CREATE_ARRAY;
    public final static Integer RIGHT_DELETE_ARRAY = Repository.RIGHT_DELETE_ARRAY;
    public final static Integer RIGHT_MAINTAIN_ARRAY = Repository.RIGHT_MAINTAIN_ARRAY;
    public final static Integer RIGHT_EVENT_NOTIFICATION = Repository.RIGHT_EVENT_NOTIFICATION;
    /**
     * Prefix that isHiddenGroup puts before a user name to form that user's hidden group name.
     */
    public final static String HIDDENGROUPPRE = "#$%";

    /**
    keys are group names. values are UserGroupItem.
    */
    static Hashtable userGroupItems;

    /**
     * Replaces the table with an empty one before reading, so a second call drops in-memory edits
     * and reloads from the file. Most other methods dereference userGroupItems and throw
     * NullPointerException if this has not run.
     */
    public static synchronized void prepareDB() {
        userGroupItems = new Hashtable();
        readDB();
    }
    /**
     * Appends each group's own XML inside one root element, in the Hashtable's key order, which is
     * not insertion order; an empty table gives "<root></root>".
     */
    public static synchronized String toXML() {
        Enumeration enumeration = userGroupItems.keys();
        StringBuffer buffer = new StringBuffer();
        buffer.append("<root>");
        if (enumeration != null) {
            while (enumeration.hasMoreElements()) {
                Repository.UserGroupItem item = (Repository.UserGroupItem) userGroupItems.get(
                    enumeration.nextElement());
                buffer.append(item.toXML());
            }
        }
        buffer.append("</root>");
        return buffer.toString();
    }
    /**
     * create default DB. the default group gets all rights on every CIMOM.
     */
    protected static synchronized void createDefaultDB() {
        // Acts only on a table that exists and is empty, so loaded groups are never overwritten
        // and the default group is never added twice.
        if (userGroupItems == null || userGroupItems.size() != 0) {
            return;
        }
        Repository.UserGroupItem item = new Repository.UserGroupItem();
        item.name = RepositoryConfigure.DEFAULTGROUPNAME;
        Vector cimomNames = CIMOMDB.getCIMOMNames();
        int cimomSize = 0;
        if (cimomNames != null) {
            cimomSize = cimomNames.size();
        }
        // With no CIMOMs known, no host table is created here; afterAddCIMOM creates one if it
        // later finds it null.
        if (cimomSize != 0) {
            item.cimoms = new Hashtable();
        }
        // Each host gets its own fresh Vector; for example two CIMOMs give two entries, each
        // holding the four rights, and editing one host's vector leaves the other unchanged.
        for (int i = 0; i < cimomSize; i++) {
            String hostName = (String) cimomNames.get(i);
            Vector rights = new Vector();
            rights.add(RIGHT_CREATE_ARRAY);
            rights.add(RIGHT_DELETE_ARRAY);
            rights.add(RIGHT_MAINTAIN_ARRAY);
            rights.add(RIGHT_EVENT_NOTIFICATION);
            item.cimoms.put(hostName, rights);
        }
        userGroupItems.put(RepositoryConfigure.DEFAULTGROUPNAME, item);
        // Only flags the change; nothing is written to disk here.
        updateDB();
    }
    protected static synchronized void readDB() {
        String filePath =
            RepositoryConfigure.DATABASEPATH + RepositoryConfigure.USERGROUPDBNAME;
        File file = new File(filePath);
        // A missing file is not an error: the default group is built (this needs the table from
        // prepareDB) and the method returns before any parsing.
        if (!file.exists()) {
            createDefaultDB();
            RepositoryLog.log(
                "Cannot find the User Group DB whose name is " + filePath );
            return;
        }

        try {
            String fileContent = FileOperation.readFile(filePath);
            StringReader reader = new StringReader(fileContent);
            InputSource source = new InputSource(reader);
            DOMParser parser = new DOMParser();
            parser.parse(source);

            Document doc = parser.getDocument();

            String path = "root/userGroup";
            // Each root/userGroup element becomes one group, its cimom children become host
            // entries, and the text of their right children becomes Integer codes.
            NodeList groupNodeList = XPathAPI.selectNodeList(doc, path);
            int count = groupNodeList.getLength();
            for(int i = 0; i < count; i++){
                Node groupNode = groupNodeList.item(i) ;
                Repository.UserGroupItem item = new Repository.UserGroupItem();
                item.name = ((Element)groupNode).getAttribute("name");
                item.cimoms = new Hashtable();
                NodeList cimomNodeList =
                    XPathAPI.selectNodeList(groupNode, "cimom");
                Node cimomNode = null;
                for (int j = 0; j < cimomNodeList.getLength(); j ++){
                    cimomNode = cimomNodeList.item(j);
                    String hostName = ((Element) cimomNode).getAttribute("name");
                    // Host keys read from the file are stored upper-cased, while the mutators
                    // below store whatever getHostNameInDB returns, without changing case.
                    hostName = hostName.toUpperCase();
                    Vector rights = new Vector();
                    NodeList rightNodeList =
                        XPathAPI.selectNodeList(cimomNode, "right");
                    int rightNumber = rightNodeList.getLength();
                    for (int k = 0; k < rightNumber; k ++) {
                        Node rightNode = rightNodeList.item(k);

                        rightNode = rightNode.getFirstChild();
                        try {
                            // Text that is not an integer, such as "abc", makes new Integer throw
                            // NumberFormatException; it is logged and skipped so the rest of the
                            // group still loads.
                            rights.add(new Integer(rightNode.getNodeValue()));
                        } catch (Exception e) {
                            RepositoryLog.log(
                                "UserGroupDB has a wrong right:" +
                                rightNode.getNodeValue());
                            e.printStackTrace();
                        }
                    }
                    item.cimoms.put(hostName, rights);
                }
                // A later group with the same name replaces an earlier one.
                userGroupItems.put(item.name, item);
            }
        } catch (IOException ioE) {
            // Parse and XPath failures are only logged: groups stored before the failure remain,
            // and no default group is created, so the table can be left partial or empty.
            RepositoryLog.log("IOException in UserGroupDB: " + ioE.toString());
            ioE.printStackTrace();
        } catch (SAXException saxE) {
            RepositoryLog.log(
                "SAXException in UserGroupDB: " + saxE.toString());
            saxE.printStackTrace();
        } catch (TransformerException trE) {
            RepositoryLog.log(
                "TransformerException in UserGroupDB: " + trE.toString());
            trE.printStackTrace();
        }

        RepositoryLog.log("UserGroupDB.readDB is done.");
        // The whole table is written to the log only when encryption is off.
        if (!RepositoryConfigure.USEENCRYPTION) {
            RepositoryLog.log("UserGroupDB = " + userGroupItems);
        }
    }
    protected static synchronized void updateDB() {
        // Saving happens elsewhere; this only marks the shared flag so the change can be picked up
        // later.
        CriticalResource.hasModifiedUserGroupDB = Boolean.TRUE;
    }
    /**
     * Check if user's group has some right
     * @param groupName
     * @return true if has the right.
     */
    public synchronized static boolean checkGroupRight(String groupName,
        String hostName, Integer rightType) {
        try {
            // The host is normalized before the null check, so a host the CIMOM DB does not know
            // (null result) or cannot resolve (exception) both give false.
            hostName = CIMOMDB.getHostNameInDB(hostName);
        } catch (UnknownHostException e) {
            return false;
        }

        if (groupName == null || groupName.equals("")
            || rightType == null || hostName == null ||
            hostName.equals("")) {
            return false;
        }
        // Example: group "ops" with host H1 mapped to [create, delete]; asking for the maintain
        // right on H1 gives false, and so does asking about a host with no entry.
        Repository.UserGroupItem item = (Repository.UserGroupItem) userGroupItems.get(groupName);
        if (item == null) {
            return false;
        }
        if (item.cimoms == null) {
            return false;
        }
        Vector rights = (Vector) item.cimoms.get(hostName);
        if (rights == null) {
            return false;
        }
        return rights.contains(rightType);
    }

    public synchronized static boolean hasGroup(String groupName) {
        if (groupName == null) {
            return false;
        }
        // Exact, case-sensitive key lookup.
        if (userGroupItems.get(groupName) == null) {
            return false;
        } else {
            return true;
        }
    }

    public synchronized static boolean createGroup(
        String groupName, Hashtable cimoms) {
        //check groupName
        if (groupName == null || groupName.equals("")) {
            return false;
        }
        //look up DB.
        if (userGroupItems.get(groupName) != null) {
            // An existing group is never overwritten; the caller gets false.
            return false;
        }
        //check each cimom name and each right.
        Repository.UserGroupItem item = new Repository.UserGroupItem();
        item.name = groupName;
        item.cimoms = new Hashtable();
        // A null map creates the group with an empty host table.
        if (cimoms != null) {
            Enumeration enumeration = cimoms.keys();
            if (enumeration != null) {
                while (enumeration.hasMoreElements()) {
                    String hostName = (String) enumeration.nextElement();
                    Vector rights = (Vector) cimoms.get(hostName);
                    Vector copyRights = new Vector();
                    // A null rights vector or an unresolvable host returns false before the group
                    // is stored, so no half-built group is added; hosts that normalize to null are
                    // simply skipped.
                    if (rights == null) {
                        return false;
                    }
                    try {
                        hostName = CIMOMDB.getHostNameInDB(hostName);
                    } catch (UnknownHostException e) {
                        return false;
                    }
                    if (hostName == null) {
                            continue;
                    }
                    // Only codes accepted by checkRightType are kept, duplicates dropped, and each
                    // is copied into a new Integer; for example [1, 1, 99] becomes [1] if
                    // checkRightType rejects 99.
                    for (int i = 0; i < rights.size(); i ++) {
                        Integer right = (Integer)
                            rights.get(i);
                        if (
                            RepositoryUtility.checkRightType(right)) {
                            if (!copyRights.contains(right)) {
                                copyRights.add(new Integer(right.intValue()));
                            }
                        }
                    }
                    item.cimoms.put(hostName, copyRights);
                }
            }
        }
        userGroupItems.put(groupName, item);
        updateDB();
        return true;
    }

    public synchronized static boolean deleteGroup(String groupName) {
        if (groupName == null || groupName.equals("")) {
            return false;
        }
        // The default group cannot be deleted.
        if (groupName.equals(RepositoryConfigure.DEFAULTGROUPNAME)) {
            return false;
        }
        // Deleting an absent group counts as success and does not mark the table modified.
        if (userGroupItems.get(groupName) == null) {
            //hasn't the group.
            return true;
        } else {
            userGroupItems.remove(groupName);
            // UserDB is told about the removed group so it can handle that group's users.
            UserDB.deleteUsersInGroup(groupName);
        }
        updateDB();
        return true;
    }

    public synchronized static boolean deleteGroups(Vector groups) {
        if (groups == null) {
            return false;
        }
        // Unlike deleteGroup, unknown names and the default group are skipped silently, the result
        // is always true, and updateDB runs even if nothing was removed.
        for (int i = 0; i < groups.size(); i ++) {
            String one = (String) groups.get(i);
            if (userGroupItems.get(one) == null) {
                //hasn't the group.
                continue;
            }
            if (!one.equals(RepositoryConfigure.DEFAULTGROUPNAME)) {
                userGroupItems.remove(one);
                UserDB.deleteUsersInGroup(one);
            }
        }
        updateDB();
        return true;
    }

    public synchronized static boolean hasNotifyRight(String groupName,
        String hostName) {
        if (groupName == null || groupName.equals("")) {
            return false;
        }
        try {
            // Requires the notification right on this particular host, after normalizing the host
            // name as checkGroupRight does.
            hostName = CIMOMDB.getHostNameInDB(hostName);
        } catch (UnknownHostException e) {
            return false;
        }
        if (hostName == null) {
            return false;
        }
        Repository.UserGroupItem item = (Repository.UserGroupItem) userGroupItems.get(groupName);
        if (item == null) {
            return false;
        }
        if (item.cimoms == null) {
            return false;
        }
        Vector rights = (Vector) item.cimoms.get(hostName);
        if (rights == null) {
            return false;
        }
        if (rights.contains(Repository.RIGHT_EVENT_NOTIFICATION)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * check if the cimom rights contain event notification.
     * @param cimoms
     * @return true if has.
     */
    private synchronized static boolean hasNotifyRight(Hashtable cimoms) {
        if (cimoms == null) {
            return false;
        }
        // True as soon as any host's rights contain the notification code; an empty map gives
        // false.
        Enumeration enumeration = cimoms.keys();
        if (enumeration != null) {
            while (enumeration.hasMoreElements()) {
                String hostName = (String) enumeration.nextElement();
                Vector rights = (Vector) cimoms.get(hostName);
                if (rights.contains(Repository.RIGHT_EVENT_NOTIFICATION)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * check if the group has some notification right.
     * @param groupName
     * @return true if has.
     */
    public synchronized static boolean hasNotifyRight(String groupName) {
        if (groupName == null || groupName.equals("")) {
            return false;
        }
        Repository.UserGroupItem item = (Repository.UserGroupItem) userGroupItems.get(groupName);
        if (item == null) {
            return false;
        }
        // True if the group has the notification right on at least one host.
        return hasNotifyRight(item.cimoms);
    }

    public synchronized static boolean modifyGroupRights(String groupName,
        Hashtable cimoms) {
        if (groupName == null || groupName.equals("")) {
            return false;
        }
        if (cimoms == null) {
            return false;
        }
        // The default group's rights cannot be replaced as a whole.
        if (groupName.equals(RepositoryConfigure.DEFAULTGROUPNAME)) {
            return false;
        }
        //if found, modify it. else, return false.
        if (userGroupItems.get(groupName) == null) {
            return false;
        }
        // The rebuilt item replaces the group only at the end, so a failed check keeps the old one.
        //check each cimom name and each right.
        Repository.UserGroupItem item = new Repository.UserGroupItem();
        item.name = groupName;
        item.cimoms = new Hashtable();
        Enumeration enumeration = cimoms.keys();
        if (enumeration != null) {
            while (enumeration.hasMoreElements()) {
                String hostName = (String) enumeration.nextElement();
                Vector rights = (Vector) cimoms.get(hostName);
                Vector copyRights = new Vector();
                if (rights == null) {
                    return false;
                }
                try {
                    hostName = CIMOMDB.getHostNameInDB(hostName);
                } catch (UnknownHostException e) {
                    return false;
                }
                if (hostName == null) {
                    continue;
                }
                for (int i = 0; i < rights.size(); i ++) {
                    Integer right = (Integer)
                        rights.get(i);
                    if (RepositoryUtility.
                        checkRightType(right)) {
                        if (!copyRights.contains(right)) {
                            copyRights.add(new Integer(right.intValue()));
                        }
                    }
                }
                item.cimoms.put(hostName, copyRights);
            }
        }
        // The new item replaces the old one entirely, so hosts missing from the caller's map lose
        // all rights for this group.
        userGroupItems.put(groupName, item);
        // if the modified group has no event notification left,
        //we must delete related registry in UserDB.
        if (!hasNotifyRight(cimoms)) {
            UserDB.deleteEventNotify(groupName);
        }
        updateDB();
        return true;
    }
    public synchronized static Hashtable getGroupRights(String groupName) {
        if (groupName == null || groupName.equals("")) {
            return null;
        }
        Repository.UserGroupItem item = (Repository.UserGroupItem) userGroupItems.get(groupName);
        if (item == null) {
            return null;
        }
        // Returns the group's live table, not a copy; changes made by the caller alter the DB
        // without updateDB being called.
        return item.cimoms;
    }
    /**
     * get group rights for one cimom.
     * @param groupName
     * @param hostName
     * @return null if error. group rights for one cimom.
     */
    public synchronized static Vector getGroupRights(String groupName,
        String hostName) {
        if (groupName == null || groupName.equals("")) {
            return null;
        }
        try {
            hostName = CIMOMDB.getHostNameInDB(hostName);
        } catch (UnknownHostException e) {
            return null;
        }
        if (hostName == null) {
            return null;
        }
        Repository.UserGroupItem item = (Repository.UserGroupItem) userGroupItems.get(groupName);
        if (item == null) {
            return null;
        }
        // Returns the live rights vector, or null when the group has no entry for that host.
        return (Vector) item.cimoms.get(hostName);
    }
    /**
     * get group names.
     * @return not null.
     */
    public synchronized static Vector getGroupNames() {
        // The returned Vector is newly built, so changing it does not affect the table.
        Vector result = new Vector();
        Enumeration enumeration = userGroupItems.keys();
        if (enumeration != null) {
            while (enumeration.hasMoreElements()) {
                result.add(enumeration.nextElement());
            }
        }
        return result;
    }
    public static synchronized void afterDeleteCIMOM (String hostName) {
        if (hostName == null) {
            return;
        }
        // The host name is not normalized here, so it must match the stored key exactly; each
        // group loses its entry for that host.
        Enumeration enumeration = userGroupItems.keys();
        if (enumeration != null) {
            while (enumeration.hasMoreElements()) {
                Repository.UserGroupItem one = (Repository.UserGroupItem) userGroupItems.get
                    (enumeration.nextElement());
                one.cimoms.remove(hostName);
            }
        }
        updateDB();
    }


    static synchronized void afterAddCIMOM (String hostName) {
        if (hostName == null) {
            return;
        }
        Repository.UserGroupItem adminGroup = (Repository.UserGroupItem)
            userGroupItems.get(RepositoryConfigure.DEFAULTGROUPNAME);
        // createDefaultDB does nothing unless the table is empty, so if other groups exist the new
        // host gets no default-group entry here.
        if (adminGroup == null) {
            //no admin group yet. Now create a default DB.
            RepositoryLog.log("Why no default admin group? Now create one.");
            createDefaultDB();
        } else {
            // The order differs from createDefaultDB, which does not matter because checks use
            // contains.
            Vector rights = new Vector();
            rights.add(RIGHT_CREATE_ARRAY);
            rights.add(RIGHT_DELETE_ARRAY);
            rights.add(RIGHT_EVENT_NOTIFICATION);
            rights.add(RIGHT_MAINTAIN_ARRAY);
            // the default group has no table when it was created without CIMOMs
            if (adminGroup.cimoms == null) {
                adminGroup.cimoms = new Hashtable();
            }
            // The host key is stored as given, without getHostNameInDB, and replaces any existing
            // entry.
            adminGroup.cimoms.put(hostName, rights);
        }
        updateDB();
    }

    /**
     * modify one cimom rights for one group.
     * @param groupName
     * @param hostName
     * @param privilege
     * @return false if fail.
     */
    public synchronized static boolean modifyGroupRightsForCimom(
        String groupName, String hostName, Vector privilege) {
        try {
            // The host is normalized first; an unknown host returns false before the group or
            // rights are looked at.
            hostName = CIMOMDB.getHostNameInDB(hostName);
        } catch (UnknownHostException e1) {
            return false;
        }
        if (hostName == null) {
            return false;
        }
        // The whole vector must pass checkRightVector; unlike createGroup, nothing is filtered out
        // or removed as a duplicate.
        if (groupName == null ||
            !RepositoryUtility.checkRightVector(privilege)) {
            return false;
        }
        Repository.UserGroupItem oneGroup = (Repository.UserGroupItem)
            userGroupItems.get(groupName);
        if (oneGroup == null) {
            return false;
        }
        // Stores the caller's vector itself, so later changes to it by the caller also change this
        // group's rights.
        oneGroup.cimoms.put(hostName, privilege);
        updateDB();
        return true;
    }

    /**
     * If group name is the hidden prefix followed by this user name, true.
     * @param userName
     * @param groupName
     * @return true if the group is the user's hidden group.
     */
    public synchronized static boolean isHiddenGroup(String userName,
        String groupName) {
        if (userName == null || groupName == null) {
            return false;
        }
        // Example: user "bob" gives hidden group "#$%bob"; the match is exact and case-sensitive.
        String hiddenGroupName = HIDDENGROUPPRE + userName;
        if (hiddenGroupName.equals(groupName)) {
            return true;
        } else {
            return false;
        }
    }


}
