/*
 * Groups extra settings with starting values: 4 for each attempt count, 32 for both memory sizes
 * and 0 for every flag.
 */
package com.lorvovik.virtuino;

public class ClassMoreSettings {
        int communicationAttempts=4;
        int bluetoothConnectionAttempts=4;
        int  talkbackStatus=0;
        int dvMemorySize=32;
        int vMemorySize=32;
        int supportVer4Widgets=0;
        int supportDV=0;
        int useDefautFolders=0;
}
