package org.ralraria.wbemcmd.cimom;

import com.alderia.cimProvider.PromiseProviderLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbemcfg.GlobalConfig;

/**
 * <p>
 *   The class store of the disk repository.  Every class is kept in
 *   memory as in the memory store, and each change is also written to
 *   <persistenceDir>classes/<namespace>/<normalized class name>, one
 *   serialized class per file.  All files are read at construction;
 *   a file that cannot be read is logged and skipped.
 * </p>
 */
class CIMOMClassStoreDisk extends CIMOMClassStoreMemory
{
  /** The repository directory path */
  private File directory;

  CIMOMClassStoreDisk(String rep)
  {
    directory = new File(GlobalConfig.persistenceDir + "classes" + File.separator + rep);
    if (!directory.exists())
      directory.mkdirs();

    String[] fileList = directory.list();
    if (fileList == null)
      return;
    for (int i = 0; i < fileList.length; i++) {
      File f = new File(directory, fileList[i]);
      try {
        ObjectInputStream oi =
            new ObjectInputStream(new BufferedInputStream(new FileInputStream(f)));
        try {
          CIMClass cc = (CIMClass)oi.readObject();
          classStore.put(normalizeClassPath(cc.getName()), cc);
        } finally {
          oi.close();
        }
      } catch (Exception e) {
        PromiseProviderLog.log("CIMOMClassStoreDisk=" + e + " while loading " + f.getAbsolutePath());
      }
    }
  }

  public synchronized void setClass(CIMClass cc) throws CIMException
  {
    super.setClass(cc);
    File f = new File(directory, normalizeClassPath(cc.getName()));
    try {
      ObjectOutputStream oo =
          new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
      oo.writeObject(cc);
      oo.close();
    } catch (IOException e) {
      PromiseProviderLog.log("CIMOMClassStoreDisk=" + e);
      throw new CIMException("CIM_ERR_FAILED",
          "I/O Error=" + e.toString() + " while saving " + f.getAbsolutePath());
    }
  }

  public synchronized void deleteClass(String className) throws CIMException
  {
    super.deleteClass(className);
    new File(directory, normalizeClassPath(className)).delete();
  }
}
