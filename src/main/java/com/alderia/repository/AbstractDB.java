package com.alderia.repository;

// Marker interface for all databases.
public interface AbstractDB {
	
}
