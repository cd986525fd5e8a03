package org.ralraria.wbemcmd.cimom;

import com.alderia.cimProvider.PromiseProviderLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.SimpleEnum;

/**
 * <p>
 *   This module models the Disk Provider.  It reads and writes instances to/from
 *   disk files, and also has a cache
 * </p>
 * <p>
 *   An InstanceList is an index of instance objectpaths and the associated
 *   file ID that the instance is saved to.  There is one InstanceList per class
 * </p>
 *  <p>
 *    Each instance of a class is saved in a file that is identified by
 *    the file ID.  Instances are stored in the file in serialized format.
 *    Instances and instance lists read from disk are kept in memory caches.
 *  </p>
 *
 */
class CIMOMInstanceStoreDisk extends UtilNormalize implements CIMOMInstanceStore
{
  // Number of instances and instance lists to cache
  private static int INSTANCE_STORE_SIZE = 8192;
  private static int INSTANCE_LIST_STORE_SIZE = 256;
  private static int NO_INSTANCE_LIST_SIZE = 2048;

  /** The number of elements in the instanceStore */
  private int instanceStoreSize = 0;

  /**
   * A cache for instances.  The cache is implemented as a
   * Vector, and Hashtable.  The Hashtable keys are
   * composed of the classname and the instance file ID.
   * Each Hashtable entry also has an index into the Vector store.
   * The Vector is used to implement a FIFO.  We use the FIFO
   * to decide which entries to flush from the cache.
   */
  private int instanceFifoHead = 0;
  private Vector instanceFifo = new Vector();
  private Hashtable instanceStore = new Hashtable(INSTANCE_STORE_SIZE);

  /** The number of elements in the instanceListStore */
  private int instanceListStoreSize = 0;

  /** A cache for instance lists */
  private Hashtable instanceListStore = new Hashtable(INSTANCE_LIST_STORE_SIZE);

  /** The directory repository path */
  private String directoryPath;

  /** Remember which classes have no instances */
  private Hashtable noInstances = new Hashtable(NO_INSTANCE_LIST_SIZE);

  /** Base directory for storing instances */
  private static String INSTANCE_REPOSITORY_PATH =
      GlobalConfig.persistenceDir + "instances" + File.separator;
  /** Filename for storing instance lists */
  private static String INSTANCE_LIST_FILENAME = "instancelist";

  /**
   * Stores information about cached instances - also is used to index the FIFO queue
   */
  class InstanceAndIndex {
    CIMInstance ci;
    int index;
    InstanceAndIndex(CIMInstance ci, int index) {
      this.ci = ci;
      this.index = index;
    }

    int getIndex() {
     return index;
    }

    CIMInstance getInstance() {
      return ci;
    }
  }

  /**
   * Cache an instance in memory.  This procedure implements a primitive FIFO queue (a Vector)
   *
   * @param c    The cache key of the instance
   * @param ci   The instance
   */
  private synchronized void cacheInstance(String c, CIMInstance ci) {
    // Take the current head slot and advance the head. The head wraps to 0 at INSTANCE_STORE_SIZE,
    // so with 8192 the slot after 8191 is 0.
    int index = instanceFifoHead++;
    if (instanceFifoHead >= INSTANCE_STORE_SIZE)
      instanceFifoHead = 0;

    // Remove this entry from the FIFO
    try {
      // Find and delete the old instance
      // May be possible that the FIFO does not contain a
      // valid entry. In that case we cause an exception - we can ignore it.
      String delInstance = (String)instanceFifo.elementAt(index);

      // Whatever key still occupies this slot is evicted from instanceStore before the new key
      // takes the slot.
      if (delInstance != null) {
        // Drop the displaced instance from the cache.
        instanceStore.remove(delInstance);
      }
    }
    catch (Exception e) {
      // Ignore the exception. The Fifo is empty, so nothing to delete;
    }

    // add the instance to the Hashtable
    instanceStore.put(c, new InstanceAndIndex(ci, index));

    // Add the new instance to the FIFO
    instanceFifo.setElementAt(c, index);

    instanceStoreSize++;
  }


