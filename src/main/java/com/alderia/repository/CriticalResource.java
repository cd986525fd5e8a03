package com.alderia.repository;

// Flags marking which DBs have been modified.
public class CriticalResource {

	public static Boolean hasModifiedCIMOMDB = Boolean.FALSE;
	public static Boolean hasModifiedUserDB = Boolean.FALSE;
	public static Boolean hasModifiedUserGroupDB = Boolean.FALSE;
}
