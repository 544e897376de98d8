/*
 * Holds fixed tables of drawable resource IDs and color strings that select widget artwork by
 * style, plus helpers that turn those tables into preview bitmaps. The static arrays are shared
 * global state read by position, so the order of rows and columns is what callers depend on. To
 * build a preview list, a caller constructs loadImagesAsyncTask with a list type and a
 * CallbackInterface. The task shows a spinner dialog, runs getLedImageslist or getButtonImageslist
 * in the background, then dismisses the dialog and hands the list to the callback.
 * getResizedBitmapFromResource stands apart and decodes one resource scaled to a requested size.
 */
package com.lorvovik.virtuino;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Used mostly through its static members; the nested task is static, so it can be created without
 * a ClassImages instance.
 */
public class ClassImages {
    /**
     * Each color set is seven #RRGGBB strings, and callers pick a color by its position, so a new
     * set must keep seven entries in the same order.
     */
    public static String[] cSet_blue={"#DEF2FB","#2E2EFE","#000000","#000000","#0B0B61","#0B0B61","#FF0000"};
    public static String[] cSet_darkblue={"#05173E","#495D89","#0955FA","#0955FA","#A6C1FB","#A6C1FB","#FF0000"};
    public static String[] cSet_black={"#05173E","#495D89","#0955FA","#0955FA","#A6C1FB","#A6C1FB","#FF0000"};
    public static String[] cSet4={"#FFFFFF","#84928B","#46926C","#46926C","#294235","#000000","#FF0000"};
    public static String[] cSet_red={"#DEF2FB","#945555","#FD7575","#FD7575","#FAACAC", "#FAACAC","#FF0000"};
    public static String[] cSet_green={"#DEF2FB","#70916C","#5EB766","#5EB766","#C3E8AF", "#C3E8AF","#FF0000"};
    public static String[] cSet_purple={"#DEF2FB","#A298B0","#D6A1E1","#D6A1E1","#F2E0F6", "#F2E0F6","#FF0000"};
    /**
     * Background drawables are chosen by array position, so inserting an entry shifts the index of
     * every later one.
     */
    public static Integer[] fonto={R.drawable.fonto0,R.drawable.fonto1,R.drawable.fonto2,R.drawable.fonto4,R.drawable.fonto5, R.drawable.fonto6,R.drawable.fonto7,R.drawable.fonto8,R.drawable.fonto9,R.drawable.fonto10};
    /**
     * A row's position is its style index, e.g. row 7 is the fan row. Every row has seven columns
     * in the order the inner comment gives, with column 6 the disabled image. The motor, power
     * supply and both lamp rows keep null in columns 2 to 5, so code that steps through frames
     * must check for null. getLedImageslist reads only columns 0, 1 and 6 and never touches those
     * nulls.
     */
    public static Integer[][] leds = {
            //on,off,four animation frames,disabled
            {  R.drawable.icon_led_yellow_on,R.drawable.icon_led_yellow_off, R.drawable.icon_led_yellow_on, R.drawable.icon_led_yellow_on, R.drawable.icon_led_yellow_off, R.drawable.icon_led_yellow_off,R.drawable.icon_led_gray},
            {  R.drawable.icon_led_green_on,R.drawable.icon_led_green_off, R.drawable.icon_led_green_on, R.drawable.icon_led_green_on, R.drawable.icon_led_green_off, R.drawable.icon_led_green_off,R.drawable.icon_led_gray},
            {  R.drawable.icon_led_red_on,R.drawable.icon_led_red_off, R.drawable.icon_led_red_on, R.drawable.icon_led_red_on, R.drawable.icon_led_green_off, R.drawable.icon_led_red_off,R.drawable.icon_led_gray},
            {  R.drawable.icon_led_blue,R.drawable.icon_led_blue_off, R.drawable.icon_led_blue, R.drawable.icon_led_blue, R.drawable.icon_led_blue_off, R.drawable.icon_led_blue_off,R.drawable.icon_led_gray},
            {  R.drawable.icon_led_orange_on,R.drawable.icon_led_orange_off, R.drawable.icon_led_orange_on, R.drawable.icon_led_orange_on, R.drawable.icon_led_orange_off, R.drawable.icon_led_orange_off,R.drawable.icon_led_gray},
            {  R.drawable.icon_led_motor_on,R.drawable.icon_led_motor_off, null, null, null, null,R.drawable.icon_led_motor_disabled},
            {  R.drawable.icon_led_power_supply_on,R.drawable.icon_led_power_supply_off, null, null, null, null,R.drawable.icon_led_power_supply_disabled},
            {  R.drawable.icon_led_fan,R.drawable.icon_led_fan_off, R.drawable.icon_led_fan, R.drawable.icon_led_fan_animation_2, R.drawable.icon_led_fan_animation_3, R.drawable.icon_led_fan_animation_4 ,R.drawable.icon_led_fan_disabled},
            {  R.drawable.icon_led_lamp,R.drawable.icon_led_lamp_off, null, null, null, null ,R.drawable.icon_led_lamp_disabled},
            {  R.drawable.icon_led_lamp2,R.drawable.icon_led_lamp2_off, null, null, null, null ,R.drawable.icon_led_lamp2_disabled},
            {  R.drawable.icon_motion_detector_on,R.drawable.icon_motion_detector_off, R.drawable.icon_motion_detector_on, R.drawable.icon_motion_detector_animation_2, R.drawable.icon_motion_detector_animation_3, R.drawable.icon_motion_detector_animation_4 ,R.drawable.icon_motion_detector_disabled},
            {  R.drawable.icon_motion_detector_on_clear,R.drawable.icon_motion_detector_off_clear, R.drawable.icon_motion_detector_animation_1_clear, R.drawable.icon_motion_detector_animation_2_clear, R.drawable.icon_motion_detector_animation_3_clear, R.drawable.icon_motion_detector_animation_4_clear ,R.drawable.icon_motion_detector_disabled_clear},
            {  R.drawable.icon_door_open,R.drawable.icon_door_close, R.drawable.icon_door_open_animation1, R.drawable.icon_door_open, R.drawable.icon_door_open_animation1, R.drawable.icon_door_open,R.drawable.icon_door_disabled_close},
            {  R.drawable.icon_door_open_clear,R.drawable.icon_door_close_clear, R.drawable.icon_door_open_animation1_clear, R.drawable.icon_door_open_animation2_clear, R.drawable.icon_door_open_animation3_clear, R.drawable.icon_door_open_animation4_clear,R.drawable.icon_door_close_disabled_clear},
            {  R.drawable.icon_window_open,R.drawable.icon_window_close, R.drawable.icon_window_open, R.drawable.icon_window_close_error, R.drawable.icon_window_open, R.drawable.icon_window_close_error ,R.drawable.icon_window_disabled_close},
            {  R.drawable.icon_window_open_clear,R.drawable.icon_window_close_clear, R.drawable.icon_window_open_animation1_clear, R.drawable.icon_window_open_animation2_clear, R.drawable.icon_window_open_animation3_clear, R.drawable.icon_window_open_animation4_clear ,R.drawable.icon_window_disabled_close_clear},
            {  R.drawable.icon_led_green_on,R.drawable.icon_led_red_on, R.drawable.icon_led_red_on, R.drawable.icon_led_red_off, R.drawable.icon_led_red_on, R.drawable.icon_led_red_off ,R.drawable.icon_led_gray},
            {  R.drawable.icon_danger_on,R.drawable.icon_danger_off, R.drawable.icon_danger_on, R.drawable.icon_led_red_on, R.drawable.icon_danger_on, R.drawable.icon_led_red_on ,R.drawable.icon_led_gray},
            {  R.drawable.icon_pharos_on,R.drawable.icon_pharos_off, R.drawable.icon_pharos_on, R.drawable.icon_pharos_on_animation_1, R.drawable.icon_pharos_on, R.drawable.icon_pharos_on_animation_1 ,R.drawable.icon_pharos_disabled},
            {  R.drawable.icon_pharos_on_clear,R.drawable.icon_pharos_off_clear, R.drawable.icon_pharos_on_animation1_clear, R.drawable.icon_pharos_on_animation2_clear, R.drawable.icon_pharos_on_animation_3_clear, R.drawable.icon_pharos_on_animation_4_clear,R.drawable.icon_pharos_disabled_clear},
            {  R.drawable.icon_glass_on,R.drawable.icon_glass_off, R.drawable.icon_glass_on, R.drawable.icon_glass_off, R.drawable.icon_glass_on, R.drawable.icon_glass_off,R.drawable.icon_glass_disabled},
            {  R.drawable.icon_glass_on_clear,R.drawable.icon_glass_off_clear, R.drawable.icon_glass_on_animation_1_clear, R.drawable.icon_glass_on_animation_2_clear, R.drawable.icon_glass_on_animation_3_clear, R.drawable.icon_glass_on_animation_4_clear,R.drawable.icon_glass_disabled_clear},
            {  R.drawable.pump_on1s,R.drawable.pump_off, R.drawable.pump_on1s, R.drawable.pump_on2s, R.drawable.pump_on3s, R.drawable.pump_on4s,R.drawable.pump_disabled},
            {  R.drawable.pump_alarm_on1saa,R.drawable.pump_alarm_off, R.drawable.pump_alarm_on1saa, R.drawable.pump_alarm_on2s, R.drawable.pump_alarm_on3saa, R.drawable.pump_alarm_on4s,R.drawable.pump_alarm_disabled},
            {  R.drawable.water_on1,R.drawable.water_off, R.drawable.water_on1, R.drawable.water_on2, R.drawable.water_on3, R.drawable.water_on4,R.drawable.water_disabled},
            {  R.drawable.icon_fire_on_1,R.drawable.icon_fire_off, R.drawable.icon_fire_on_1, R.drawable.icon_fire_on_2, R.drawable.icon_fire_on_3, R.drawable.icon_fire_on_4,R.drawable.icon_fire_disabled},
    };