  /**
   * Remove an instance from cache.
   *
   * @param c    The cache key of the instance
   */
  private synchronized void removeInstanceFromCache(String c) {
    // A key that is not cached gives null. The FIFO is left alone, and removing a missing
    // Hashtable key does nothing.
    InstanceAndIndex oldInstance = (InstanceAndIndex)instanceStore.get(c);

    // Remove this entry from the FIFO
    try {
      // May be possible that the FIFO does not contain a
      // valid entry. In that case we cause an exception - we can ignore it.
      if (oldInstance != null)
        instanceFifo.setElementAt(null, oldInstance.getIndex());
    }
    catch (Exception e) {
      // Ignore the exception. The Fifo is empty, so nothing to delete;
    }


    // remove the instance from the Hashtable
    instanceStore.remove(c);

    instanceStoreSize--;
  }

  /**
   * Cache an instance we already have in memory.  This procedure implements a primitive FIFO queue (a Vector)
   *
   * @param c    The cache key of the instance
   */
  private synchronized void reCacheInstance(String c) {
    // Only a key that is already cached is moved to the head slot. An uncached key is ignored, and
    // the caller must load it from disk instead.
    InstanceAndIndex oldInstance = (InstanceAndIndex)instanceStore.get(c);

    if (oldInstance != null) {

           // Remove this entry from the FIFO
      instanceFifo.setElementAt(null, oldInstance.getIndex());

      // Same head advance and wrap as in cacheInstance. The key that held the new head slot is
      // evicted.
      int index = instanceFifoHead++;
      if (instanceFifoHead >= INSTANCE_STORE_SIZE)
      instanceFifoHead = 0;

      // Remove this entry from the FIFO
      try {
        // Find and delete the old instance
        // May be possible that the FIFO does not contain a
        // valid entry. In that case we cause an exception - we can ignore it.
        String delInstance = (String)instanceFifo.elementAt(index);

        if (delInstance != null) {
          // Drop the displaced instance from the cache.
          instanceStore.remove(delInstance);
        }
      }
      catch (Exception e) {
        // Ignore the exception. The Fifo is empty, so nothing to delete;
      }

    // Add the new instance to the FIFO
      instanceFifo.setElementAt(c, index);
      instanceStore.put(c, new InstanceAndIndex(oldInstance.getInstance(), index));
    }
  }



  /**
   * Returns the instance list. If we already have an instance list for the class,
   * we use that. Instance lists are a index of instance objectpaths associated with
   * a unique instance ID. The instance ID is the filename of the serialized object.
   *
   * @param  className  The name of the class we are fetching
   * @return The list, or null if there is none
   *
   */
  private InstanceList fetchInstanceList(String className) throws CIMException
  {
    // The in-memory list is tried first. loadInstanceListFromDisk puts a list it reads into
    // instanceListStore, so disk is read at most once per class while the list stays cached.
    InstanceList il = (InstanceList)instanceListStore.get(className);

    if (il == null) {
      il = loadInstanceListFromDisk(className);
    }

    return il;
  }

  /**
   * Give an enumeration of all instances of the class.
   *
   * @param className -- the class whose instances are returned
   * @throws CIMException
   */
  public synchronized java.util.Enumeration getCIMInstances(String className) throws CIMException
  {
    SimpleEnum e = new SimpleEnum();

    // Cache keys, noInstances entries and directory names all use the normalized class name, so
    // every entry point normalizes first.
    className = UtilNormalize.normalizeClassPath(className);

    // A remembered empty class is answered without touching disk. Only createInstance clears this
    // mark.
    if (noInstances.containsKey(className))
      return e;

    InstanceList il = fetchInstanceList(className);

    // If there are no instances, return an empty enumeration.
    if (il == null) {
      // A class with no readable instance list file is remembered as empty.
      noInstances.put(className, className);
      return e;
    }

    Enumeration objectsList = il.elements();
    Integer fileID;

     // Loop thru the list of instances and construct a new enumeration with the
     // complete instance built.  Instances that cannot be read are skipped.
     while (objectsList.hasMoreElements()) {
       fileID = (Integer) objectsList.nextElement();
       CIMInstance instance = null;

        // See if it's in our cache.
       String instanceKey = className + ":" + fileID;
       InstanceAndIndex ii = (InstanceAndIndex)instanceStore.get(instanceKey);
       if (ii == null) {
         // loadInstanceFromDisk caches what it reads and returns null on any read failure. A null
         // instance is skipped below, so unreadable files drop out of the result.
         instance = loadInstanceFromDisk(className, fileID);
       } else {
        // It's in the cache. Force the element to a top of the
        // list, thus making the cache a LRU cache!
         reCacheInstance(instanceKey);
         // The reference was taken before reCacheInstance ran, so the instance returned is the one
         // found in the cache.
         instance = ii.getInstance();
       }

       if (instance != null) {
         // Return the instance to the caller
         e.addElement(instance);
      }
    }

    return e;
  }


