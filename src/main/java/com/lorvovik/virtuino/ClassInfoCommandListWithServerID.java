/*
 * Pairs a server ID with a list of info command strings, which the constructor starts empty.
 */
package com.lorvovik.virtuino;

import java.util.ArrayList;

public class ClassInfoCommandListWithServerID {

    public int serverID;
    public ArrayList<String> infoCommandList;

    public ClassInfoCommandListWithServerID() {
        this.infoCommandList=new ArrayList<String>();
    }
}
