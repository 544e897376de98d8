/*
 * Lets the user activate the app in two ways: an in-app purchase through IabHelper, or a product
 * ID tied to a device account on a web server. onCreate starts billing setup, and its listener
 * queries the inventory to show the price or detect an earlier purchase. The purchase button
 * launches the billing flow, which reports back through onActivityResult and
 * mPurchaseFinishedListener. On the product-ID path the typed ID is first checked locally. Then an
 * account is picked, checkAccount asks the server who owns the ID, and updateCurrentAccount claims
 * an ID that has no owner yet.
 */
package com.lorvovik.virtuino;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;

import java.util.ArrayList;

public class ActivityBuyActivation extends Activity  {

    Resources res;

    /**
     * Set to null in onDestroy; each billing callback checks it first, so a result that arrives
     * after the activity is gone does nothing.
     */
    IabHelper mHelper;
    /**
     * Request code passed to launchPurchaseFlow; onActivityResult sends every code other than
     * REQUEST_CODE_PICK_ACCOUNT on to mHelper, so the two values must differ.
     */
    static final int REQUEST_PURCHASE = 10001;

    TextView TV_activationPrice;
    Button BT_virtuinoActivation;
    Boolean IsAlreadyBuy;
    String userEmail="";
    /**
     * Sent as the developer payload with each purchase and compared in verifyDeveloperPayload; a
     * purchase whose payload differs is rejected.
     */
    String purchase_code="PURCHASE_PAYLOAD_PLACEHOLDER";