  /**
   * Fetch an instance from the store.
   *
   * @param path -- the object path of the instance to fetch
   * @throws CIMException if the instance is not found
   */

  public synchronized CIMInstance getCIMInstance(CIMObjectPath path)
        throws CIMException
  {
    // The normalized object path is the key into the instance list. Creation and deletion
    // normalize the same way, so lookups match.
    String instanceOPString = UtilNormalize.normalizePath(path);
    String className = UtilNormalize.normalizeClassPath(path.getObjectName());

    InstanceList il = null;
    Integer fileID;

    il = fetchInstanceList(className);

    // Only check for a fileID if we have an instance list
    if (il == null) {
      noInstances.put(className, className);
      throw new CIMException("CIM_ERR_NOT_FOUND",
        "Could not find " + path.toString() + " because no instances for class");
    } else {
      try {
      // getFileID throws when the path is not in the list. That is reported as CIM_ERR_NOT_FOUND.
      fileID = il.getFileID(instanceOPString);
      } catch (CIMException x) {
        throw new CIMException("CIM_ERR_NOT_FOUND",
          "Could not find " + path.toString() + " in instance list");
      }
    }

    CIMInstance instance = null;

     // See if it's in our cache.
    String instanceKey = className + ":" + fileID;
    InstanceAndIndex ii = (InstanceAndIndex)instanceStore.get(instanceKey);

    if (ii == null) {
      // If the instance file cannot be read, null is returned here instead of an exception.
      instance = loadInstanceFromDisk(className, fileID);
    } else {
     // It's in the cache.  Recache it to the head of the queue
      reCacheInstance(instanceKey);
      instance = ii.getInstance();
    }

    // Return the instance to the caller
    return instance;
  }

  /**
   * Delete an instance from the store. We just remove it from both the instance
   * and instance list store.
   *
   * @param opath -- the object path of the instance to delete
   * @throws CIMException
   */
  public synchronized void deleteInstance(CIMObjectPath opath) throws CIMException
  {
    String instanceOPString = UtilNormalize.normalizePath(opath);
    String className = UtilNormalize.normalizeClassPath(opath.getObjectName());
    InstanceList il;
    Integer fileID;

    // See if we have a instance list
    il = fetchInstanceList(className);

    if (il == null) {
      noInstances.put(className, className);
      throw new CIMException("CIM_ERR_NOT_FOUND",
        "Could not find " + opath.toString() + " because no instances for class");
    }

    // Only check for a fileID if we have an instance list
    try {
      fileID = il.getFileID(instanceOPString);
    } catch (CIMException x) {
      throw new CIMException("CIM_ERR_NOT_FOUND",
        "Could not find " + opath.toString() + " in instance list");
    }

    // The list is updated and persisted before the instance file is deleted.
    il.removeInstance(instanceOPString);
    il.setDirty();

    // When the last instance goes, the list file is deleted and the class is marked empty. The
    // emptied list object stays in instanceListStore and is reused by a later createInstance.
    if (il.isEmpty()) {
      removeInstanceListFromDisk(className);
      noInstances.put(className, className);
    }
    else {
      // Save the instance list so the change is persistent.
      saveInstanceListToDisk(className, il);
    }

    // Delete the instance from the filesystem and cache
    removeInstance(className, fileID);
  }

