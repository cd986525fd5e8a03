package org.ralraria.wbemcmd.xml;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbemcmd.cimom.CIMFeatures;

/**
 * Sets the feature flags from the server's features text, which H returns.
 */
public class XMLFeatures extends CIMFeatures {

	   public void getFeatures(HTTPOutput H)
	     throws CIMException {
	     
	     int i;
	     
	     // Every flag is reset first, so results from an earlier call never carry over.
	     cimValidation = (String)null;
	     
	     basicread = false;
	     basicwrite = false;
	     schemamanipulation = false;
	     instancemanipulation = false;
	     qualifierdeclaration = false;
	     associationtraversal = false;
	     queryexecution = false;
	     
	     String s = H.getFeatures();
	     // The text is lowercased, so matching ignores case and cimValidation is stored
	     // lowercased.
	     s = s.toLowerCase();
	     
	     // The value is the text after the first ':' that follows the name, with leading spaces
	     // dropped, up to the end of the line ("\r\n" or "\n"). For example, "cimvalidation:  x\r\n"
	     // gives "x".
	     i = s.indexOf("cimvalidation");
	     if (i != -1)
	     {
	       String s2 = s.substring(i);
	       i = s2.indexOf(":");
	       if (i != -1)
	       {
	         while (s2.charAt(i + 1) == ' ') {
	           i++;
	         }
	         s2 = s2.substring(i + 1);
	         i = s2.indexOf('\n');
	         cimValidation = (i == -1 ? s2 : s2.substring(0, i)).trim();
	       }
	     }
	     
	     i = s.indexOf("cimsupportedfunctionalgroups");
	     if (i > 0)
	     {
	       // Group names are matched as substrings anywhere after the header name, not only on
	       // that header's line.
	       String s2 = s.substring(i + "cimsupportedfunctionalgroups".length());
	       
	       i = s2.indexOf("basic-read");
	       if (i >= 0) {
	         basicread = true;
	       }
	       i = s2.indexOf("basic-write");
	       if (i >= 0) {
	         basicwrite = true;
	       }
	       i = s2.indexOf("schema-manipulation");
	       if (i >= 0) {
	         schemamanipulation = true;
	       }
	       i = s2.indexOf("instance-manipulation");
	       if (i >= 0) {
	         instancemanipulation = true;
	       }
	       i = s2.indexOf("qualifier-declaration");
	       if (i >= 0) {
	         qualifierdeclaration = true;
	       }
	       i = s2.indexOf("association-traversal");
	       if (i >= 0) {
	         associationtraversal = true;
	       }
	       i = s2.indexOf("query-execution");
	       if (i >= 0) {
	         queryexecution = true;
	       }
	     }
	   }

}
