/*
 * Event record with public int fields and a text description, where toString prints one field per
 * line.
 */
package com.alderia.cimProvider;

public class UltraTrakEventObject
{
    public int m_eventType;
    public int m_eventLevel;
    public int m_eventIdType;
    public int m_eventId;
    public int m_diskId;
    public int m_arrayId;
    public String description;
    
    public String toString()
    {
        // Each entry starts with a newline, so the text opens with an empty line and ends with a
        // trailing newline, in the order type, level, id, array, id type, description.
        StringBuffer buffer = new StringBuffer();
        buffer.append("\nm_eventType=" + m_eventType);
        buffer.append("\nm_eventLevel=" + m_eventLevel);
        buffer.append("\nm_eventId=" + m_eventId);
        buffer.append("\nm_arrayId=" + m_arrayId);
        buffer.append("\nm_eventIdType=" + m_eventIdType);
        buffer.append("\ndescription=" + description);
        buffer.append("\n");
        return buffer.toString();
    }
    
}