  /**
   * Create an instance in our store.  We generate a filename and persist the
   *  information to disk.
   *
   * @param op  The object path of the new instance
   * @param instance   The instance to store
   * @throws CIMException
   */
  public synchronized void createInstance(CIMObjectPath op, CIMInstance instance) throws CIMException
  {
     // The class comes from the instance, not from op. Both must name the same class or the list
     // and the files will disagree.
     String className = UtilNormalize.normalizeClassPath(instance.getClassName());
     String instanceOPString = UtilNormalize.normalizePath(op);

    // Fetch or create the instance list for this class
    InstanceList instanceList = (InstanceList)instanceListStore.get(className);

    if (instanceList == null)
      instanceList = loadInstanceListFromDisk(className);

    // A new list is cached now and first reaches disk when it is saved below.
    if (instanceList == null) {
      instanceList = new InstanceList();
      instanceListStore.put(className, instanceList);
      instanceListStoreSize ++;
    } else {
      // Make sure we are not already saved as an instance
      if (instanceList.instanceExists(instanceOPString)) {
        // Duplicates are detected by normalized object path. Nothing is written when one is found.
        throw new CIMException("CIM_ERR_ALREADY_EXISTS",
                               "The instance " + op.toString() + " already exists");
      }
    }

    // Create a new instance list entry for this instance and
    // save away the instance.
    Integer fileID = new Integer(instanceList.addInstance(instanceOPString,op));

    instanceList.setDirty();
    // The list is saved before the instance. This save creates the class directory if it is
    // missing, so the directory exists for the instance file.
    saveInstanceListToDisk(className, instanceList);

    // Save our instance to disk
    saveInstanceToDisk(className, fileID, instance);

    // Add this instance to the cache
    String instanceKey = className + ":" + fileID;

    // The instance is cached only after both disk writes have returned.
    cacheInstance(instanceKey, instance);

    // Clears the empty-class mark so getCIMInstances sees the new instance.
    noInstances.remove(className);
  }


  /**
   * Update an existing instance in the store and persist it to disk.
   *
   * @param op  The object path of the instance
   * @param instance   The new instance value
   * @throws CIMException if the instance is not found
   */
  public synchronized void setInstance(CIMObjectPath op, CIMInstance instance) throws CIMException
  {

     String className = UtilNormalize.normalizeClassPath(instance.getClassName());
     String instanceOPString = UtilNormalize.normalizePath(op);

    // Fetch the instance list for this class
    InstanceList instanceList = (InstanceList)instanceListStore.get(className);

    if (instanceList == null)
      instanceList = loadInstanceListFromDisk(className);

    if (instanceList == null) {
      throw new CIMException("CIM_ERR_NOT_FOUND",
                               "The instance " + op.toString() + " was not found");
    }

    Integer fileID;

    try {
      // Only an existing instance can be updated. An unknown path is reported as CIM_ERR_NOT_FOUND
      // and nothing is written.
      fileID = instanceList.getFileID(instanceOPString);
    } catch (CIMException x) {
      throw new CIMException("CIM_ERR_NOT_FOUND",
        "Could not find " + op.toString() + " in instance list");
    }

    String instanceKey = className + ":" + fileID;
    InstanceAndIndex ii = (InstanceAndIndex)instanceStore.get(instanceKey);
    // A cached copy is dropped and its file deleted before the new version is written to the same
    // file ID. An uncached instance's file is overwritten directly.
    if (ii != null )
      removeInstance(className, fileID);

    // Save our instance to disk
    saveInstanceToDisk(className, fileID, instance);

    // Add this instance to the cache
    cacheInstance(instanceKey, instance);
  }

  /**
   * Find out if an instance already exists
   *
   * @param op instance to check for
   * @return true if it exists, otherwise false.
   */
  public synchronized boolean instanceExists(CIMObjectPath op)
    throws CIMException
  {
    String instanceOPString = UtilNormalize.normalizePath(op);
    String className = UtilNormalize.normalizeClassPath(op.getObjectName());

    InstanceList instanceList = fetchInstanceList(className);
    if (instanceList == null)
      return false;

    Integer fileID;
    try {
      fileID = instanceList.getFileID(instanceOPString);
    } catch (CIMException x) {
      return false;
    }

    String instanceKey = className + ":" + fileID;
    InstanceAndIndex ii = (InstanceAndIndex)instanceStore.get(instanceKey);

    // A cached entry is enough. Otherwise the file must be readable, and a successful read also
    // caches the instance.
    if (ii != null)
      return true;
    else {
      if (loadInstanceFromDisk(className, fileID) != null)
        return true;
      else
        return false;
    }
  }

