/*
 * Holds one password record; the single constructor sets all five fields, replacing the initial
 * values on creation.
 */
package com.lorvovik.virtuino;

public class ClassPassword {
    public int ID=0;
    public String password="";
    public int  level=1;
    public int  type=0;
    public int status=0;

    public ClassPassword(int ID, String password, int level, int type, int status) {
        this.ID = ID;
        this.password = password;
        this.level = level;
        this.type = type;
        this.status=status;
    }

}