    TextView TV_status;
    EditText ET_productID;
    int REQUEST_CODE_PICK_ACCOUNT=11234;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_buy_activation);
        res=getResources();



        TV_activationPrice=(TextView) findViewById(R.id.TV_activationPrice);
        BT_virtuinoActivation=(Button) findViewById(R.id.BT_virtuinoActivation);
        // Only the activation SKU is queried, so the inventory result carries details for that one
        // product.
        ArrayList<String> additionalSkuList = new ArrayList<String>();
        additionalSkuList.add(ActivityMain.SKU_virtuino_pro_product_id_act);

        mHelper = new IabHelper(this, ActivityMain.base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // When setup fails no inventory query runs, so the price label keeps this message.
                if (!result.isSuccess()) {
                    TV_activationPrice.setText("Error in connecting to Play Store. Check internet connection");
                    return;
                }
                // The activity may have been destroyed while setup ran, since onDestroy sets
                // mHelper to null.
                if (mHelper == null)
                    return;

                mHelper.queryInventoryAsync(true, additionalSkuList, mQueryInvertoryFinishedListener);

            }});



        BT_virtuinoActivation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens the billing UI; its result comes back to onActivityResult under
                // REQUEST_PURCHASE and is passed to mHelper.handleActivityResult.
                mHelper.launchPurchaseFlow(ActivityBuyActivation.this, ActivityMain.SKU_virtuino_pro_product_id_act,
                        REQUEST_PURCHASE, mPurchaseFinishedListener, purchase_code);
            }
        });


        final RelativeLayout RL_activation=(RelativeLayout) findViewById(R.id.RL_activation);
        TextView TV_activationSelect=(TextView) findViewById(R.id.TV_activationSelect);
        TV_activationSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the product-ID activation panel between shown and hidden.
                if(RL_activation.getVisibility()==View.GONE) RL_activation.setVisibility(View.VISIBLE);
                else RL_activation.setVisibility(View.GONE);
            }
        });


        ET_productID=(EditText) findViewById(R.id.ET_productID);
        TV_status=(TextView) findViewById(R.id.TV_status);



       TextView TV_instructions=(TextView) findViewById(R.id.TV_instructions);
        TV_instructions.setText(Html.fromHtml(getString(R.string.instructions_activation)));

        ImageView IV_back=(ImageView) findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityBuyActivation.this.finish();
                }});



        Button BT_activate=(Button) findViewById(R.id.BT_activate);
        BT_activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id="";

                id=ET_productID.getText().toString().trim();

                // Input made only of whitespace trims to empty and stops here.
                if (id.length() == 0) {
                    PublicVoids.showToast(ActivityBuyActivation.this, res.getString(R.string.activation_no_product_id));
                    return;
                }

                //check id is also buy code
                if (ActivityMain.check_buy_or_activation_code(id)) {
                    // When ActivityMain accepts the text as a code, the activity closes without
                    // any network or account step.
                    ActivityBuyActivation.this.closeActivity();
                    return;
                }

                if (!isNetworkAvailable()) {//check for internet connection
                    PublicVoids.showToast(ActivityBuyActivation.this, res.getString(R.string.internet_connection));
                    return;
                }

                // Opens the system account picker with no filters; the chosen name comes back in
                // onActivityResult under REQUEST_CODE_PICK_ACCOUNT and goes to checkAccount.
                Intent intent = AccountManager.newChooseAccountIntent(null, null, null, false, null, null, null, null);
                ActivityBuyActivation.this.startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);

                // Clears the status line so the picker result can fill it in.
                TV_status.setText("");
            }});

    }




    @Override
    public void onBackPressed() {
        finish();
    }

    //////////////////// on configuration change ///////////
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ClassLocale.initLanguage(this);
    }

    /**
     * Runs once after billing setup succeeds. It shows the current price. If the inventory already
     * holds a purchase of the activation SKU, it replaces the price with the activated text, saves
     * the status and hides the buy button. When the SKU details are missing, the label keeps its
     * earlier text.
     */
    IabHelper.QueryInventoryFinishedListener mQueryInvertoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.

            if (mHelper == null)
                return;

            // Is it a failure?
            if (result.isFailure()) {
                TV_activationPrice.setText(res.getString(R.string.buy_no_playstore_data));
                return;
            }

            SkuDetails pro_product = inventory.getSkuDetails(ActivityMain.SKU_virtuino_pro_product_id_act);

            if (pro_product != null) {
                String pro_present_price = pro_product.getPrice();
                TV_activationPrice.setText(pro_present_price);
                if (inventory.hasPurchase(ActivityMain.SKU_virtuino_pro_product_id_act)){
                    TV_activationPrice.setText(res.getString(R.string.activated));
                    Toast.makeText(getBaseContext(),res.getString(R.string.activated), Toast.LENGTH_LONG).show();
                    SetAppAsBuyedAct();
                    BT_virtuinoActivation.setVisibility(View.INVISIBLE);
                }


            }
        }
    };



    /**
     * Handles the result of launchPurchaseFlow. Every result that reaches the toast while mHelper
     * is set shows it, success or not. Only a successful purchase whose payload matches
     * purchase_code and whose SKU is the activation SKU saves the status and disables the button.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null)
                return;
            Toast.makeText(getBaseContext(),"Purchase finished",Toast.LENGTH_LONG).show();

            if (result.isFailure()) {
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                Toast.makeText(getBaseContext(),"No verifing purchase ",Toast.LENGTH_LONG).show();
                return;
            }

            if (purchase.getSku().equals(ActivityMain.SKU_virtuino_pro_product_id_act)) {
                if (verifyDeveloperPayload(purchase)) {
                    TV_activationPrice.setText(res.getString(R.string.activated));
                    Toast.makeText(getBaseContext(), res.getString(R.string.activated), Toast.LENGTH_LONG).show();
                    SetAppAsBuyedAct();
                    BT_virtuinoActivation.setEnabled(false);
                }

            }
        }
    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            result.isSuccess();
        }
    };



    /**
     * Compares the purchase payload exactly against purchase_code, so the match is case sensitive.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        return payload.equals(purchase_code);
    }




    /**
     * Saves activation status 1 through ActivityMain, shows a short toast and finishes the
     * activity; it is called from both billing listeners and from activateByCoins.
     */
    public void SetAppAsBuyedAct(){

        ActivityMain.saveActivationStatus(1);

        Toast.makeText(getBaseContext(), getResources().getString(R.string.app_name)+" is now activated", Toast.LENGTH_SHORT).show();
        closeActivity();
    }




    /**
     * Activates only when the server code is 3 or 1; any other code leaves the status unchanged.
     */
    private void activateByCoins(int coins){
        if(coins==3 || coins==1)SetAppAsBuyedAct();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Account picker results are handled here. Every other request code goes to the billing
        // helper, and on to the default handler when the helper does not claim it.
        if(requestCode==REQUEST_CODE_PICK_ACCOUNT){
            // -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED; any other code leaves the status
            // text as it is.
            if (resultCode == -1) {//select mail ok

                // "authAccount" is the extra key AccountManager uses for the chosen account name.
                String accountName=data.getStringExtra("authAccount");
                TV_status.setText(accountName);
                checkAccount(accountName);

            } else if (resultCode == 0) {//select mail canceled

                TV_status.setText("");
            }
        }else
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Asks the server who owns the typed product ID. An empty reply means no owner, so the ID is
     * claimed for this account. A reply equal to the account name, ignoring case, means the ID is
     * already this user's, and any other name means another account holds it. Account names that
     * are not email addresses stop here, before any request is made.
     */
    void checkAccount(String accountName){
        final String accountName_=accountName;
        final String productID=ET_productID.getText().toString();
         if (!Patterns.EMAIL_ADDRESS.matcher(accountName_).matches()){
            TV_status.setText(res.getString(R.string.unsupported_account));
             TV_status.setTextColor(Color.RED);
            return;
        }
        // The callback reports requestType 1 for a completed request; any other value shows
        // requestResult in red as an error.
        ClassControllerWebdatabase.LoadProduct lp=new ClassControllerWebdatabase.LoadProduct(this, productID, new ClassControllerWebdatabase.RequestCallback() {//get product data from webserver
            @Override
            public void result(int requestType,String requestResult,int code) {
                if(requestType!=1){//request error
                    TV_status.setText(requestResult);
                    TV_status.setTextColor(Color.RED);
                    return;
                }

                //request ok
               if(requestResult.length()==0){//productID doesen't exist no account ID is found
                   TV_status.setText(res.getString(R.string.product_id_available));
                   TV_status.setTextColor(Color.parseColor("#0B610B"));
                   // Claims the ID on the server; the result of that claim is handled inside
                   // updateCurrentAccount, while activateByCoins runs straight after on this
                   // reply's code.
                   updateCurrentAccount(accountName_,productID);
                   activateByCoins(code);
               }else{//productID already exist and the account ID is returnet
                   TV_status.setTextColor(Color.parseColor("#0B610B"));
                   if(requestResult.equalsIgnoreCase(accountName_)) {
                       //product ID already exist and has same account
                       activateByCoins(code);
                       TV_status.setText(res.getString(R.string.activated_already));
                       TV_status.setTextColor(Color.parseColor("#0B610B"));
                       closeActivity();
                   }
                   else{//product ID already exist and has another account
                       TV_status.setText(res.getString(R.string.activated_for_another));
                       TV_status.setTextColor(Color.RED);
                   }

               }

            }
        });
        lp.execute();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposing the helper and nulling mHelper makes later billing callbacks return early.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }


    /**
     * Asks the server to link the product ID to the account. On requestType 1 it sets
     * version_licence to 1 and saves it, toasts the product number through the ActivityMain
     * context, and finishes. Otherwise it shows the server text in red.
     */
    private void updateCurrentAccount(String accountName,String productID_){


        ClassControllerWebdatabase.UpdateProduct lp=new ClassControllerWebdatabase.UpdateProduct(this, productID_,accountName, new  ClassControllerWebdatabase.RequestCallback() {//update product account on webserver
            @Override
            public void result(int requestType,String requestResult,int code) {
                if(requestType==1) {//update successfully

                    ActivityMain.version_licence = 1;//we save the user has virtuino pro
                    ActivityMain.saveVersionLicence(1);
                    PublicVoids.showToast(ActivityMain.appContext, "Activated: product number=" + productID_);//Toast message
                    TV_status.setText(res.getString(R.string.activated_already));
                    TV_status.setTextColor(Color.parseColor("#0B610B"));
                    closeActivity();
                } else {//update not successfully
                    TV_status.setTextColor(Color.parseColor("#FF0000"));
                    TV_status.setText(requestResult);
                }
            }
        });
        lp.execute();

    }


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null and the result is false;
        // otherwise the result is true only if that network reports connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    private void closeActivity(){
        finish();
    }
}
