/*
 * Declares the remote repository interface, together with the numeric codes and the serializable
 * records that pass across it. The Integer constants are the right, product-type and event codes
 * that fill rights vectors, product lists and event lists. CIMOMItem, UserGroupItem and UserItem
 * each carry one CIMOM, group or user, and each can render itself as a readable string or as XML,
 * with text values escaped through RepositoryUtility.toXMLText. Rights for several hosts travel as
 * a Hashtable from host name to a Vector of right codes, and rights for one host travel as that
 * Vector alone.
 */
package com.alderia.repository;

import java.io.Serializable;
import java.rmi.Remote;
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

public interface Repository extends Remote
{
    /**
     * Used as the port of every newly constructed CIMOMItem. The short widens to the int field
     * without loss.
     */
    public static final short CIMOM_DEFAULT_PORTNUMBER = 5988;

    /**
     * Right codes, stored in the per-host rights vectors. Each one is built with new Integer, so
     * it is a distinct object from Integers made by autoboxing or valueOf, and comparisons must
     * use equals, not ==.
     */
    public static final Integer RIGHT_CREATE_ARRAY  = new Integer(1);
    public static final Integer RIGHT_MAINTAIN_ARRAY = new Integer(2);
    public static final Integer RIGHT_EVENT_NOTIFICATION = new Integer(3);
    public static final Integer RIGHT_DELETE_ARRAY = new Integer(4);

    /**
     * Product-type codes, kept in CIMOMItem.productTypes and written out as productType elements.
     */
    public static final Integer PRODUCTTYPE_ULTRATRAK = new Integer(1);
    public static final Integer PRODUCTTYPE_SUPERTRAK = new Integer(2);
    public static final Integer PRODUCTTYPE_FASTTRAK = new Integer(3);

    /**
     * Event codes from all categories share one numbering with no repeated value. Checked across
     * the array, disk, controller and enclosure groups, a single Integer therefore identifies both
     * the category and the event.
     */
    public static final Integer EVENT_ARRAY_ECCERROR = new Integer(0);
    public static final Integer EVENT_ARRAY_REBUILDSTART = new Integer(4);
    public static final Integer EVENT_ARRAY_SYNCHRONIZESTART = new Integer(5);
    public static final Integer EVENT_ARRAY_CRITICAL = new Integer(7);
    public static final Integer EVENT_ARRAY_OFFLINE = new Integer(8);
    public static final Integer EVENT_ARRAY_REBUILDCOMPLETE = new Integer(9);
    public static final Integer EVENT_ARRAY_SYNCHRONIZECOMPLETE = new Integer(10);
    public static final Integer EVENT_ARRAY_REBUILDABORTED = new Integer(13);
    public static final Integer EVENT_ARRAY_SYNCHRONIZEABORTED = new Integer(14);
    public static final Integer EVENT_ARRAY_SYNCHRONIZECOMPARISONERROR = new Integer(15);
    public static final Integer EVENT_ARRAY_DEGRADE = new Integer(26);
    public static final Integer EVENT_ARRAY_EXPANDCONVERT = new Integer(28);
    public static final Integer EVENT_ARRAY_PERCENTCOMPLETE = new Integer(99);

    public static final Integer EVENT_DISK_DOWN = new Integer(1);
    public static final Integer EVENT_DISK_PLUGIN = new Integer(2);
    public static final Integer EVENT_DISK_BADSECTOR = new Integer(3);
    public static final Integer EVENT_DISK_RETRY = new Integer(6);
    public static final Integer EVENT_DISK_MEDIA_ERROR = new Integer(11);
    public static final Integer EVENT_DISK_SMARTERROR = new Integer(16);

    public static final Integer EVENT_CONTROLLER_RESERVEDSECTORERROR = new Integer(12);
    public static final Integer EVENT_CONTROLLER_CREATEARRAY = new Integer(24);
    public static final Integer EVENT_CONTROLLER_DELETEARRAY = new Integer(25);
    public static final Integer EVENT_CONTROLLER_GENERICError = new Integer(27);
    public static final Integer EVENT_CONTROLLER_CONNECTIONLOST = new Integer(29);

