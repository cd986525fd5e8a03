/*
 * Binds native per-disk queries for a controller and exposes int-taking helpers that cast the
 * controller ID to char and forward the call. Most helpers return the native result unchanged,
 * while GetDiskTiming turns the timing code into a transfer-mode label. raEnumerateAllDisksWrap
 * lists a controller's disks through the same cast.
 */
package com.alderia.cimProvider;

class UltraTrak_DiskDrive
{
    /**
     * Each native call names the disk by its ID and the controller by a char; the Get helpers
     * below pass their results through.
     */
    public native int raGetDiskSize(int diskID,char controllerID);
    public native int raGetDiskTiming(int diskID ,char controllerID);
    public native int raGetDiskBlocks(int diskID,char controllerID);
    public native int raGetDiskBlockSize(int diskID,char controllerID);
    public native int raGetCylinders(int diskID,char controllerID);
    public native int raGetHeads(int diskID,char controllerID);
    public native int raGetSectors(int diskID,char controllerID);
    public native long raGetLogicalBlockAddress(int diskID,char controllerID);
    public native int raGetDiskFunctionalStatus(int diskID,char controllerID);
    public native int raGetDiskAssignmentStatus(int diskID,char controllerID);
    public native int raGetDiskMaintenanceStatus(int diskID,char controllerID);
    public native int raGetDiskSMARTStatus(int diskID,char controllerID);
    public native String raGetDiskName(int diskID,char controllerID);
    public  native int raGetChannelNumber(int diskID,char controllerID);
    public native int[] raEnumerateAllDisks(char controllerID);
    public native String raGetDiskSN(int diskID,char controllerID);
    public native String raGetDiskFMVer(int diskID,char controllerID);
    public native int raWipeoutBootSector(int diskID,char controllerID);
    public native int raWipeoutReserveSector(int diskID,char controllerID);
    public native int raGetNumberOfRetry(int diskID,char controllerID);
    public native int raSetNumberOfRetry(int diskID,int nRetry,char controllerID);
    public native int raStartBadLBACheck(int diskID,char controllerID);
    public  native int[] raGetDisk_IO_Statastics(int diskID,char controllerID);

    public UltraTrak_DiskDrive()
    {


    }

    public  int[] raEnumerateAllDisksWrap(int controllerID)
    {   
        //get the all disks present in the controller
        return raEnumerateAllDisks((char)controllerID);
    }
        /**
         * Codes 0 to 4 run downward from UDMA4 to UDMA0 and codes 8 and 9 add UDMA5 and UDMA6, so
         * code order is not speed order; any other code gives a fallback text, never null.
         */
        public String GetDiskTiming(int diskID,int controllerID)
       {
            String strbuf = null;
       		//get the timing mode for diskid
               	int diskTimingChannel=raGetDiskTiming(diskID,(char) controllerID);
        
		switch(diskTimingChannel)
		{
			case 0 : strbuf = "UDMA4";  break;				//ULTRA4
			case 1 : strbuf = "UDMA3"; break;                                //ULTRA3
			case 2 : strbuf = "UDMA2"; break;				//ULTRA2
			case 3 : strbuf = "UDMA1"; break;				//ULTRA1
			case 4 : strbuf = "UDMA0"; break;				//ULTRA0
			case 5 : strbuf = "DMA2"; break;			//DMA2
			case 6 : strbuf = "DMA1"; break;				//DMA1
			case 7 : strbuf = "DMA0"; break;				//DMA0
			case 8 : strbuf = "UDMA5"; break;                                 //ULTRA5
			case 9 : strbuf = "UDMA6"; break;                                 //ULTRA6
			default : strbuf = "Unknown timing mechanism"; break;
		}
                return strbuf;
        }

        /**
         * This and the helpers after it only cast the controller ID to char and return the native
         * value, so its meaning and any error codes come from the native layer.
         */
        public int GetDiskBlocks(int diskID,int controllerID)
        {
            return  raGetDiskBlocks(diskID,(char) controllerID);
        }

        public int GetDiskBlockSize(int diskID,int controllerID)
        {
            return  raGetDiskBlockSize(diskID,(char) controllerID);
        }

        public int GetCylinders(int diskID,int controllerID)
        {
            return  raGetCylinders(diskID,(char) controllerID);
        }

        public int GetHeads(int diskID,int controllerID)
        {
            return  raGetHeads(diskID,(char) controllerID);
        }

        public int GetSectors(int diskID,int controllerID)
        {
            return  raGetSectors(diskID,(char) controllerID);
        }
        
        /**
         * Returns a long because the native call does, unlike the int block count from
         * GetDiskBlocks.
         */
        public long GetLogicalBlockAddress(int diskID,int controllerID)
        {
            return  raGetLogicalBlockAddress(diskID,(char) controllerID);
        }
       
        /**
         * Returns the raw status code; no label mapping is done here, unlike the array status
         * helpers.
         */
        public int GetDiskFunctionalStatus(int diskID,int controllerID)
       { 
        	return raGetDiskFunctionalStatus(diskID,(char) controllerID);
        }

    	public int GetAssignmentStatus(int diskID,int controllerID)
        {
           	return raGetDiskAssignmentStatus(diskID,(char) controllerID);
        }

    	public int GetDiskMaintenanceStatus(int diskID,int controllerID)
        {
        	
            	return raGetDiskMaintenanceStatus(diskID,(char)controllerID);
        }
        public int GetSMARTStatus(int diskID,int controllerID)
       {
            	return raGetDiskSMARTStatus(diskID,(char) controllerID);
        } 
        
        public String GetDiskName(int diskID,int controllerID)
       {
            	return raGetDiskName(diskID,(char)controllerID);
        }


}