  /**
   * <p>
   * Load an instance list from disk for the given class.
   * </p>
   *
   * @param className
   * @return the InstanceList
   */
  private InstanceList loadInstanceListFromDisk(String className)
    throws CIMException
  {
    InstanceList instanceList = null;

    // The list lives at <directoryPath>/<className>/instancelist.
    File f = new File(directoryPath + File.separator + className, INSTANCE_LIST_FILENAME);
    try {
      FileInputStream fi = new FileInputStream(f);
      try {
        ObjectInputStream oi  =
            new ObjectInputStream(new BufferedInputStream(fi));

        // Any failure, including a missing file, is logged and yields null. Callers treat null as
        // "class has no instances".
        instanceList = (InstanceList)oi.readObject();
        instanceList.setClean();
        instanceListStore.put(className, instanceList);
        instanceListStoreSize++;
        oi.close();
      } finally {
        fi.close();
      }
    }
    catch (java.lang.Exception e) {
      PromiseProviderLog.log("CIMOMInstanceStoreDisk=" + e);
    }

    return instanceList;
  }

  /**
   * <p>
   * Make an attempt at saving the instance list.  If the directory is not there,
   * add the directory and try again.
   * </p>
   *
   * @param className
   * @param instanceList
   * @throws CIMException
   */
  private void saveInstanceListToDisk(String className, InstanceList instanceList)
                      throws CIMException
  {
    try  {
      saveInstanceListToDiskULM(className, instanceList);
    } catch (CIMException ce) {
      // Retry only when the class directory is absent. If it exists, the first error is real and
      // is rethrown. A second failure after mkdir propagates.
      File f = new File(directoryPath, className);
      if (f.exists())
        throw ce;

      // The class directory does not exist yet; create it and retry.
      f.mkdir();
      saveInstanceListToDiskULM(className, instanceList);
    }
  }

  /**
   * Save an instance list to disk.  Fails if the class directory
   * does not exist.
   */
  private void saveInstanceListToDiskULM(String className, InstanceList instanceList)
                      throws CIMException
  {
    File f = new File(directoryPath + File.separator + className, INSTANCE_LIST_FILENAME);

    try {
      FileOutputStream fo = new FileOutputStream(f);
      try {
        ObjectOutputStream oo  =
            new ObjectOutputStream(new BufferedOutputStream(fo));

        instanceList.setClean();
        oo.writeObject(instanceList);
        oo.close();
      } finally {
        fo.close();
      }
    }
    catch (java.io.FileNotFoundException e) {
      PromiseProviderLog.log("CIMOMInstanceStoreDisk=" + e);
      throw new CIMException("CIM_ERR_NOT_FOUND",
          "Saving " + className + " in file " + f.getAbsolutePath());
    } catch (java.io.IOException e) {
      PromiseProviderLog.log("CIMOMInstanceStoreDisk=" + e);
      throw new CIMException("CIM_ERR_NOT_FOUND",
        "I/O Error=" + e.toString() + " while loading " + f.getAbsolutePath());
    }
  }

  private synchronized void removeInstanceListFromDisk(String className)
  {
    File f = new File(directoryPath + File.separator + className, INSTANCE_LIST_FILENAME);
    // A missing file is not an error here; the result of delete is not checked.
    f.delete();
  }


  /**
   * Load an instance from disk and cache it.  If the instance cannot be
   * read, return null.
   *
   * @param className  The class of the instance
   * @param fileID   The filename of the instance
   * @throws CIMException
   */
  private CIMInstance loadInstanceFromDisk(String className,
                                           Integer fileID)
    throws CIMException
  {
    CIMInstance instance = null;

    // The instance file is named by the decimal file ID, so ID 3 is read from
    // <directoryPath>/<className>/3.
    File f = new File(directoryPath + File.separator + className, fileID.toString());

    try {
      FileInputStream fi = new FileInputStream(f);
      try {
        ObjectInputStream oi  =
            new ObjectInputStream(new BufferedInputStream(fi));

        instance = (CIMInstance)oi.readObject();
        cacheInstance(className + ":" + fileID, instance);
        oi.close();
      } finally {
        fi.close();
      }
    }
    catch (java.lang.Exception e) {
      PromiseProviderLog.log("CIMOMInstanceStoreDisk=" + e);
    }

    return instance;
  }

