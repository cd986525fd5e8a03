/*
 * Runs as an endless background loop that checks three dirty flags in CriticalResource. For each
 * flag that is set, it turns the matching database (CIMOM, user or user group) into XML with toXML
 * and writes it under DATABASEPATH. The databases raise these flags and this thread clears them,
 * so all the changes made between two passes cost one file write. Between passes it sleeps for
 * UPDATEDBTIMER milliseconds.
 */
package com.alderia.repository;

// Periodically writes every modified database back to its XML file.
public class UpdateDBThread extends Thread
{
    String       filePath;
    StringBuffer buffer;

    public void  run()
    {
        while (true)
        {
            // The test compares references, so it matches only the Boolean.TRUE constant that the
            // updateDB methods assign. The flag is cleared before serializing, so a change made
            // while the XML is being built sets it again and is written on the next pass.
            if (CriticalResource.hasModifiedCIMOMDB == Boolean.TRUE)
            {
                buffer                           = new StringBuffer();
                CriticalResource.hasModifiedCIMOMDB      = Boolean.FALSE;
                buffer.append(CIMOMDB.toXML());
                filePath = RepositoryConfigure.DATABASEPATH + RepositoryConfigure.CIMOMDBNAME;
                FileOperation.writeFile(filePath,buffer.toString());
                RepositoryLog.log("Update the CIMOM DB.");
            }

            if (CriticalResource.hasModifiedUserDB == Boolean.TRUE)
            {
                buffer                           = new StringBuffer();
                CriticalResource.hasModifiedUserDB       = Boolean.FALSE;
                buffer.append(UserDB.toXML());
                filePath = RepositoryConfigure.DATABASEPATH + RepositoryConfigure.USERDBNAME;
                FileOperation.writeFile(filePath,buffer.toString());
                RepositoryLog.log("Update the User DB.");
            }

            if (CriticalResource.hasModifiedUserGroupDB == Boolean.TRUE)
            {
                buffer                           = new StringBuffer();
                CriticalResource.hasModifiedUserGroupDB  = Boolean.FALSE;
                buffer.append(UserGroupDB.toXML());
                filePath = RepositoryConfigure.DATABASEPATH + RepositoryConfigure.USERGROUPDBNAME;
                FileOperation.writeFile(filePath,buffer.toString());
                RepositoryLog.log("Update the User Group DB.");
            }

            try
            {
                Thread.sleep(RepositoryConfigure.UPDATEDBTIMER);
            }
            catch(InterruptedException e)
            {
                RepositoryLog.log("UpdateDBThread::run:" + e.toString());
                e.printStackTrace();
            }
        }
    }

    protected void  finalize() throws Throwable
    {
        RepositoryLog.log("UpdateDBThread:finalize.");
    }
}
