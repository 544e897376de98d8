/*
 * Holds the settings of an SMS widget: position, width and height, panel, command text,
 * edit-dialog flag, color, response and description, all set by one constructor.
 */
package com.lorvovik.virtuino;

public class ClassComponentSMS extends ClassComponentBase{
    public int ID=-1;
    public int viewOrder=0;
    public double x;
    public double y;
    public int width;
    public int height;
    public int panelID;
    public String command;
    public int editDialog;
    public int color;
    public String response;
    public String description;

    /**
     * viewOrder sits between command and editDialog in the parameter list, not where its field is
     * declared, so arguments must follow this order.
     */
    public ClassComponentSMS(int ID, double x, double y, int width, int height, int panelID, String command, int viewOrder, int editDialog, int color, String response, String description) {
        this.ID = ID;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.panelID = panelID;
        this.command = command;
        this.viewOrder = viewOrder;
        this.editDialog = editDialog;
        this.color = color;
        this.response = response;
        this.description = description;
    }
}