    public static final Integer EVENT_ENCLOSURE_POWERDOWN = new Integer(17);
    public static final Integer EVENT_ENCLOSURE_POWERUP = new Integer(18);
    public static final Integer EVENT_ENCLOSURE_BAD = new Integer(19);
    public static final Integer EVENT_ENCLOSURE_OVERTEMP = new Integer(20);
    public static final Integer EVENT_ENCLOSURE_FANSTOP = new Integer(21);
    public static final Integer EVENT_ENCLOSURE_12VOUTOFRANGE = new Integer(22);
    public static final Integer EVENT_ENCLOSURE_5VOUTOFRANGE = new Integer(23);

    /**
     * The no-error and connection codes lie above every device event code, so they never collide
     * with one.
     */
    public static final Integer EVENT_NO_ERROR = new Integer(100);

    public static final Integer EVENT_CONNECTION_CONNECTED = new Integer(101);
    public static final Integer EVENT_CONNECTION_LOST = new Integer(102);

    /**
     * The first two parameters are the repository account. NormalServer's method with the same
     * signature returns null when they do not match.
     */
    public String getCIMOMs(String repositoryUserName, String repositoryPassword) throws RemoteException;

    public Vector getCIMOMsVector(String repositoryUserName, String repositoryPassword) throws RemoteException;

    /**
     * Looks up one CIMOM by host name. NormalServer's version returns null for bad credentials and
     * also for an unresolvable host.
     */
    public CIMOMItem getCIMOM(String repositoryUserName, String repositoryPassword, String hostName) throws RemoteException;

    /**
     * productTypes is expected to hold product-type Integers, because CIMOMItem.toXML casts each
     * element to Integer.
     */
    public boolean addCIMOM(String repositoryUserName, String repositoryPassword,
      String hostName, String cimomUserName, String cimomPassword, int portNumber,
      String nameSpace, Vector productTypes) throws RemoteException;

    public boolean deleteCIMOM(String repositoryUserName, String repositoryPassword,
        String hostName) throws RemoteException;

    public Vector getCIMOMNames() throws RemoteException;

    /**
     * Checks the password and the right together, while verifyRight below checks the right without
     * any password.
     */
    public boolean verifyPasswordRight(String userName, String password, String hostName, Integer rightType) throws RemoteException;

    public boolean verifyPassword(String userName, String password) throws RemoteException;

    public boolean verifyRight(String userName, String hostName, Integer rightType) throws RemoteException;

    public boolean isAdmin(String userName) throws RemoteException;

    public boolean deleteUser(String adminUserName, String adminPassword, String userName) throws RemoteException;

    public boolean deleteUsers(String adminUserName, String adminPassword, Vector users)  throws RemoteException;

    /**
     * These two overloads differ in scope: this one returns one host's rights as a Vector, and the
     * next returns a Hashtable covering every host.
     */
    public Vector getUserRights(String userName, String hostName) throws RemoteException;

    public Hashtable getUserRights(String userName) throws RemoteException;

    public String getUserGroup(String userName) throws RemoteException;

    public Vector getUserNames() throws RemoteException;

    /**
     * The first overload is an admin looking up any user, and the second is a user looking up
     * their own record with their own password.
     */
    public UserItem getUser(String adminUserName, String adminPassword, String userName) throws RemoteException;

    public UserItem getUser(String userName, String userPassword)  throws RemoteException;

    public boolean modifyUserPassword(String userName, String oldPassword, String newPassword) throws RemoteException;

    public boolean modifyUserNotification(String userName, String password, Vector eventTypes, String emailAddress) throws RemoteException;

    public boolean modifyUser(String userName, String password, String newPassword, Vector eventTypes, String emailAddress) throws RemoteException;

    /**
     * The two createUser overloads differ only in whether the notification events and the email
     * address are set at creation.
     */
    public boolean createUser(String adminUserName, String adminPassword, String userName, String password, Hashtable rights,
                              Vector eventTypes, String emailAddress) throws RemoteException;

