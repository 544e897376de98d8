/*
 * Holds one system SMS command entry; the constructor sets its ID, enable value, command and
 * description.
 */
package com.lorvovik.virtuino;

public class ClassSMS_system {
    public int ID=0;
    public int enable=0;
    public String command="";
    public String description="";

    public ClassSMS_system(int ID, int enable, String command, String description) {
        this.ID = ID;
        this.enable = enable;
        this.command = command;
        this.description = description;
    }

}
