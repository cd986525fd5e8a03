/*
 * Reads the properties of one disk through native routines, keyed by disk ID. Most public getters
 * pass straight through to a matching native method. GetDiskTiming turns a native timing code into
 * a readable transfer-mode name. raEnumerateAllDisksWrap returns the IDs that the other methods
 * take. The native methods need their library loaded before use.
 */
package com.alderia.cimProvider;

class SuperTrak_DiskDrive
{
   public SuperTrak_DiskDrive()
   {
   
   }

   public native int raGetDiskSize(int diskID);
   public native int raGetDiskTiming(int diskID);
   /**
    * Codes 0 to 4 give UDMA4 down to UDMA0, 5 to 7 give DMA2 down to DMA0, and 8 gives UDMA5; so a
    * native result of 3 returns "UDMA1".
    */
   public String GetDiskTiming(int diskID)
   {
	   String strbuf=null;
	   int timingValue=raGetDiskTiming(diskID);
	   switch(timingValue)
	   {
	      case 0:
	         strbuf =new String("UDMA4");
	         break;
	      case 1:
	         strbuf =new String("UDMA3");
	         break;
	      case 2:
	         strbuf =new String("UDMA2");
	         break;
	      case 3:
	         strbuf =new String("UDMA1");
	         break;
	      case 4:
	         strbuf =new String("UDMA0");
	         break;
	      case 5:
	         strbuf =new String("DMA2");
	         break;
	      case 6:
	         strbuf =new String("DMA1");
	         break;
	      case 7:
	         strbuf =new String("DMA0");
	         break;      
	      case 8:
	         strbuf =new String("UDMA5");
	         break;
	      // Any code outside 0..8, negative ones included, gives this text rather than null.
	      default:
	         strbuf =new String("Unknown timing mechanism");
	         
	   }
	   return strbuf;
   } 
   public native int raGetDiskBlocks(int diskID);
   public int GetDiskBlocks(int diskID)
   {
   	return raGetDiskBlocks(diskID);
   }
   public native int raGetDiskBlockSize(int diskID);
   public int GetDiskBlockSize(int diskID)
   {
   	return raGetDiskBlockSize(diskID);   
   }   
   public native int raGetCylinders(int diskID);
   public int GetCylinders(int diskID)
   {
   	return raGetCylinders(diskID);
   }   
   public native int raGetHeads(int diskID);
   public int GetHeads(int diskID)
   {
   	return raGetHeads(diskID);
   }   
   public native int raGetSectors(int diskID);
   public int GetSectors(int diskID)
   {
   	return raGetSectors(diskID);
   }   
   public native long raGetLogicalBlockAddress(int diskID);
   public long GetLogicalBlockAddress(int diskID)
   {
   	return raGetLogicalBlockAddress(diskID);
   }   
   public native int raGetDiskFunctionalStatus(int diskID);
   public int GetDiskFunctionalStatus(int diskID)
   {
   	return raGetDiskFunctionalStatus(diskID);
   }   
   
   public native int raGetDiskAssignmentStatus(int diskID);
   public int GetAssignmentStatus(int diskID)
   {
   	return raGetDiskAssignmentStatus(diskID);
   }   
      
   public native int raGetDiskMaintenanceStatus(int diskID);
   public int GetDiskMaintenanceStatus(int diskID)
   {
   	return raGetDiskMaintenanceStatus(diskID);
   }
     
   public native int raGetDiskSMARTStatus(int diskID);
   public int GetSMARTStatus(int diskID)
   {
   	return raGetDiskSMARTStatus(diskID);
   } 
    
   public native String raGetDiskName(int diskID);
   public String GetDiskName(int diskID)
   {
   	return raGetDiskName(diskID);
   }   
   public native int raGetChannelNumber(int diskID);
   public native int[] raEnumerateAllDisks();
   /**
    * Returns the native array of disk IDs unchanged, so a null from the native side reaches the
    * caller as null.
    */
   public int[] raEnumerateAllDisksWrap()
   {
   	return raEnumerateAllDisks();
   }
}
