/*
 * Holds a recipient's ID, name and address with integer receive and send flags; the constructor
 * takes name before email.
 */
package com.lorvovik.virtuino;

public class ClassEmailUser {
    int ID;
    String email,name;
    int receive, send;

    public ClassEmailUser(int ID,String name,String email,int receive,int send){
        this.ID=ID;this.email=email;this.receive=receive;this.send=send;this.name=name;
    }


}
