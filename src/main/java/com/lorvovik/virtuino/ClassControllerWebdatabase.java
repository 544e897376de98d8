/*
 * Fetches and updates product records on a remote server from two background tasks. Each task
 * posts form fields through its own JSONParser, reads the reply's success and message keys into
 * its fields, and hands them to a RequestCallback. The order is fixed by AsyncTask: the
 * constructor stores the context and resources, onPreExecute shows a progress dialog,
 * doInBackground makes the request, and onPostExecute dismisses the dialog and reports. When no
 * usable JSON comes back, the callback still fires, with success 0 and an empty message.
 */
package com.lorvovik.virtuino;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassControllerWebdatabase {

    /**
     * Receives a request's outcome: the success code (1 means success; LoadProduct also yields 2
     * for a missing or mismatched product and 0 for no usable reply), a message and a coin count.
     */
    public interface RequestCallback{
        public void result(int errorCode, String errorMessage, int coins);
    }

    /**
     * Endpoint used by UpdateProduct; the one below is used by LoadProduct.
     */
    private static String url_update_product = "http://products.example/php/update_email.php";
    private static String url_get_product = "http://products.example/php/get_product_data.php";
    /**
     * Keys read from each reply: an integer success flag, a message string, and, for loads only, a
     * data array.
     */
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "message";
    private static final String TAG_DATA = "data";


/********************************* LOAD PRODUCT **************************************/

    /**
     * Background Async Task to Load a product by making HTTP Request
     * */
    public static class LoadProduct extends AsyncTask<String, String, String> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, so those two must run as a pair.
         */
        ProgressDialog pDialog;
        String productID="";
        /**
         * Stays 0 when the server gives no parseable reply, which is what the callback then
         * receives.
         */
        int successResponse=0;
        String message="";
        int coins=0;
        int ID;
        JSONParser jParser = new JSONParser();
        JSONArray products = null;
        Resources res;
        RequestCallback callBack;
        Context context;
        /**
         * Resources are fetched here so that doInBackground can read localized strings without
         * touching the context.
         */
        public LoadProduct( Context context,String productID,RequestCallback callBack){
            this.productID=productID;
            this.context=context;
            res=context.getResources();
            this.callBack=callBack;
        }
        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(context);
            pDialog.setMessage(res.getString(R.string.connecting));
            pDialog.setIndeterminate(false);
            // Not cancelable, so the back key cannot hide the dialog while the request is still
            // running.
            pDialog.setCancelable(false);
            pDialog.show();
        }
        /**
         * Loads the product data from the server
         * */
        @Override
        protected String doInBackground(String... args) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Sent as url-encoded form fields product_code and table, together with the project
            // table name from ActivityMain.
            params.add(new BasicNameValuePair("product_code", productID));
            params.add(new BasicNameValuePair("table", ActivityMain.projectTableName));
            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(url_get_product, "POST", params);
            // Returning here leaves successResponse 0 and message empty; onPostExecute still runs
            // and reports those values.
            if (json == null) return null; // no valid response from the server
            try {
                // If success is missing, successResponse stays 0. If message alone is missing,
                // success is already set and message stays empty.
                successResponse = json.getInt(TAG_SUCCESS);
                message=json.getString(TAG_MESSAGE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (successResponse == 1) {
                    products = json.getJSONArray(TAG_DATA);
                    // An empty data array keeps success 1, the server's message and 0 coins.
                    if(products.length()>0){
                     try {
                         // Only the first row of the data array is examined.
                         JSONObject c = products.getJSONObject(0);
                         int id = c.getInt("id");
                         String username = c.getString("username");
                         String product_code = c.getString("product_code");
                         // The returned row must echo the requested code. For example, a request
                         // for "A1" that gets back "B2" is turned into result 2 with the localized
                         // not-exist message.
                         if(product_code.equals(productID)){// the product ID is correct
                             // On a match, the username replaces the server message, so callers
                             // receive it in the errorMessage argument.
                             message=username;
                         }
                         else{// the product ID is NOT correct
                             successResponse=2;
                             message=res.getString(R.string.product_id_is_not_exist);
                             ID=id;
                         }
                         String reg_date = c.getString("reg_date");
                         coins= c.getInt("coins");
                     } catch (JSONException e1) {
                         e1.printStackTrace();
                         // A missing or mistyped field in the row, including reg_date and coins,
                         // drops the result to 0 even after a match.
                         successResponse=0;
                     }

                    }
                } else  {
                    // no products found
                    successResponse=2;
                    // Every success value other than 1 is reported as 2, and the server's message
                    // is replaced by the local one.
                    message=res.getString(R.string.product_id_is_not_exist);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String s) {
            // dismiss the dialog once got all details
            pDialog.dismiss();
            // The dialog is always dismissed first. Without a callback the result is simply
            // dropped.
            if(callBack==null)return;
            ((Activity)ActivityMain.appContext).runOnUiThread(new Runnable() {
                public void run() {
                    // ActivityMain.appContext must be an Activity for the cast to succeed. The
                    // callback sees the fields set in doInBackground.
                    callBack.result(successResponse,message,coins);
                }
            });
        }
    }

/********************************* UPDATE PRODUCT **************************************/
    /**
     * Background Async Task to Save product Details
     * */
    public static class UpdateProduct extends AsyncTask<String, String, String> {
        private ProgressDialog pDialog;
        String productID="",username="",id="";
        int coins;
        int successResponse = 0;
        String message="";
        RequestCallback callBack;
        Context context;
        JSONParser jParser = new JSONParser();
        Resources res;
        public UpdateProduct( Context context,String productID,String username ,RequestCallback callBack){
            this.productID=productID;
            this.username=username;
            this.context=context;
            res=context.getResources();
            this.callBack=callBack;
        }

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(context);
            pDialog.setMessage(res.getString(R.string.connecting));
            pDialog.setIndeterminate(false);
            // Unlike LoadProduct, this dialog can be dismissed. That only hides it: the request
            // continues and the callback still fires.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            // request parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Form fields username, product_code and table go to the update endpoint.
            params.add(new BasicNameValuePair("username", username));
            params.add(new BasicNameValuePair("product_code", productID));
            params.add(new BasicNameValuePair("table", ActivityMain.projectTableName));
            JSONObject json = jParser.makeHttpRequest(url_update_product, "POST", params);
            // No reply means the callback gets 0 with an empty message, and an "Error:" toast.
            if (json == null) return null; // no valid response from the server
            // check json success tag
            try {
                // Only the server's success flag and message are kept. Nothing else in the reply
                // is read.
                successResponse = json.getInt(TAG_SUCCESS);
                message=json.getString(TAG_MESSAGE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String s) {
            // dismiss the dialog once product updated
            pDialog.dismiss();
            // The toasts are shown only when a callback was supplied.
            if (callBack != null) {
                ((Activity) ActivityMain.appContext).runOnUiThread(new Runnable() {

                    public void run() {
                        // This task never reads coins, so 0 is always passed.
                        callBack.result(successResponse, message, 0);
                        if (successResponse == 1) {
                            Toast.makeText(context, "Success", Toast.LENGTH_LONG).show();

                        } else {
                            // For example, a failed reply with message "denied" shows
                            // "Error:denied". A missing reply shows just "Error:".
                            Toast.makeText(context, "Error:" + message, Toast.LENGTH_LONG).show();

                        }
                    }
                });
            }
        }
    }

    /**
     * Sends a POST or GET request and parses the response as a JSON object
     */
    public static  class JSONParser {
        /**
         * These fields hold the state of the last request. Each task creates its own parser, so on
         * a fresh one jObj starts null and json starts empty.
         */
        InputStream is = null;
        JSONObject jObj = null;
        String json = "";

        /**
         * Given "POST", sends the params as a url-encoded form body. Given "GET", appends them as
         * a query string. Any other method sends nothing and yields null from a fresh parser.
         */
        public JSONObject makeHttpRequest(String url, String method,
                                          List<NameValuePair> params) {

            // Making HTTP request
            try {

                // check for request method
                if (method == "POST") {
                    // request method is POST
                    // defaultHttpClient
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setEntity(new UrlEncodedFormEntity(params));

                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    is = httpEntity.getContent();

                } else if (method == "GET") {
                    // request method is GET
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    String paramString = URLEncodedUtils.format(params, "utf-8");
                    // For example, params product_code=A1 and table=t become url +
                    // "?product_code=A1&table=t".
                    url += "?" + paramString;
                    HttpGet httpGet = new HttpGet(url);

                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    is = httpEntity.getContent();
                }

            } catch (UnsupportedEncodingException e) {
                // Network and protocol errors are only printed. The stream stays null and is dealt
                // with by the reading block below.
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // The body is decoded as ISO-8859-1 through an 8-char buffer, and every line gets
                // a "\n" appended. A null stream throws here, so json keeps its previous value.
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                json = sb.toString();
            } catch (Exception e) {
            }

            // try parse the string to a JSON object
            try {
                // The reply must be a JSON object at the top level. An array, an HTML page or
                // empty text leaves jObj unchanged, which is null on a fresh parser.
                jObj = new JSONObject(json);
            } catch (JSONException e) {
            }
            // return JSON String
            return jObj;

        }

    }

}