    /**
     * Each row is one button style with four columns, named by their resources as on, off, pushed
     * and disabled. The four panel rows at the end reuse their on image in the pushed column.
     * getButtonImageslist reads columns 0, 1 and 2.
     */
    public static Integer[][] buttons ={
            {R.drawable.icon_switch_0_on_,R.drawable.icon_switch_0_off_,R.drawable.icon_switch_0_pushed,R.drawable.icon_switch_0_disabled_},
            {R.drawable.icon_switch_1_on,R.drawable.icon_switch_1_off,R.drawable.icon_switch_1_pushed,R.drawable.icon_switch_1_disabled},
            {R.drawable.icon_switch_2_on,R.drawable.icon_switch_2_off,R.drawable.icon_switch_2_pushed_,R.drawable.icon_switch_2_disabled},
            {R.drawable.icon_button_0_on,R.drawable.icon_button_0_off,R.drawable.icon_button_0_push,R.drawable.icon_button_0_disabled},
            {R.drawable.icon_button_0_on_green,R.drawable.icon_button_0_off,R.drawable.icon_button_0_push_green,R.drawable.icon_button_0_disabled},
            {R.drawable.icon_button_0_on_red,R.drawable.icon_button_0_off,R.drawable.icon_button_0_push_red,R.drawable.icon_button_0_disabled},
            {R.drawable.icon_button_1_on,R.drawable.icon_button_1_off,R.drawable.icon_button_1_push,R.drawable.icon_button_1_disabled},
            {R.drawable.icon_button_2_on,R.drawable.icon_button_2_off,R.drawable.icon_button_2_push,R.drawable.icon_button_2_disabled},
            {R.drawable.icon_button_up_on,R.drawable.icon_button_up_off,R.drawable.icon_button_up_push,R.drawable.icon_button_up_disabled},
            {R.drawable.icon_button_down_on,R.drawable.icon_button_down_off,R.drawable.icon_button_down_push,R.drawable.icon_button_down_disabled},
            {R.drawable.icon_button_left_on,R.drawable.icon_button_left_off,R.drawable.icon_button_left_push,R.drawable.icon_button_left_disabled},
            {R.drawable.icon_button_right_on,R.drawable.icon_button_right_off,R.drawable.icon_button_right_push,R.drawable.icon_button_right_disabled},
            {R.drawable.icon_switch_a_gray_on,R.drawable.icon_switch_a_gray_off,R.drawable.icon_switch_a_gray_push,R.drawable.icon_switch_a_gray_disabled},
            {R.drawable.icon_switch_a_blue_on,R.drawable.icon_switch_a_blue_off,R.drawable.icon_switch_a_blue_push,R.drawable.icon_switch_a_blue_disabled},
            {R.drawable.icon_switch_a_green_on,R.drawable.icon_switch_a_green_off,R.drawable.icon_switch_a_green_push,R.drawable.icon_switch_a_green_disabled},
            {R.drawable.icon_switch_a_red_on,R.drawable.icon_switch_a_red_off,R.drawable.icon_switch_a_red_push,R.drawable.icon_switch_a_red_disabled},
            //panel buttons
            {R.drawable.button_panel_first_on,R.drawable.button_panel_first_off,R.drawable.button_panel_first_on,R.drawable.button_panel_first_disable},
            {R.drawable.button_panel_last_on,R.drawable.button_panel_last_off,R.drawable.button_panel_last_on,R.drawable.button_panel_last_disable},
            {R.drawable.button_panel_next_on,R.drawable.button_panel_next_off,R.drawable.button_panel_next_on,R.drawable.button_panel_next_disable},
            {R.drawable.button_panel_previous_on,R.drawable.button_panel_previous_off,R.drawable.button_panel_previous_on,R.drawable.button_panel_previous_disable},

    };
    /**
     * Follows the same four-column layout as buttons, one row per style.
     */
    public static Integer[][] securityButtons ={
            {R.drawable.securiry_button_0_on,R.drawable.securiry_button_0_normal,R.drawable.securiry_button_0_push,R.drawable.securiry_button_0_disabled},
            {R.drawable.securiry_button_1_on,R.drawable.securiry_button_1_normal,R.drawable.securiry_button_1_push,R.drawable.securiry_button_1_disabled},
    };

