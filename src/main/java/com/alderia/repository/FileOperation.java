/*
 * Reads and writes whole DB files as UTF-8 text, passing the bytes through EncryptionDecryption
 * when RepositoryConfigure.USEENCRYPTION is set, so the flag must be the same when a file is read
 * as when it was written. Both methods report failure by logging and returning null or false
 * instead of throwing.
 */
package com.alderia.repository;

import java.io.File;
import java.io.RandomAccessFile;

// Reads and writes DB files, decrypting and encrypting them when encryption is enabled.
public class FileOperation {
	
   public static String readFile(String filePath)
   {
	   String result = null;
	   File file = new File(filePath);
	   if(!file.exists()||!file.canRead())
	   {
		   RepositoryLog.log("Cannot read the file:"+filePath);
		   return null;
	   }
	   long fileSize = file.length();
	  
	   try
	   {
		   RandomAccessFile raf = new RandomAccessFile(filePath,"r");
		   if(raf==null)
			   return null;
		   
		   byte[] fileContent = null;
		   
		   // One array holds at most Integer.MAX_VALUE bytes, so a longer file is read only up to
		   // that many bytes.
		   if(fileSize> Integer.MAX_VALUE )
		   {
			   fileSize = Integer.MAX_VALUE;
			   RepositoryLog.log("The file is so large. We aren't designed to deal with so many users.");
		   }
		   
		   fileContent = new byte[(int)fileSize];
		
		   raf.read(fileContent, 0, (int)fileSize);	   
		   
		   if(RepositoryConfigure.USEENCRYPTION)
		   {
			   // The whole file is decrypted as one block, since it was written encrypted in one
			   // doFinal call.
			   byte[] decryptedContent = EncryptionDecryption.Decrypt(fileContent);
			   result = new String(decryptedContent, "UTF-8");
		   }
		   else
		   {
			   result = new String(fileContent, "UTF-8");
		   }
		
           raf.close();		   
	   }
	   catch(Exception e)
	   {
		   RepositoryLog.log("FileOperation::readFile:"+e.toString());
		   e.printStackTrace();
	   }
	   
	   return result;
   }
   
   
   public static boolean writeFile(String filePath, String fileContent)
   {
	   File file = new File(filePath);
	   // A file that does not exist yet is allowed; opening it in rw mode creates it.
	   if(file.exists()&&!file.canWrite())
	   {
		   RepositoryLog.log("Cannot write file:"+filePath);
		   return false;
	   }
	   
	   RandomAccessFile raf = null;
	   try{
		      raf = new RandomAccessFile(filePath,"rw");
		      if(raf==null)
		    	  return false;
		      
		      if(RepositoryConfigure.USEENCRYPTION)
		      {
		    	  // Encrypt the content before writing.
		    	  byte[] encryptContent = null;
		    	  encryptContent = EncryptionDecryption.Encrypt(fileContent.getBytes("UTF-8"));
		    	  if(encryptContent==null)
		    	  {
		    		  RepositoryLog.log("Cannot encrypt in writeFile: filePath="+filePath);
		    		  raf.close();
		    		  return false;
		    	  }
		    	  raf.write(encryptContent);
		      }
		      else
		      {
		    	  raf.write(fileContent.getBytes("UTF-8"));
		      }
		      // If the old file was 500 bytes and the new content 300, this cuts off the last 200
		      // old bytes, which writing alone would leave behind.
		      raf.setLength(raf.getFilePointer());  // truncate what is left of the old content.
			  
		      raf.close();
		      return true;
	   }
	   catch(Exception e)
	   {
		   RepositoryLog.log("FileOperation::writeFile:"+e.toString());
		   e.printStackTrace();
		   // Errors while closing are ignored so the method still returns false.
		   try { if(raf!=null) raf.close(); } catch(Exception ce) {}
		   return false;
	   }
   }
}
