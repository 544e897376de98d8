/*
 * Base view that every panel widget extends, supplying do-nothing or neutral defaults (-1 for pin,
 * server and type, null for clones and command info, 0 for order and database ID) which subclasses
 * override as needed. It also holds the shared drag delay and the rule for hiding a hidden widget
 * outside edit mode.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class CustomView_base extends View implements View.OnClickListener {
    /**
     * Milliseconds a finger must be held before a subclass starts dragging the widget in edit
     * mode; it is static, so all widgets share one value.
     */
    static int startMoveDelay = 300;
    boolean isHidden = false;
    Bitmap bitmap_no_server = null;
    private Context context_;


    public CustomView_base(Context context) {
        super(context);
        context_ = context;
    }

    public CustomView_base(Context context, AttributeSet attrs) {
        super(context, attrs);
        context_ = context;
    }

    public void onDeleteExtra() {
    }

    public void reloadPinSettings() {
    }

    public void reloadData() {
    }

    public void onEditModeChanged() {
        // A widget flagged hidden disappears only outside edit mode, so it can still be seen and
        // moved while editing; all other widgets are made visible, and the redraw lets edit-mode
        // decorations appear or vanish.
        if (isHidden & !ActivityMain.editMode) this.setVisibility(View.INVISIBLE);
        else this.setVisibility(View.VISIBLE);
        invalidate();
    }

    public void onConnect() {
    }

    public void onDisconnect(int ID) {
    }

    public void setSettings() {
    }

    public boolean clearServer(int server, int serverType) {
        return false;
    }

    public int checkSMS(ClassSMS sms) {
        return 0;
    }

    public int getPin() {
        return -1;
    }

    public int getServerID() {
        return -1;
    }

    public void onDelete() {
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void saveToPanel(ClassDatabase controller) {
    }

    public void executeEvent(int eventID, int viewID) {
    }

    /**
     * Returning null tells callers that this widget kind cannot be duplicated.
     */
    public View cloneOfWidget(ClassDatabase controller) {
        return null;
    }

    public void setViewOrder(int order, ClassDatabase controller) {
    }

    public int getViewOrder() {
        return 0;
    }

    public int getDatabaseID() {
        return 0;
    }

    public void showSettingsWindow() {
    }

    public boolean hasModifiedParameters() {
        return false;
    }

    public void lifePulse() {
    }

    public String getInfoSMS() {
        return "";
    }

    public ArrayList<String> getInfoCommand(int pin, int serverID) {
        return null;
    }

    public int getType() {
        return -1;
    }

    public void onDestroy(){    }

    @Override
    public void onClick(View v) {

    }
}
