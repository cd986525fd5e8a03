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

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbemcfg.GlobalConfig;

/**
 * <p>
 *   This is the qualifier cache for the disk repository.  We always
 *   read qualifiers into cache and assume that there are not
 *   enough qualifiers values to worry about running out of memory.
 * </p>
 *
 */

class CIMOMQualifierStoreDisk extends UtilNormalize implements CIMOMQualifierStore
{
  /**
   * This is only the initial Hashtable capacity. All qualifiers are held in memory regardless of
   * count.
   */
  private static int QUAL_STORE_SIZE = 256;

  /** The list of Qualifiers in the directory */
  private Hashtable qualStore = new Hashtable(QUAL_STORE_SIZE);

  /** The repository directory path */
  private String directoryPath;

  private static String QUAL_REPOSITORY_PATH =
      GlobalConfig.persistenceDir + "qualifiers" + File.separator;

  /**
   * Get a qualifier from the store
   *
   * @param op  The objectpath of the qualifier
   * @return The qualifier type
   * @throws CIMException  If the qualifier is not found
   */
  public synchronized CIMQualifierType getQualifier(CIMObjectPath op)
    throws CIMException
  {
      // Lookups use the normalized name, the same key under which loading and creation store
      // entries.
      String qPath = UtilNormalize.normalizeQualPath(op);
      CIMQualifierType q = (CIMQualifierType)qualStore.get(qPath);
      if (q == null)
        throw new CIMException("CIM_ERR_NOT_FOUND",
              "Qualifier " + op + " not found");
      return q;
  }

  /**
   * Delete a qualifier
   *
   * @param op   The objectpath of the qualifier
   */
  public synchronized void deleteQualifier(CIMObjectPath op)
    throws CIMException
  {
    String qPath = UtilNormalize.normalizeQualPath(op);
    // The in-memory entry is removed before the file. If the file delete then fails, the exception
    // is thrown after the entry is already gone.
    CIMQualifierType qual = (CIMQualifierType)qualStore.remove(qPath);

    if (qual == null)
      throw new CIMException("CIM_ERR_NOT_FOUND",
            "Qualifier " + op + " not found");

    // The file name is the normalized path of op. saveQualifierToFile names files by the
    // normalized qualifier name, so the two must normalize to the same string.
    removeQualifierFromFile(op);
  }

  /**
   * Create a new qualifier
   *
   * @param qt   The qualifiertype to add to the store
   */
  public synchronized void createQualifier(CIMQualifierType qt)
    throws CIMException
  {

    String qPath = UtilNormalize.normalizeQualPath(qt.getName());

    // Duplicates are judged by the normalized name. Two names differing only in what normalization
    // removes collide.
    if (qualStore.containsKey(qPath)) {
      throw new CIMException("CIM_ERR_ALREADY_EXISTS",
            "Qualifier " + qt.getName() + " already in store");
    }

    // Update the store
    qualStore.put(qPath, qt);
    // Memory is updated before the write. A write failure throws but leaves the new entry in
    // qualStore.
    saveQualifierToFile(qt);
  }

  /**
   * Set the value of a qualifier in the store.  There is no
   * existence error
   *
   * @param qt   The qualifiertype to add to the store
   */
  public synchronized void setQualifier(CIMQualifierType qt)
    throws CIMException
  {
    // There is no existence check: an existing qualifier is replaced and a new one is added, both
    // in memory and on disk.
    String qPath = UtilNormalize.normalizeQualPath(qt.getName());

    // Update the store
    qualStore.put(qPath, qt);
    saveQualifierToFile(qt);
  }


  /**
   * Returns an enumeration of qualifiers in the store
   *
   * @return Enumeration of qualifiers in the store
   */
  public Enumeration getQualifiers()
    throws CIMException
  {
      return qualStore.elements();
  }


  /** No default constructor */
  private CIMOMQualifierStoreDisk() {}

  /** The only available constructor */
  CIMOMQualifierStoreDisk(String rep)
  {
      directoryPath = QUAL_REPOSITORY_PATH + rep;

      File directory = new File(QUAL_REPOSITORY_PATH);
      if (!directory.exists())
        directory.mkdirs();

      directory = new File(directoryPath);
      if (!directory.exists())
        directory.mkdir();

      try {
        loadQualifiers();
      } catch (CIMException c) {
        // Not reached: loadQualifiers skips a qualifier that cannot be read.
      }
  }

