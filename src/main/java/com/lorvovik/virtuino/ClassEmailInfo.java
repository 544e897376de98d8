/*
 * Holds one email record, made of an ID, the message text, a date stored as a long and an integer
 * status.
 */
package com.lorvovik.virtuino;

public class ClassEmailInfo {

       public int ID =-1;
    public String message = "";
      public long date = 0;
        public int status =0;

    public ClassEmailInfo(int ID,String message,long date,int status){
        this.ID = ID;this.message =message;this.date =date;this.status =status;
    }

}