  /**
  * Saves a serialized CIM instance to disk in a directory named after its class.
  * <p>
  * If we fail to save and the directory is missing, create the directory
  * and try again.
  * </p>
  */
  private void saveInstanceToDisk(String className, Integer fileID,
                                  CIMInstance instance)
                      throws CIMException
  {
    try {
      saveInstanceToDiskULM(className, fileID, instance);
    } catch (CIMException ce) {
      // Same rule as for instance lists: the directory is created only when absent, then one retry
      // is made.
      File d = new File(directoryPath, className);
      if (d.exists())
        throw ce;

      // At this point, the directory does not exist.  We
      // add the directory and attempt to write again.
      d.mkdir();
      saveInstanceToDiskULM(className, fileID, instance);
    }
  }

  /**
  * Saves a serialized CIM instance to disk in a directory named after its class.
  * <pre>I will serialize the instance to a file called fileID. To find the instance
  * in the filesystem, all you need is the className and fileID of the instance.</pre>
  */
  private void saveInstanceToDiskULM(String className, Integer fileID,
                                  CIMInstance instance)
                      throws CIMException
  {
    File f = new File(directoryPath + File.separator + className, fileID.toString());

    try {
      FileOutputStream fo = new FileOutputStream(f);
      try {
        ObjectOutputStream oo  =
            new ObjectOutputStream(new BufferedOutputStream(fo));
        oo.writeObject(instance);
        oo.close();
      } finally {
        fo.close();
      }
    }
    catch (FileNotFoundException e) {
      PromiseProviderLog.log("CIMOMInstanceStoreDisk.saveInstanceToDiskULM(FileNotFoundException):" + e.toString());
      throw new CIMException("CIM_ERR_NOT_FOUND",
          "Saving " + className + " in file " + f.getAbsolutePath());
    } catch (IOException e) {
      PromiseProviderLog.log("CIMOMInstanceStoreDisk.saveInstanceToDiskULM(IOException):" + e.toString());
      throw new CIMException("CIM_ERR_NOT_FOUND",
          "I/O Error=" + e.toString() + " while loading " + f.getAbsolutePath());
    } catch (Exception e) {
      PromiseProviderLog.log("CIMOMInstanceStoreDisk.saveInstanceToDiskULM:" + e.toString());
    }

  }

  /**
   * Remove an instance from disk - we also remove it from our cache
   * @param className
   * @param fileID
   */
  private void removeInstance(String className,
                                  Integer fileID)
                      throws CIMException
  {
    // The cache entry is removed even when the file could not be deleted.
    File f = new File(directoryPath + File.separator + className, fileID.toString());
    f.delete();
    removeInstanceFromCache(className + ":" + fileID);
  }

  /** No default constructor */
  private CIMOMInstanceStoreDisk() {}

  /** The only useful constructor */
  CIMOMInstanceStoreDisk(String repositoryName)
  {
    // Each repository gets its own subdirectory under the instances base directory.
    directoryPath = INSTANCE_REPOSITORY_PATH + repositoryName;

    File directory = new File(INSTANCE_REPOSITORY_PATH);
    // mkdirs creates the base and any missing parents. The repository directory below then needs
    // only mkdir, because its parent exists.
    if (!directory.exists())
      directory.mkdirs();

    directory = new File(directoryPath);
    if (!directory.exists())
      directory.mkdir();

    // Pre-sizes the FIFO with null slots so elementAt on any slot from 0 to INSTANCE_STORE_SIZE-1
    // finds null for an unused slot.
    for (int i = 0; i < INSTANCE_STORE_SIZE; i++) {
      instanceFifo.addElement(null);
    }
  }
}
