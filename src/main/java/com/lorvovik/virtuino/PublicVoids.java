package com.lorvovik.virtuino;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

/**
 * Static helpers shared by the whole app: number formatting, input parsing, dialogs, permissions,
 * bitmaps, files and the pressed-state touch listeners.
 */
public class PublicVoids {
    public static final int PERMISSION_REQUEST_STORAGE = 112;
    public static final int PERMISSION_REQUEST_SMS = 113;
    private static final Random random = new Random();

    // Pressed feedback only; returning false lets the view's OnClickListener fire as usual.
    public static View.OnTouchListener imageViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            setPressedAlpha(v, event, 0.4f);
            return false;
        }
    };

    public static View.OnTouchListener textViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            setPressedAlpha(v, event, 0.6f);
            return false;
        }
    };

    public static View.OnTouchListener colorEffeTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Drawable background = v.getBackground() == null ? null : v.getBackground().mutate();
            if (background == null) {
                setPressedAlpha(v, event, 0.6f);
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    background.setColorFilter(0x50000000, PorterDuff.Mode.SRC_ATOP);
                    v.invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    background.clearColorFilter();
                    v.invalidate();
                    break;
            }
            return false;
        }
    };

    private static void setPressedAlpha(View v, MotionEvent event, float pressedAlpha) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(pressedAlpha);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                break;
        }
    }

    // Uses the system metrics so it also works in field initialisers, before any Context exists.
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    // The text goes to the boards and is parsed back with Double.parseDouble, so it always has a
    // '.' separator and no grouping, whatever the device locale.
    public static String getNumberFormat(double value, int decimals) {
        StringBuilder pattern = new StringBuilder("0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) pattern.append('0');
        }
        DecimalFormat df = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US));
        df.setGroupingUsed(false);
        df.setRoundingMode(RoundingMode.HALF_UP);
        String s = df.format(value);
        if (s.startsWith("-") && Double.parseDouble(s) == 0) s = s.substring(1);
        return s;
    }

    public static double round(double value, int places) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return value;
        if (places < 0) places = 0;
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static double getDoubleFromEditText(EditText editText, double defaultValue) {
        try {
            String text = editText.getText().toString().trim().replace(',', '.');
            if (text.length() == 0) return defaultValue;
            return Double.parseDouble(text);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int getIntFromEditText(EditText editText, int defaultValue) {
        try {
            String text = editText.getText().toString().trim();
            if (text.length() == 0) return defaultValue;
            return Integer.parseInt(text);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    // Uniform in [min, max], both included.
    public static int getRandomNumber(int min, int max) {
        if (max < min) { int t = min; min = max; max = t; }
        return min + random.nextInt(max - min + 1);
    }

    private static void runOnMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }

    public static void showToast(final Context context, final String text) {
        if (context == null) return;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showInfoDialog(final Context context, final String text) {
        if (context == null) return;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity && ((Activity) context).isFinishing()) return;
                new AlertDialog.Builder(context)
                        .setMessage(text)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    // Tells the user the feature needs the full version and offers the purchase window.
    public static void showNoProDialog(Context context, String text) {
        if (context == null) return;
        new AlertDialog.Builder(context)
                .setTitle(R.string.pv_full_version_title)
                .setMessage(text)
                .setPositiveButton(R.string.pv_full_version_buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityMain.showBuyVirtuinoWindow();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static void requestPermission(Context context, String permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context instanceof Activity)
            ((Activity) context).requestPermissions(new String[]{permission}, requestCode);
    }

    public static boolean doesUserHaveStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // ActivityLoadSave.onRequestPermissionsResult handles request code 112.
    public static void makePermitionRequest(Context context) {
        requestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_REQUEST_STORAGE);
    }

    public static boolean doesUserHaveSmsSendPermission(Context context) {
        return hasPermission(context, Manifest.permission.SEND_SMS);
    }

    public static void makePermitionRequest_sendSMS(Context context) {
        requestPermission(context, Manifest.permission.SEND_SMS, PERMISSION_REQUEST_SMS);
    }

    public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        return outputStream.toByteArray();
    }

    public static Bitmap getImage(byte[] image) {
        if (image == null || image.length == 0) return null;
        try {
            return BitmapFactory.decodeByteArray(image, 0, image.length);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    // Decodes with the largest power-of-two sample size that keeps both sides at least size px.
    public static Bitmap getImageSample(byte[] image, int size) {
        if (image == null || image.length == 0) return null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(image, 0, image.length, options);
            options.inSampleSize = calculateInSampleSize(options, size, size);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(image, 0, image.length, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap loadBitmapFromFile(String path) {
        if (path == null) return null;
        try {
            return BitmapFactory.decodeFile(path);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(res, resId, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) return inSampleSize;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth)
            inSampleSize *= 2;
        return inSampleSize;
    }

    public static boolean isValidFilename(String filename) {
        if (filename == null) return false;
        String name = filename.trim();
        if (name.length() == 0 || name.startsWith(".")) return false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < 32 || "/\\:*?\"<>|".indexOf(c) >= 0) return false;
        }
        return true;
    }

    // A SQLite database file starts with the 16-byte header "SQLite format 3\0".
    public static boolean isValidSQLite(String path) {
        byte[] expected = "SQLite format 3\u0000".getBytes();
        byte[] header = new byte[expected.length];
        File file = new File(path);
        if (!file.isFile() || file.length() < 100) return false;
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < header.length) {
                int n = in.read(header, read, header.length - read);
                if (n < 0) return false;
                read += n;
            }
        } catch (IOException e) {
            return false;
        }
        return java.util.Arrays.equals(header, expected);
    }

    public static boolean isJSONValid(String text) {
        if (text == null) return false;
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException ex) {
            try {
                new JSONArray(text);
                return true;
            } catch (JSONException ex1) {
                return false;
            }
        }
    }

    public static boolean idValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean checkURL(String url) {
        return url != null && url.trim().length() > 0 && Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    public static void copyFile(File sourceLocation, File targetLocation) throws IOException {
        targetLocation.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(sourceLocation);
             OutputStream out = new FileOutputStream(targetLocation)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) out.write(buffer, 0, len);
        }
    }

    // Servers treat any reply that starts with "Error" as a failure.
    public static String getErrorMessage(String message) {
        return "Error:" + (message == null ? "" : message);
    }

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // The device locale's separator, for files opened by other apps (spreadsheet export).
    public static char getDecimalSeparatorChar() {
        return DecimalFormatSymbols.getInstance().getDecimalSeparator();
    }
}