    /**
     * Each row holds two images for one alarm style, and the row index picks the style.
     */
    public static Integer[][] alarms ={
            {R.drawable.icon_alarm_sounded_1,R.drawable.icon_alarm_sounded_2},
            {R.drawable.alarm_red,R.drawable.alarm_red_},
    };

    /**
     * Single-column lists like this one and the ones below are indexed by style number, so their
     * order defines each style's index.
     */
    public static Integer[] analogInstruments={R.drawable.icon_analog_instrament_color_set_0,R.drawable.icon_analog_instrament_color_set_1,R.drawable.icon_analog_instrament_color_set_2,R.drawable.icon_analog_instrament_color_set_3,R.drawable.icon_analog_instrament_color_set_4,R.drawable.icon_analog_instrament_color_set_5,R.drawable.icon_analog_instrament_color_set_6,R.drawable.icon_analog_instrament_color_set_7};
    public static Integer[] analogDisplays={R.drawable.icon_analog_input_frame0,R.drawable.icon_analog_input_frame1,R.drawable.icon_analog_input_frame2,R.drawable.icon_analog_input_frame3,R.drawable.icon_analog_input_frame4,R.drawable.icon_analog_input_frame5,R.drawable.icon_analog_input_frame6};
    public static Integer[] indicators={R.drawable.indicator_vertical_1,R.drawable.indicator_vertical_2,R.drawable.indicator_vertical_3,R.drawable.indicator_vertical_4};
    public static Integer[] pointers={R.drawable.pointer_cycle1,R.drawable.pointer_cycle2,R.drawable.pointer_cycle3,R.drawable.pointer_rect,R.drawable.pointer_01_left,R.drawable.pointer_01_right,R.drawable.pointer_01_up,R.drawable.pointer_01_down,R.drawable.pointer_03_left,R.drawable.pointer_03_right,R.drawable.pointer_03_up,R.drawable.pointer_03_down};
    public static Integer[] needles={R.drawable.icon_needle,R.drawable.icon_needle2,R.drawable.icon_needle3,R.drawable.icon_needle4,R.drawable.icon_needle5,R.drawable.icon_needle6};
    /**
     * Six styles of three frame pieces each; every row must keep three entries so a piece index
     * works for all styles.
     */
    public static Integer[][] valueDisplayframes={
            {R.drawable.icon_analog_input_frame1_1,R.drawable.icon_analog_input_frame1_2,R.drawable.icon_analog_input_frame1_3},
            {R.drawable.icon_analog_input_frame2_1,R.drawable.icon_analog_input_frame2_2,R.drawable.icon_analog_input_frame2_3},
            {R.drawable.icon_analog_input_frame3_1,R.drawable.icon_analog_input_frame3_2,R.drawable.icon_analog_input_frame3_3},
            {R.drawable.icon_analog_input_frame4_1,R.drawable.icon_analog_input_frame4_2,R.drawable.icon_analog_input_frame4_3},
            {R.drawable.icon_analog_input_frame5_1,R.drawable.icon_analog_input_frame5_2,R.drawable.icon_analog_input_frame5_3},
            {R.drawable.icon_analog_input_frame6_1,R.drawable.icon_analog_input_frame6_2,R.drawable.icon_analog_input_frame6_3},
    };
    public static Integer[] sliderButtons={R.drawable.slider_button1,R.drawable.slider_button2,R.drawable.slider_button3,R.drawable.slider_button4,R.drawable.slider_button5};

