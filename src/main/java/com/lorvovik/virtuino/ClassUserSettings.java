/*
 * Stores two user settings as ints, keep-screen-on and auto-connect-on-startup, exactly as passed
 * in.
 */
package com.lorvovik.virtuino;

public class ClassUserSettings {
    int keepScreenON;
    int autoConnectOnStartup;
    public ClassUserSettings(int keepScreenON, int autoConnectOnStartup){
        this.keepScreenON=keepScreenON;
        this.autoConnectOnStartup=autoConnectOnStartup;


    }


}
