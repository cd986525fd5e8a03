/*
 * Fills the inherited CIMFeatures fields from the feature text the HTTP output reports: the CIM
 * validation value and one flag per supported functional group. Every field is reset first. A
 * field the text does not mention therefore stays null or false rather than keeping an earlier
 * value.
 */
package org.ralraria.wbemcmd.xml;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbemcmd.cimom.CIMFeatures;

public class XMLFeatures extends CIMFeatures {

	   public void getFeatures(HTTPOutput H)
	     throws CIMException {
	     
	     int i;
	     
	     cimValidation = null;
	     
	     basicread = false;
	     basicwrite = false;
	     schemamanipulation = false;
	     instancemanipulation = false;
	     qualifierdeclaration = false;
	     associationtraversal = false;
	     queryexecution = false;
	     
	     String s = H.getFeatures();
	     // Matching is case-insensitive because the whole text is lowercased, so the stored
	     // validation value is lowercase too.
	     s = s.toLowerCase();
	     
	     // The value is the text after the first ':' that follows the name, with leading spaces
	     // dropped, up to the end of the line ("\r\n" or "\n"). For example, "cimvalidation:  x\r\n"
	     // gives "x".
	     i = s.indexOf("cimvalidation");
	     if (i != -1)
	     {
	       String field = s.substring(i);
	       i = field.indexOf(":");
	       if (i != -1)
	       {
	         while (field.charAt(i + 1) == ' ') {
	           i++;
	         }
	         field = field.substring(i + 1);
	         i = field.indexOf('\n');
	         // The trim also removes the '\r' of a "\r\n" line end.
	         cimValidation = (i == -1 ? field : field.substring(0, i)).trim();
	       }
	     }
	     
	     i = s.indexOf("cimsupportedfunctionalgroups");
	     if (i > 0)
	     {
	       // The group names are searched in all the text after the header name, not only on its
	       // own line.
	       String groups = s.substring(i + "cimsupportedfunctionalgroups".length());
	       
	       // Each group is a plain substring test, so order and separators do not matter:
	       // "basic-read, query-execution" sets basicread and queryexecution and leaves the rest
	       // false.
	       i = groups.indexOf("basic-read");
	       if (i >= 0) {
	         basicread = true;
	       }
	       i = groups.indexOf("basic-write");
	       if (i >= 0) {
	         basicwrite = true;
	       }
	       i = groups.indexOf("schema-manipulation");
	       if (i >= 0) {
	         schemamanipulation = true;
	       }
	       i = groups.indexOf("instance-manipulation");
	       if (i >= 0) {
	         instancemanipulation = true;
	       }
	       i = groups.indexOf("qualifier-declaration");
	       if (i >= 0) {
	         qualifierdeclaration = true;
	       }
	       i = groups.indexOf("association-traversal");
	       if (i >= 0) {
	         associationtraversal = true;
	       }
	       i = groups.indexOf("query-execution");
	       if (i >= 0) {
	         queryexecution = true;
	       }
	     }
	   }

}
