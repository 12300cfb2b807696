package com.sybase.util;

/**
 * Stand-in for the maker's debugging utility, which can't be had here: only the one member that
 * dbdiff calls, printing each debug line to standard output.
 */
public class Dbg
{
    public static void println( String s )
    {
        System.out.println( s );
    }
}
