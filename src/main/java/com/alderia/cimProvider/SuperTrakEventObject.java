package com.alderia.cimProvider;

/** Structured class for an event */

public class SuperTrakEventObject {

    public int m_eventType;
    public int m_eventLevel;
    public int m_eventId;
    public int m_arrayId;
    public int m_diskId;
    public int m_eventIdType;
    public String description;

    /**
     * The toString method for the class.
     * 
     * @return String returns the class data as a single string.
     */
    public String toString() {
        // Lists the fields one per line. m_diskId is not included.
        StringBuffer buffer = new StringBuffer();

        buffer.append("m_eventType=".concat(String.valueOf(m_eventType)));
        buffer.append("\nm_eventLevel=".concat(String.valueOf(m_eventLevel)));
        buffer.append("\nm_eventId=".concat(String.valueOf(m_eventId)));
        buffer.append("\nm_arrayId=".concat(String.valueOf(m_arrayId)));
        buffer.append("\nm_eventIdType=".concat(String.valueOf(m_eventIdType)));
        // A null description is printed as "null".
        buffer.append("\ndescription=".concat(String.valueOf(description)));
        buffer.append("\n");
        return buffer.toString();
    }
}
