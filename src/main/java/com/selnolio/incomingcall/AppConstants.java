/*
 * Shares two app-wide strings as static fields that are not final, so any code may reassign them
 * at runtime.
 */
package com.selnolio.incomingcall;

public class AppConstants {
    
    public static String CONTACTS_PATH = "contacts";
    
    public static String HELP_URL = "http://www.helppage.example/18639.html";
}
