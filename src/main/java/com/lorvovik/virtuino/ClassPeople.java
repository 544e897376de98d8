/*
 * Holds one contact's ID, name, number and three int settings; the constructor's call_receive
 * argument goes into receiveCalls.
 */
package com.lorvovik.virtuino;

public class ClassPeople {
    int ID;
    String name="";
    String number="";
    int    receive=0;
    int    send=0;
    int receiveCalls=0;

    public ClassPeople(int ID, String name, String number, int receive, int send, int call_receive) {
        this.ID = ID;
        this.name = name;
        this.number = number;
        this.receive = receive;
        this.send = send;
        this.receiveCalls =call_receive;
    }

}
