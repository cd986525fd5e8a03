/*
 * Entry point whose main has an empty body, so running it does nothing.
 */
package com.alderia.cimProvider;

public class TestCIMProvider
{
    public static void main(String args[])
    {
    }
}