  /** Preload the qualifier store */
  private void loadQualifiers() throws CIMException
  {
    File directory = new File(directoryPath);
    // list returns null when the path is not a readable directory. That is treated as no stored
    // qualifiers.
    String[] fileList = directory.list();

    if (fileList == null)
      return;

    for (int i = 0; i < fileList.length; i++) {
      // A file that cannot be read is skipped (loadQualifierFromFile logs it), so the other
      // qualifiers still load.
      try {
        loadQualifierFromFile(fileList[i]);
      } catch (CIMException c) {
      }
    }
  }

  /**
   * <p>
   * Load a qualifier from disk.  Used at startup time.
   * </p>
   *
   * @param qualifierFileName
   * @return The parsed serialized object
   */
  private CIMQualifierType loadQualifierFromFile(String qualifierFileName)
    throws CIMException
  {
    CIMQualifierType c = null;
    File f = new File(directoryPath, qualifierFileName);
    try {
      FileInputStream fi = new FileInputStream(f);
      try {
        ObjectInputStream oi  =
            new ObjectInputStream(new BufferedInputStream(fi));

          c = (CIMQualifierType)oi.readObject();
          // The key is rebuilt from the stored qualifier's name, not from the file name.
          qualStore.put(UtilNormalize.normalizeQualPath(c.getName()), c);
          oi.close();
      } finally {
        fi.close();
      }
    }
    catch (FileNotFoundException e) {
      PromiseProviderLog.log("CIMOMQualifierStoreDisk=" + e);
      throw new CIMException("CIM_ERR_NOT_FOUND",
            "Searching for " + qualifierFileName + " in file " + f.getAbsolutePath());
    } catch (IOException e) {
      PromiseProviderLog.log("CIMOMQualifierStoreDisk=" + e);
      throw new CIMException("CIM_ERR_NOT_FOUND",
              "I/O Error=" + e.toString() + " while loading " + f.getAbsolutePath());
    } catch (ClassNotFoundException e) {
      PromiseProviderLog.log("CIMOMQualifierStoreDisk=" + e);
      throw new CIMException("CIM_ERR_NOT_FOUND",
            "Internal Error - could not load qualifier, " + e.toString() +
            " while loading " + f.getAbsolutePath());
    } catch (Exception e) {
      PromiseProviderLog.log("CIMOMQualifierStoreDisk=" + e);
      throw new CIMException("CIM_ERR_NOT_FOUND",
              "Internal Error - could not load qualifier," + e.toString() +
              " while loading " + f.getAbsolutePath());
    }
    return c;
  }

  /**
  * Saves a serialized CIM qualifier to a file named after the normalized qualifier name.
  */
  private void saveQualifierToFile(CIMQualifierType element)
                      throws CIMException
  {
    // The file name equals the in-memory key, so a later write of the same qualifier overwrites
    // this file.
    File f = new File(directoryPath, UtilNormalize.normalizeQualPath(element.getName()));

    try {
      FileOutputStream fo = new FileOutputStream(f);
      try {
        ObjectOutputStream oo  =
            new ObjectOutputStream(new BufferedOutputStream(fo));

        oo.writeObject(element);
        oo.close();
      } finally {
        fo.close();
      }
    }
    catch (FileNotFoundException e) {
      PromiseProviderLog.log("CIMOMQualifierStoreDisk=" + e);
      throw new CIMException("CIM_ERR_FAILED",
            "Saving " + element.getClass().getName() + " in file " + f.getAbsolutePath());
    } catch (IOException e) {
      PromiseProviderLog.log("CIMOMQualifierStoreDisk=" + e);
      throw new CIMException("CIM_ERR_FAILED",
          "I/O Error=" + e.toString() + " while loading " + f.getAbsolutePath());
    }
  }


  /**
  * Removes the file holding a serialized CIM qualifier.
  */
  private void removeQualifierFromFile(CIMObjectPath op)
    throws CIMException
  {
    File f = new File(directoryPath, UtilNormalize.normalizeQualPath(op));
    boolean status = f.delete();

    // A missing file also makes delete return false, so it is reported as CIM_ERR_FAILED.
    if (!status) {
      throw new CIMException("CIM_ERR_FAILED",
            "Could not delete file " + f.getAbsolutePath());
    }
  }


}
