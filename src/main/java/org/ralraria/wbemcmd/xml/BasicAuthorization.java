/*
 * Authorizer that checks user names and passwords against a table read from a plain-text file
 * named "passwords" in the working directory when init is called. The login, anonymous and
 * access-check switches all return false, and executeChecked runs the task on the calling thread.
 */
package org.ralraria.wbemcmd.xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Hashtable;

import org.ralraria.wbemcmd.utils.Log;

public class BasicAuthorization implements Authorizer
{
    private static String passwordPath = "passwords";

    /**
     * Maps user name to password; it stays empty until init, and also when the file can't be
     * opened, so authenticate then returns false for every user.
     */
    private Hashtable passwords = new Hashtable();


    public BasicAuthorization()
    {
    }

    public void init()
    {
        loadPasswordFile();
    }
    public boolean authenticate(String user,String password)
    {
        // An unknown user and a wrong password both give false; the comparison is exact and
        // case-sensitive.
        String pwd = (String)passwords.get(user);
        if(pwd == null)
            return false;
        return pwd.equals(password);
    }
    public boolean optionsRequireLogin()
    {
        return false;
    }
    public boolean allowAnonymous()
    {
        return false;
    }
    public boolean accessCheckEnabled()
    {
        return false;
    }
    public void executeChecked(Runnable run)
    {
        run.run();
    }
    private void loadPasswordFile()
    {
        BufferedReader in;

		try{
            in   = new BufferedReader(new FileReader(new File(passwordPath)));
        }
        catch (FileNotFoundException e)
        {   Log.println("Failed to open password file:"+passwordPath);
            return;
        }
        try
        {
           // each line is "user:password"
           while(true){
               String line = in.readLine();
               if(line == null)
                   break;
               int pos = line.indexOf(':');
               // Splits at the first colon and needs text on both sides, so "bob:a:b" stores
               // password "a:b" while ":x" and "bob:" are skipped; a repeated user keeps the last
               // line's password.
               if(pos > 0 && pos + 1 < line.length()){
                   String user = line.substring(0,pos);
                   String pswd = line.substring(pos + 1);
                   passwords.put(user, pswd);
               }
           }
        }
        catch(Exception e){}
    }
}