    public boolean createUser(String adminUserName, String adminPassword, String userName, String password, Hashtable rights) throws RemoteException;

    public Hashtable listUserPrivilegeForCimom(String hostName) throws RemoteException;

    public boolean modifyUser(String adminUserName, String adminPassword, String userName, Hashtable rights, Vector eventTypes, String emailAddress) throws RemoteException;

    /**
     * userPrivilege maps each user name to that user's Vector of right codes for the one host
     * given.
     */
    public boolean modifyUserPrivilegeForCimom(String adminName, String password, String hostName, Hashtable userPrivilege) throws RemoteException;

    public Vector getNotifyEmails(String hostName, Integer eventType) throws RemoteException;

    /**
     * Holds the connection details for one CIMOM, in public fields that callers set directly.
     */
    public static class CIMOMItem implements Serializable
    {
        public String name;
        public String userName;
        public String password;
        public int portNumber;
        public String nameSpace;
        public Vector productTypes;

        /**
         * Strings start empty rather than null, and the port starts at the default, so a freshly
         * built item prints as
         * <name=,userName=,password=,portNumber=5988,nameSpace=,productTypes=null>.
         */
        public CIMOMItem ()
        {
            userName = "";
            name = "";
            password = "";
            portNumber = CIMOM_DEFAULT_PORTNUMBER;
            nameSpace = "";
            // A null productTypes means there is no list, and toXML then writes no productType
            // elements.
            productTypes = null;
        }

        /**
         * StringBuffer prints a null field as "null", and it prints a Vector through the Vector's
         * own toString.
         */
        public String toString()
        {
            StringBuffer buffer = new StringBuffer();

            buffer.append("<name=");
            buffer.append(name);
            buffer.append(",userName=");
            buffer.append(userName);
            buffer.append(",password=");
            buffer.append(password);
            buffer.append(",portNumber=");
            buffer.append(portNumber);
            buffer.append(",nameSpace=");
            buffer.append(nameSpace);
            buffer.append(",productTypes=");
            buffer.append(productTypes);
            buffer.append(">");

            return buffer.toString();
        }

        /**
         * Text fields go through RepositoryUtility.toXMLText, while the port and product codes are
         * numbers and are appended as they are. For a name "h1", port 5988 and products [2], the
         * output is <cimom
         * name="h1"><userName>…</userName><password>…</password><portNumber>5988</portNumber><nameSpace>…</nameSpace><productType>2</productType></cimom>.
         */
        public String toXML()
        {
            StringBuffer buffer = new StringBuffer();

            buffer.append("<cimom name=\"");
            buffer.append(RepositoryUtility.toXMLText(name));
            buffer.append("\">");

            buffer.append("<userName>");
            buffer.append(RepositoryUtility.toXMLText(userName));
            buffer.append("</userName>");

            buffer.append("<password>");
            buffer.append(RepositoryUtility.toXMLText(password));
            buffer.append("</password>");

            buffer.append("<portNumber>");
            buffer.append(portNumber);
            buffer.append("</portNumber>");

            buffer.append("<nameSpace>");
            buffer.append(RepositoryUtility.toXMLText(nameSpace));
            buffer.append("</nameSpace>");

            if (productTypes != null)
            {
                for (int i = 0; i < productTypes.size(); i++)
                {
                    // An element that is not an Integer throws ClassCastException here, and the
                    // rest of the XML is never produced.
                    Integer product = (Integer) productTypes.get(i);
                    buffer.append("<productType>");
                    buffer.append(product);
                    buffer.append("</productType>");
                }
            }

            buffer.append("</cimom>");

            return buffer.toString();
        }
    }

    /**
     * A named group and its rights. cimoms maps a host-name String to a Vector of right codes.
     */
    public static class UserGroupItem implements Serializable
    {
        public String name;
        public Hashtable cimoms;

        public UserGroupItem()
        {
            name = "";
            // The table starts empty rather than null, so toXML can enumerate it right after
            // construction.
            cimoms = new Hashtable();
        }

