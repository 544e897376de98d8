/*
 * Shows dialogs for choosing, viewing, editing and deleting board pin maps. selectorBoard lists
 * the default boards together with those read from the boards database, returns a tapped board
 * through CallbackInterfaceBoard.onSelect, and opens the constructor's pin-map dialog from a row's
 * edit icon or the add icon. The constructor lists a board's pins, edits single pins through
 * showPinMapItemWindow, and inserts, updates or deletes the board in the database. Every database
 * step first asks getBoardsDatabaseFilename for a path and does nothing when it gets an empty
 * string.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ClassSelectorPinMap {

    CallbackInterface callBack;

    /**
     * Lets the pin editor window hand back a freshly built pin item; the receiver decides where it
     * goes in its list.
     */
    interface CallbackInterface{
        void onSave(ClassPinItem item);
    }

    /**
     * onSelect gets a board that was tapped in the list or just saved; onDelete is called only
     * after the board was removed from the database.
     */
    interface CallbackInterfaceBoard{
        void onSelect(ClassPinMapOfBoard item);
        void onDelete();
    }

    /**
     * An ID above zero marks a board that the list opens as editable and that a save updates
     * rather than inserts; the default 0 leads to a read-only view from the list and to an insert
     * on save.
     */
    static class ClassPinMapOfBoard{
        public int ID=0;
        public String boardName;
        public String boardInfo;
        public int boardCode=0;
        public int boardCategory=0;
        ArrayList<ClassPinItem> pinsOfMapList =new ArrayList<>();
    }

    /**
     * The three type flags are ints, and every check in this class treats only the value 1 as set;
     * any other value reads as unset.
     */
    public static class ClassPinItem{
        public int pin=0;
        public String pinName="";
        public String pinInfo="";
        public int isPWM=0;
        public int isAnalog=0;
        public int isDigital=0;

        public ClassPinItem(){

        }

        /**
         * The argument order is digital, analog, PWM, which is not the field order, so callers
         * must pass the flags in this order.
         */
        public ClassPinItem(int pin,String pinName,int isDigital,int isAnalog,int isPWM){
            this.pin=pin;
            this.pinName=pinName;
            this.isDigital=isDigital;
            this.isAnalog=isAnalog;
            this.isPWM=isPWM;
        }

    }

    /**
     * Returns the full database path, or an empty string when storage cannot be used; callers
     * treat the empty string as "skip the database".
     */
    public static String getBoardsDatabaseFilename(Context CC){
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // From Android 6 on, storage needs a runtime permission; without it the user gets a toast
        // and a permission request, and this call still returns empty, so the action has to be
        // retried once permission is granted.
        if (currentapiVersion >= android.os.Build.VERSION_CODES.M) {
            if (!PublicVoids.doesUserHaveStoragePermission(CC)) {
                PublicVoids.showToast(CC, "No permission");
                PublicVoids.makePermitionRequest(CC);
                // Permission not available
                return "";
            }
        }

        // The path is the external storage root, then the boards folder, then the database file
        // name, joined with no separator added here.
        if (Environment.getExternalStorageDirectory().canWrite())
            return  Environment.getExternalStorageDirectory().getPath() + ActivityMain.boards_folder + ClassDatabaseBoards.databaseFilename;
        return "";
    }

    /**
     * Builds and shows the board list dialog; the chosen board reaches the caller only through
     * callBack_, which may be null.
     */
    public static void selectorBoard(final Context CC,  final CallbackInterfaceBoard callBack_){
        ArrayList<ClassPinMapOfBoard> listData=ClassArduinoBoardSettings.getDefaultBoards();

        // When no database path is available, the list shows only the default boards.
        String DBPath=getBoardsDatabaseFilename(CC);
        if (DBPath.length()>0) {
            ClassDatabaseBoards DB_boards = new ClassDatabaseBoards(CC, DBPath);
            // The default list is handed to getAllBoards and replaced by whatever list it returns.
            listData = DB_boards.getAllBoards(listData);
        }

        final Dialog dialog=new Dialog(CC);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_board_list);
        final ListView listView= dialog.findViewById(R.id.list);
        final ListAdapterBoard adapter=new ListAdapterBoard(CC,listData);
        adapter.dialog=dialog;
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The dialog is dismissed before the callback runs, so the callback can open its
                // own dialog on top of whatever lies beneath.
                ClassPinMapOfBoard pinMapOfBoard =(ClassPinMapOfBoard) adapter.getItem(position);
                dialog.dismiss();
                if (callBack_!=null) callBack_.onSelect(pinMapOfBoard);
            }
        });

        ImageView IV_add= dialog.findViewById(R.id.IV_add);
        IV_add.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_add.setOnClickListener(new View.OnClickListener() { //add new board button
            @Override
            public void onClick(View v) {
                // Opens an empty, editable pin-map dialog; the created object is not kept, since
                // the dialog and its listeners hold everything they need. A saved board is
                // appended to this list and redrawn, and onDelete has nothing to do because a new
                // board has no delete icon.
                ClassSelectorPinMap selectorPinMap=new ClassSelectorPinMap(CC, true, null, new CallbackInterfaceBoard() {
                    @Override
                    public void onSelect(ClassPinMapOfBoard item) {
                        adapter.listData.add(item);
                        adapter.notifyDataSetChanged();
                    }
                    public void onDelete(){

                    }
                });
            }
        });

        ImageView IV_back= dialog.findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows a board's pin map; editable turns on row editing, the OK (save) icon and, for an
     * existing board, the delete icon. Otherwise the name field is disabled and only back is
     * active.
     */
    public ClassSelectorPinMap(final Context CC, final boolean editable, final ClassPinMapOfBoard pinMapOfBoard, final CallbackInterfaceBoard callBack_){

        ArrayList<ClassPinItem> pinMapArrayListTemp=new ArrayList<>();

        // With no board given, a blank map is built with BOARD_PINS_COUNT pins numbered from 0 and
        // named by their number. With a count of 3, for example, the pins are 0, 1 and 2, named
        // "0", "1" and "2", with all flags 0.
        if (pinMapOfBoard==null) {
            for (int i = 0; i < ClassArduinoBoardSettings.BOARD_PINS_COUNT; i++) {
                ClassPinItem item = new ClassPinItem();
                item.pin = i;
                item.pinName = ""+i;
                pinMapArrayListTemp.add(item);
            }
        }else pinMapArrayListTemp=pinMapOfBoard.pinsOfMapList;

        // The rows work on a copy of the list: edits replace entries in the copy only, so leaving
        // with back keeps the board's own list unchanged.
        final ArrayList<ClassPinItem> pinMapListTemp=new ArrayList<>(pinMapArrayListTemp);

        final Dialog dialog=new Dialog(CC);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pin_map_list_window);

        final EditText ET_boardName= dialog.findViewById(R.id.ET_boardName);
        ListView listView= dialog.findViewById(R.id.list);

        if (pinMapOfBoard!=null) ET_boardName.setText(pinMapOfBoard.boardName);

        final ListAdapterPinMap adapter=new ListAdapterPinMap(CC,pinMapListTemp);
        adapter.dialog=dialog;
        listView.setAdapter(adapter);

        // Rows respond to taps only when editable, so a read-only map cannot be changed.
        if (editable) listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final ClassPinItem item =(ClassPinItem) adapter.getItem(position);

                showPinMapItemWindow(CC,item, new CallbackInterface() {
                    @Override
                    public void onSave(ClassPinItem item) {
                        // The editor returns a new object, so the entry at the tapped position is
                        // replaced rather than changed in place.
                        adapter.listData.set(position,item);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });

        ImageView IV_OK= dialog.findViewById(R.id.IV_OK);
        if (editable) {
            IV_OK.setVisibility(View.VISIBLE);
            IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
            IV_OK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If no database path is available, the save does nothing and the dialog stays
                    // open.
                    String DBPath=getBoardsDatabaseFilename(CC);
                    if (DBPath.length()>0) {
                        ClassDatabaseBoards DB_boards = new ClassDatabaseBoards(CC, DBPath);


                        ClassPinMapOfBoard boardItem = new ClassPinMapOfBoard();
                        boardItem.boardName = ET_boardName.getText().toString();

                        // An empty name is stored as "noname".
                        if (boardItem.boardName.length() == 0) boardItem.boardName = "noname";

                        boardItem.pinsOfMapList = pinMapListTemp;
                        // The ID of the opened board decides the operation: above 0 updates that
                        // row, while 0 (a new board or one with ID 0) inserts a new row.
                        if (pinMapOfBoard != null) boardItem.ID = pinMapOfBoard.ID;
                        if (boardItem.ID > 0) DB_boards.updateBoard(boardItem);
                        else DB_boards.insertBoard(boardItem);
                        dialog.dismiss();
                        // The callback receives the newly built board, not the one passed in, so
                        // its boardInfo stays null and its code and category stay 0.
                        if (callBack_ != null) callBack_.onSelect(boardItem);
                    }
                }
            });
        }
        else ET_boardName.setEnabled(false);

        ImageView IV_del= dialog.findViewById(R.id.IV_del);
        // Deleting is offered only for an editable board that already exists.
        if (editable & pinMapOfBoard!=null) {
            IV_del.setVisibility(View.VISIBLE);
            IV_del.setOnTouchListener(PublicVoids.imageViewTouchListener);
            IV_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title=ET_boardName.getText().toString();
                    // The confirmation shows the question text with the current name field on the
                    // next line.
                    new ClassSelectorYesNo(CC, CC.getResources().getString(R.string.delete_board_question) + "\n" + title, new ClassSelectorYesNo.YesNoSelectorCallbackInterface() {
                        @Override
                        public void onSelect(int btnID) {
                            if (btnID == ClassSelectorYesNo.ID_OK) {
                                // The pin-map dialog closes as soon as the user confirms; if no
                                // database path is available, nothing is deleted and onDelete is
                                // not called.
                                dialog.dismiss();
                                String DBPath=getBoardsDatabaseFilename(CC);
                                if (DBPath.length()>0) {
                                    ClassDatabaseBoards DB_boards = new ClassDatabaseBoards(CC, DBPath);

                                    DB_boards.deleteBoard(pinMapOfBoard.ID);
                                    if (callBack_ != null) callBack_.onDelete();
                                }
                            }
                        }
                    });
                }
            });
        }


        ImageView IV_back= dialog.findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }




    /**
     * Opens a dialog for one pin, filled from pin. Saving builds a new item and leaves pin
     * untouched, so a closed or cancelled window never alters the list entry.
     */
    void showPinMapItemWindow(Context CC, final ClassPinItem pin, final CallbackInterface callBack_){
        CC.getResources();
        final Dialog dialog=new Dialog(CC);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pin_map_item);
        final EditText ET_title= dialog.findViewById(R.id.ET_title);
        TextView TV_index= dialog.findViewById(R.id.TV_index);
        final CheckBox CB_digital= dialog.findViewById(R.id.CB_digital);
        final CheckBox CB_analog= dialog.findViewById(R.id.CB_analog);
        final CheckBox CB_pwm= dialog.findViewById(R.id.CB_pwm);
        ImageView IV_OK= dialog.findViewById(R.id.IV_OK);

        ET_title.setText(pin.pinName);
        TV_index.setText(""+pin.pin);
        // Each check box is set both ways, so a flag with a value other than 1 shows as unchecked.
        if (pin.isPWM==1) CB_pwm.setChecked(true); else CB_pwm.setChecked(false);
        if (pin.isDigital==1) CB_digital.setChecked(true);  else CB_digital.setChecked(false);
        if (pin.isAnalog==1) CB_analog.setChecked(true); else CB_analog.setChecked(false);

        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pin number is copied from the original and cannot be edited; unchecked boxes
                // leave their flags at the default 0.
                ClassPinItem temp=new ClassPinItem();
                temp.pin=pin.pin;
                temp.pinName=ET_title.getText().toString();
                if (CB_analog.isChecked()) temp.isAnalog=1;
                if (CB_digital.isChecked()) {temp.isDigital=1; }
                if (CB_pwm.isChecked()) {temp.isPWM=1;   }

                // The callback runs before dismiss, so the list is updated while this window is
                // still open.
                if (callBack_!=null) callBack_.onSave(temp);
                dialog.dismiss();
            }
        });

        ImageView IV_back= dialog.findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }




    /**
     * The adapter keeps the list it was given, not a copy, so the constructor's changes to
     * listData show after notifyDataSetChanged.
     */
    class ListAdapterPinMap extends BaseAdapter {
        CallbackInterface callBack = null;
        Dialog dialog=null;
        public ArrayList<ClassPinItem> listData;
        private LayoutInflater layoutInflater;
        // constructor
        public ListAdapterPinMap(Context aContext, ArrayList<ClassPinItem> pinArray) {
            this.listData =pinArray;
            layoutInflater = LayoutInflater.from(aContext);
        }

        @Override
        public int getCount() {                                  // count of items  //
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return super.isEnabled(position);
        }


        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            final ClassPinItem item = listData.get(position);

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.list_row_layout_pin_map_item, null);

                holder.TV_index = (TextView) convertView.findViewById(R.id.TV_index);
                holder.TV_name = (TextView) convertView.findViewById(R.id.TV_name);
                holder.TV_typeDigital = (TextView) convertView.findViewById(R.id.TV_typeDigital);
                holder.TV_typeAnalog = (TextView) convertView.findViewById(R.id.TV_typeAnalog);
                holder.TV_pwm = (TextView) convertView.findViewById(R.id.TV_pwm);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();


            if (item!=null){
                holder.TV_name.setText(item.pinName);
                holder.TV_index.setText(""+item.pin);
                // Every flag label is set visible or invisible on each bind, because a recycled
                // row still shows the previous pin's labels; INVISIBLE keeps the label's space so
                // columns stay aligned.
                if (item.isAnalog==1) holder.TV_typeAnalog.setVisibility(View.VISIBLE);
                else holder.TV_typeAnalog.setVisibility(View.INVISIBLE);
                if (item.isDigital==1) holder.TV_typeDigital.setVisibility(View.VISIBLE);
                else holder.TV_typeDigital.setVisibility(View.INVISIBLE);
                if (item.isPWM==1) holder.TV_pwm.setVisibility(View.VISIBLE);
                else holder.TV_pwm.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    } //end class

    /**
     * Caches a pin row's child views so getView does not look them up again for recycled rows.
     */
    static class ViewHolder{
        TextView TV_index;
        TextView TV_name;
        TextView TV_typeDigital;
        TextView TV_typeAnalog;
        TextView TV_pwm;
    }


    /**
     * Static, so it keeps its own context, which its edit icons use to open the pin-map dialog.
     */
    static class ListAdapterBoard extends BaseAdapter {
        CallbackInterface callBack = null;
        Dialog dialog=null;
        public ArrayList<ClassPinMapOfBoard> listData;
        private LayoutInflater layoutInflater;
        // constructor
        Context context;
        public ListAdapterBoard(Context aContext, ArrayList<ClassPinMapOfBoard> Array) {
            this.listData =Array;
            context=aContext;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {                                  // count of items  //
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return super.isEnabled(position);
        }


        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolderBoard holder;
            final ClassPinMapOfBoard item = listData.get(position);

            if (convertView == null) {
                holder = new ViewHolderBoard();
                convertView = layoutInflater.inflate(R.layout.list_row_layout_board, null);

                holder.TV_boardName = (TextView) convertView.findViewById(R.id.TV_boardName);
                holder.IV_edit = (ImageView) convertView.findViewById(R.id.IV_edit);

                convertView.setTag(holder);
            } else
                holder = (ViewHolderBoard) convertView.getTag();


            if (item!=null){
                holder.TV_boardName.setText(item.boardName);
                // The click listener is replaced on each bind, so a recycled row's icon acts on
                // the item and position it now shows.
                holder.IV_edit.setOnTouchListener(PublicVoids.imageViewTouchListener);
                holder.IV_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        boolean editable=false;
                        // Only boards with an ID above 0 open for editing; boards with ID 0 open
                        // read-only.
                        if (item.ID>0) editable=true;
                        ClassSelectorPinMap selectorPinMap=new ClassSelectorPinMap(context, editable, item, new CallbackInterfaceBoard() {
                            @Override
                            public void onSelect(ClassPinMapOfBoard item) {
                                // The saved board replaces the entry at the position captured when
                                // the row was bound.
                                listData.set(position,item);
                                notifyDataSetChanged();
                            }
                            public void onDelete(){
                                // Removes the entry at the position captured when the row was
                                // bound, and the list is then redrawn.
                                listData.remove(position);
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
            }

            return convertView;
        }

    }
    /**
     * Caches a board row's name text and edit icon for recycled rows.
     */
    static class ViewHolderBoard{
        TextView TV_boardName;
        ImageView IV_edit;
    }

}
