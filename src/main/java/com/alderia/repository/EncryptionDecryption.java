/*
 * Encrypts and decrypts whole byte arrays with DES in ECB mode with PKCS5 padding, using one key
 * and one Cipher built once in the static initializer and shared by both methods. Each call
 * re-inits the Cipher for its own mode before doFinal, so it does not depend on the previous
 * call's mode.
 */
package com.alderia.repository;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 *  DES encryption and decryption of DB file content.
 */
public class EncryptionDecryption {
	/**
	 * DESKeySpec takes its key from the first 8 bytes of this array.
	 */
	static byte[] desKeyData =  { 0, 0, 0, 0,
	                              0, 0, 0, 0,
	                              0, 0, 0, 0,
	                              0, 0, 0, 0 };
	static DESKeySpec desKeySpec = null;
	static SecretKeyFactory keyFactory = null;
	static SecretKey desKey = null;
	static Cipher desCipher = null;
	
	static 
	{
		// If any step throws, the fields after it stay null, and later Encrypt and Decrypt calls
		// fail inside their try blocks and return null.
		try
		{
			desKeySpec = new DESKeySpec(desKeyData);
			keyFactory = SecretKeyFactory.getInstance("DES");
			desKey = keyFactory.generateSecret(desKeySpec);
			desCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			
			if((desKeySpec!=null)&&(keyFactory!=null)&&(desKey!=null)&&(desCipher!=null))
			{
				RepositoryLog.log("Initializing encryption algorithm finished.");
			}
			else
			{
				RepositoryLog.log("Initializing encryption algorithm failed.");
			}
			
		}
		catch(Exception e)
		{
			RepositoryLog.log("EncrytionDecryption::static:" + e.toString());
			e.printStackTrace();
		}
	}
	
	// Return null if fails.
	// The content must be encrypted byte content.
	public static byte[] Decrypt(byte[] content)
	{
		byte[] result = null;
		
		try {
			 // The input length must be a multiple of 8 with valid padding; otherwise doFinal
			 // throws and null is returned.
			 desCipher.init(Cipher.DECRYPT_MODE, desKey);
			 result = desCipher.doFinal(content);
			
		}catch(Exception e)
		{
			RepositoryLog.log("EncrytionDecryption::Decrypt:" + e.toString());
			e.printStackTrace();
		}
		
		return result;
	}
	
	// Return null if fails.
	// The content must be byte content.
	public static byte[] Encrypt(byte[] content)
	{	
		byte[] result = null;
		
        try {
		   desCipher.init(Cipher.ENCRYPT_MODE, desKey);
		   
		   // Output is padded up to the next multiple of 8: 10 bytes become 16, and 16 bytes
		   // become 24.
		   result = desCipher.doFinal(content);		
			
        }catch(Exception e)
        {
			RepositoryLog.log("EncrytionDecryption::Encrypt:" + e.toString());
			e.printStackTrace();

        }
        
		return result;
	}
}