    CallbackInterface callBack;


    /**
     * Receives the finished list from loadImagesAsyncTask.onPostExecute, which AsyncTask runs on
     * the UI thread, so implementations can update views directly.
     */
    public interface CallbackInterface {
        public void onFinish(ArrayList<ClassDefaultLedsImages> result);
    }

    public String getName(int index){
        return "";
    }


    /**
     * Create and execute it from the UI thread, because the constructor creates and shows a
     * ProgressDialog with the given context.
     */
    public static class loadImagesAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Starts empty, so a listType other than 0 or 1 delivers an empty list to the callback.
         */
        ArrayList<ClassDefaultLedsImages> imageslist=new ArrayList<>();
        ProgressDialog progressDialog = null;
        Context context;
        /**
         * 0 selects LED images and 1 selects button images.
         */
        int listType=0;
        CallbackInterface callBack=null;
        public loadImagesAsyncTask(Context context, int listType, CallbackInterface callBack) {
            this.context = context;
            this.listType=listType;
            this.callBack=callBack;

            // The dialog is shown here, at construction, so it appears even before execute is
            // called; onPreExecute then calls show again on the dialog that is already showing.
            progressDialog = new ProgressDialog(this.context);
            progressDialog.setMessage(this.context.getResources().getString(R.string.public_loading) + "...");
            progressDialog.setTitle("Images");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Set progressdialog cant be cancelable by clicking outside
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread and only decodes; the result is stored in the field that
            // onPostExecute passes on.
            if(listType==0)imageslist=getLedImageslist(context);
            else if(listType==1)imageslist=getButtonImageslist(context);
            return null;
        }