        public String toString()
        {
            StringBuffer buffer = new StringBuffer();

            buffer.append("<name=");
            buffer.append(name);
            buffer.append(",cimoms=");
            buffer.append(cimoms);
            buffer.append(">");

            return buffer.toString();
        }

        public String toXML()
        {
            StringBuffer buffer = new StringBuffer();

            buffer.append("<userGroup name=\"");
            buffer.append(RepositoryUtility.toXMLText(name));
            buffer.append("\">");

            // Hosts come out in the Hashtable's internal order, not in the order they were
            // inserted, so the order of the cimom elements is not tied to how the table was
            // filled.
            Enumeration enumeration = cimoms.keys();
            if (enumeration == null)
            {
                ;
            }
            else
            {
                while (enumeration.hasMoreElements())
                {
                    // Keys are cast to String and values to Vector, so entries of any other type
                    // throw ClassCastException.
                    String hostName = (String) enumeration.nextElement();
                    Vector rights = (Vector) cimoms.get(hostName);

                    buffer.append("<cimom name=\"");
                    buffer.append(RepositoryUtility.toXMLText(hostName));
                    buffer.append("\">");

                    // A host whose rights Vector is null still produces an empty cimom element, so
                    // the host remains visible in the XML.
                    if (rights != null)
                    {
                        for (int i = 0; i < rights.size(); i++)
                        {
                            Integer oneRight = (Integer) rights.get(i);
                            buffer.append("<right>");
                            buffer.append(oneRight);
                            buffer.append("</right>");
                        }
                    }

                    buffer.append("</cimom>");
                }
            }

            buffer.append("</userGroup>");

            return buffer.toString();
        }
    }

    /**
     * A user record. userGroup names the group whose rights apply to this user, and events lists
     * the event codes the user is notified about.
     */
    public static class UserItem implements Serializable
    {
        public String  name;
        public String  password;
        public String  userGroup;
        public Vector  events;
        public String  emailAddress;

        //it is supplementary item.
        public Hashtable  cimoms;

        public UserItem ()
        {
            name = "";
            password = "";
            userGroup = "";
            // A null events value means no notification list, and it also controls whether toXML
            // writes the email address.
            events = null;
            emailAddress = "";

            //it is supplementary item.
            cimoms = null;
        }

        public String toString()
        {
            StringBuffer buffer = new StringBuffer();

            buffer.append("<name=");
            buffer.append(name);
            buffer.append(",password=");
            buffer.append(password);
            buffer.append(",userGroup=");
            buffer.append(userGroup);
            buffer.append(",events=");
            buffer.append(events);
            buffer.append(",emailAddress=");
            buffer.append(emailAddress);
            buffer.append(",cimoms=");
            buffer.append(cimoms);
            buffer.append(">");

            return buffer.toString();
        }

        /**
         * Writes the user as a user element with escaped password and userGroup text, followed by
         * event and email elements when events is set. cimoms is not written to the XML at all.
         */
        public String toXML()
        {
            StringBuffer buffer = new StringBuffer();

            buffer.append("<user name=\"");
            buffer.append(RepositoryUtility.toXMLText(name));
            buffer.append("\">");

            buffer.append("<password>");
            buffer.append(RepositoryUtility.toXMLText(password));
            buffer.append("</password>");

            buffer.append("<userGroup>");
            buffer.append(RepositoryUtility.toXMLText(userGroup));
            buffer.append("</userGroup>");

            // The email address is written only inside this branch. A user with events == null
            // therefore gets no emailAddress element even when an address is set, while an empty
            // events Vector still writes it.
            if (events != null)
            {
                for (int i = 0; i < events.size(); i++)
                {
                    // Each event must be an Integer, or the cast throws ClassCastException.
                    Integer event = (Integer) events.get(i);
                    buffer.append("<event>");
                    buffer.append(event);
                    buffer.append("</event>");
                }
                buffer.append("<emailAddress>");
                buffer.append(RepositoryUtility.toXMLText(emailAddress));
                buffer.append("</emailAddress>");
            }

            buffer.append("</user>");

            return buffer.toString();
        }
    }
}