        @Override
        protected void onPostExecute(Void values) {

            // The dialog is dismissed before the callback runs; with a null callback the task just
            // closes the dialog and the list is discarded.
            progressDialog.dismiss();
            if(callBack!=null)
                callBack.onFinish(imageslist);
        }

    }

    //********************************** get ledImages list*************
    public static ArrayList<ClassDefaultLedsImages> getLedImageslist(Context context){
        // Builds one ClassDefaultLedsImages per leds row in row order, so list index k matches LED
        // style k.
        ArrayList<ClassDefaultLedsImages>imageslist=new ArrayList<>();
        Resources res=context.getResources();

        // Requested width and height for every decode in this method.
        int maxPictureSize=64;

        // Only columns 0, 1 and 6 are decoded, so the null frame columns of some rows are never
        // passed to the decoder.
        for(int k=0;k<leds.length;k++){
            Bitmap photo1= PublicVoids.decodeSampledBitmapFromResource(res, leds[k][1],maxPictureSize,maxPictureSize);
            Bitmap defaultOffImage = PublicVoids.decodeSampledBitmapFromResource(res, leds[k][1],maxPictureSize,maxPictureSize);
            Bitmap defaultOnImage = PublicVoids.decodeSampledBitmapFromResource(res, leds[k][0],maxPictureSize,maxPictureSize);
            Bitmap defaultDisableImage = PublicVoids.decodeSampledBitmapFromResource(res, leds[k][6],maxPictureSize,maxPictureSize);
            // The constructor takes off, on and disabled in that order, which differs from the
            // table's on-then-off column order.
            imageslist.add(new ClassDefaultLedsImages(defaultOffImage,defaultOnImage,defaultDisableImage));
        }
        return imageslist;
    }

    //********************************** get buttonImages list*************
    public static ArrayList<ClassDefaultLedsImages> getButtonImageslist(Context context){
        // Same pattern as getLedImageslist over the buttons rows, with list index k matching
        // button style k.
        ArrayList<ClassDefaultLedsImages>imageslist=new ArrayList<>();
        Resources res=context.getResources();
        int maxPictureSize=64;
        for(int k=0;k<buttons.length;k++){
            Bitmap defaultOffImage = PublicVoids.decodeSampledBitmapFromResource(res, buttons[k][1],maxPictureSize,maxPictureSize);
            Bitmap defaultOnImage = PublicVoids.decodeSampledBitmapFromResource(res, buttons[k][0],maxPictureSize,maxPictureSize);
            // Column 2 of a button row, the pushed image by its resource name, fills the third
            // constructor slot.
            Bitmap defaultDisableImage = PublicVoids.decodeSampledBitmapFromResource(res, buttons[k][2],maxPictureSize,maxPictureSize);
            imageslist.add(new ClassDefaultLedsImages(defaultOffImage,defaultOnImage,defaultDisableImage));
        }

        return imageslist;
    }

    /**
     * Decodes the whole resource at full size and then scales it to width by height; a resource
     * that fails to decode returns null.
     */
    public static Bitmap getResizedBitmapFromResource(Resources resources, int resourceImage, int width, int height) {
        Bitmap bm = BitmapFactory.decodeResource(resources, resourceImage);
        if (bm == null) {
            return null;
        }
        // Height divided by width, e.g. an image 200 wide and 100 high gives 0.5, so width 64 with
        // height 0 becomes 64 by 32.
        float aspect_ration = (float) bm.getHeight() / (float) bm.getWidth();
        // height 0 keeps the image's aspect ratio
        if(height==0)height=(int) (width * aspect_ration);
        // Passing false turns off filtering, so scaling samples the nearest pixel instead of
        // blending neighbours.
        Bitmap bm2 = Bitmap.createScaledBitmap(bm, width, height, false);
        if (bm != null && bm.isRecycled()) {
            bm.recycle();
        }
        return bm2;
    }
}
