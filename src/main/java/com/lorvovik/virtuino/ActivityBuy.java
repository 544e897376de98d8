/*
 * Unlocks paid features in two ways. The first is Google Play in-app billing through IabHelper:
 * setup, then an inventory query for the pro product, then a purchase flow whose result comes back
 * through onActivityResult. The second is activation: a typed product ID is checked against a
 * local code test, then against a web database after the user picks a device account. Both paths
 * write the licence through ActivityMain's static save methods. The helper is disposed and nulled
 * in onDestroy, and each billing callback checks for null so late results after destruction are
 * ignored.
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
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityBuy extends Activity {

    TextView sku_pro_title;
    TextView sku_pro_price;
    TextView sku_pro_info;
    /**
     * Product ID used in the inventory query, the purchase flow and both ownership checks.
     */
    String SKU_virtuino_pro_product_id="virtuino_pro";

    Button BT_virtuinoPro;


    IabHelper mHelper;
    Resources res;
    RelativeLayout RL_virtuinoPro;
    Boolean IsAlreadyBuy;
    /**
     * Middle segment of the date-based activation code built in isCodeCorrect.
     */
    public static String virtuinoProCode="94";

    // (arbitrary) request code for the purchase flow
    static final int REQUEST_PURCHASE = 10001;

    // Debug tag, for logging
    protected static final String TAG = "Virtuino";

    @Override
    protected void onCreate(Bundle savedInstanceState) {                          // onCreate
        super.onCreate(savedInstanceState);

        setTitle("");
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_buy2);

        res=getResources();

        sku_pro_title=(TextView)findViewById(R.id.sku_pro_name);
        sku_pro_price=(TextView)findViewById(R.id.sku_pro_price);
        sku_pro_info=(TextView)findViewById(R.id.sku_pro_info);

        BT_virtuinoPro=(Button)findViewById(R.id.BT_virtuinoPro);

        TextView TV_buyIntro2=(TextView)findViewById(R.id.TV_buyIntro2);
        TV_buyIntro2.setText(Html.fromHtml((String) res.getString(R.string.buy_intro2)));



        RL_virtuinoPro=(RelativeLayout)findViewById(R.id.RL_virtuinoPro);

        TextView TVtableLine1Cell1=(TextView)findViewById(R.id.TV_tableLine1Cell1);
        TextView TVtableLine2Cell1=(TextView)findViewById(R.id.TV_tableLine2Cell1);
        // Shows the free-version widget limits taken from ActivityMain's array at indices 0 and 1.
        TVtableLine1Cell1.setText("" +ActivityMain.widgetAvailableCount_free[0]);
        TVtableLine2Cell1.setText("" +ActivityMain.widgetAvailableCount_free[1]);


        final ArrayList<String> additionalSkuList = new ArrayList();
        additionalSkuList.add(SKU_virtuino_pro_product_id);



        // Setup runs asynchronously. The inventory query is only started from the setup callback
        // after it succeeds, so the product details load later.
        mHelper = new IabHelper(this, ActivityMain.base64EncodedPublicKey);              // start in-app helper
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    sku_pro_info.setText("Error in connecting to Play Store. Check internet connection");
                    return;
                }

                // The activity may have been destroyed before setup finished.
                if (mHelper == null) return;
                mHelper.queryInventoryAsync(true, additionalSkuList, mQueryInvertoryFinishedListener);
            }
        });

        BT_virtuinoPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // purchase_code is sent as the developer payload and compared again in
                // verifyDeveloperPayload when the purchase returns.
                mHelper.launchPurchaseFlow(ActivityBuy.this, SKU_virtuino_pro_product_id, REQUEST_PURCHASE,
                        mPurchaseFinishedListener,purchase_code );
            }
        });










        ///////////////////////////////////////////////////////// ACTIVATION /////////////////////////////////////////////////////////////////////////
        final RelativeLayout RL_activation = (RelativeLayout) findViewById(R.id.RL_activation);
        TextView TV_activationSelect=(TextView)findViewById(R.id.TV_activationSelect);
        TV_activationSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the activation panel between shown and collapsed.
                if(RL_activation.getVisibility()==View.GONE) RL_activation.setVisibility(View.VISIBLE);
                else RL_activation.setVisibility(View.GONE);
            }
        });

        ET_productID = (EditText) findViewById(R.id.ET_productID);
        TV_status = (TextView) findViewById(R.id.TV_status);
        TextView TV_instructions = (TextView) findViewById(R.id.TV_instructions);
        String instructions = getString(R.string.instructions_activation);
        TV_instructions.setText(Html.fromHtml(instructions));


        Button BT_activate = (Button) findViewById(R.id.BT_activate);
        BT_activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: an empty ID shows a toast; an ID that ActivityMain accepts
                // as a code closes the screen with no network use; no connection stops with a
                // toast; otherwise the account chooser opens and the flow continues in
                // onActivityResult.
                String productID = ET_productID.getText().toString().trim();
                if (productID.length() == 0) {
                    PublicVoids.showToast(ActivityBuy.this, res.getString(R.string.activation_no_product_id));
                    return;
                }
                if (ActivityMain.check_buy_or_activation_code(productID)) {
                    closeActivity();
                    return;
                }

                if (!isNetworkAvailable()) {
                    PublicVoids.showToast(ActivityBuy.this, res.getString(R.string.internet_connection));
                    return;
                }


                // The null account-type filter lets any device account be offered; checkAccount
                // later rejects names that are not email addresses.
                Intent intent = AccountManager.newChooseAccountIntent(null, null, null, false, null, null, null, null);
                startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);

                TV_status.setText("");
            }
        });

    }//end on create


    /**
     * Kept distinct from REQUEST_PURCHASE so onActivityResult can route the account chooser's
     * result apart from billing results.
     */
    int REQUEST_CODE_PICK_ACCOUNT=11234;
    TextView TV_status;
    EditText ET_productID;

    /**
     * The account-picker result is handled here. Any other request code goes to IabHelper, and
     * only when the helper does not claim it does the default handling run.
     */
    public void onActivityResult( int requestCode, int resultCode , Intent data ) {




        if(requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            if (resultCode == RESULT_OK) {
                // The chosen account name is shown in the status line and then used as the owner
                // identity in the web database check.
                String emailAddress = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                TV_status.setText(emailAddress);
                checkAccount(emailAddress);
            } else if (resultCode == RESULT_CANCELED) {
                TV_status.setText("");
            }
        }

        // Pass on the activity result to the helper for handling
        else if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.e(TAG, "onActivityResult handled by IABUtil.");
        }




    }




    /**
     * Builds the expected code from a date: month (1–12) times 66, zero-padded to 3 digits, then
     * virtuinoProCode, then day times 666, zero-padded to 5 digits. It accepts today's date and
     * the next two days. Example: on 5 March, the month is 3*66 = 198 and the day is 5*666 = 3330,
     * padded to "03330", giving "198" + virtuinoProCode + "03330".
     */
    public static boolean isCodeCorrect(String activationCode){
        // Any other length is rejected at once. The built string is 10 characters when
        // virtuinoProCode has 2 characters, as "94" does.
        if(activationCode.length()!=10){
            return false;
        }
        Calendar calendar=Calendar.getInstance();
        int month=calendar.get(Calendar.MONTH)+1;
        month=month*66;

        int day=calendar.get(Calendar.DAY_OF_MONTH);
        day=day*666;

        String month_s=month+"";
        String day_s=day+"";

        // Padding keeps the widths fixed: the largest month value, 12*66 = 792, fits 3 digits, and
        // the largest day, 31*666 = 20646, fits 5.
        while (month_s.length()<3) {
            month_s="0"+month_s;
        }
        while (day_s.length()<5) {
            day_s="0"+day_s;
        }

       String s=month_s+virtuinoProCode+day_s;

        if(s.equalsIgnoreCase(activationCode)) return true;

        // for next day
        calendar.add(Calendar.DAY_OF_MONTH,1);
        month=calendar.get(Calendar.MONTH)+1;
        month=month*66;
        day=calendar.get(Calendar.DAY_OF_MONTH);
        day=day*666;
        month_s=month+"";
        day_s=day+"";
        while (month_s.length()<3) month_s="0"+month_s;
        while (day_s.length()<5) day_s="0"+day_s;
        s=month_s+virtuinoProCode+day_s;
        if(s.equalsIgnoreCase(activationCode)) return true;



        // next 2 day
        calendar.add(Calendar.DAY_OF_MONTH,1);
        month=calendar.get(Calendar.MONTH)+1;
        month=month*66;
        day=calendar.get(Calendar.DAY_OF_MONTH);
        day=day*666;
        month_s=month+"";
        day_s=day+"";
        while (month_s.length()<3) month_s="0"+month_s;
        while (day_s.length()<5) day_s="0"+day_s;
        s=month_s+virtuinoProCode+day_s;
        if(s.equalsIgnoreCase(activationCode)) return true;







        return false;
    }


    /**
     * After disposal the field is nulled, and the billing callbacks use that null to return early.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }



    /**
     * Expected developer payload, passed to the purchase flow and matched against the returned
     * purchase.
     */
    String purchase_code = "warAlarm+JTFn4uQZbPiQJo4pf9RzJ";
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mQueryInvertoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        // On a failed query only an error title is shown. When details for the pro product exist,
        // its price, title and description are displayed. If the user already owns it, the pro
        // licence is restored again and the buy button hidden, so reopening this screen re-applies
        // a past purchase.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) return;

            if (result.isFailure()) {
                sku_pro_title.setText(res.getString(R.string.buy_no_playstore_data));
                return;
            }
            SkuDetails test = inventory.getSkuDetails(SKU_virtuino_pro_product_id);
            if(test!=null) {
                String price = test.getPrice();
                sku_pro_price.setText(price);
                String title = test.getTitle();
                sku_pro_title.setText(title);
                String description = test.getDescription();
                sku_pro_info.setText(description);

                if (inventory.hasPurchase(SKU_virtuino_pro_product_id)) {
                    sku_pro_info.setText(res.getString(R.string.buy_virtuino_already_bought));
                    Toast.makeText(getBaseContext(), res.getString(R.string.buy_virtuino_already_bought), Toast.LENGTH_LONG).show();
                    SetAppAsBuyedPro();
                    BT_virtuinoPro.setVisibility(View.INVISIBLE);
                }
            }

        }
    };


    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener  mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // The toast shows for every outcome, including failure. A payload that does not match
        // purchase_code is rejected before the product ID is checked.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mHelper == null) return;
            Toast.makeText(getBaseContext(), "Purchase finished", Toast.LENGTH_LONG).show();
            if (result.isFailure()) {
                return;
            }
            if(!verifyDeveloperPayload(purchase)){
                Toast.makeText(getBaseContext(), "No verifing purchase ", Toast.LENGTH_LONG).show();
                return;
            }
            if (purchase.getSku().equals(SKU_virtuino_pro_product_id)&& verifyDeveloperPayload(purchase)) {
                sku_pro_info.setText("You have already buy this app. Pro version has activated");
                SetAppAsBuyedPro();
                BT_virtuinoPro.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Only logs and toasts the outcome; it changes no licence state.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =  new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.e(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (mHelper == null) return;
            if (result.isSuccess()) {
                Log.e(TAG, "Consumption successful. Provisioning.");
                Toast.makeText(getBaseContext(), "Consumption successful. Provisioning.", Toast.LENGTH_LONG).show();
            }
            Log.e(TAG, "End consumption flow.");
        }
    };


    /**
     * The purchase counts as genuine only when its payload equals the string sent at launch.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
       return payload.equals(purchase_code);

    }

    /**
     * Sets ActivityMain's static licence to 1 and persists it, then updates this screen's button
     * and price text.
     */
    public void SetAppAsBuyedPro(){
        ActivityMain.version_licence=  1;
        ActivityMain.saveVersionLicence(ActivityMain.version_licence);
        Toast.makeText(getBaseContext(), getResources().getString(
                R.string.buy_virtuino_activated), Toast.LENGTH_SHORT).show();
        BT_virtuinoPro.setVisibility(View.INVISIBLE);
        sku_pro_price.setText(res.getString(R.string.buy_virtuino_activated));
    }

    /**
     * Persists activation status 1 without touching version_licence, so it is stored apart from
     * the pro licence.
     */
    public void SetAppAsBuyedAct(){
        ActivityMain.saveActivationStatus(1);
        Toast.makeText(getBaseContext(), getResources().getString(R.string.app_name) +" is now activated", Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears both the pro licence and the activation status.
     */
    public void resetToFree(){
        ActivityMain.version_licence=  0;
        ActivityMain.saveVersionLicence(ActivityMain.version_licence);
        ActivityMain.saveActivationStatus(0);
        Toast.makeText(getBaseContext(), "Free version is enabled", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onBackPressed() {                          // someone press back button
        // Closes directly; any pending billing or web request callbacks are left to the null
        // checks and onDestroy.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {                 //called when turn landscape mode
        super.onConfigurationChanged(newConfig);
        ClassLocale.initLanguage(this);              // set language
    }





    ///////////////////////////////////////////////////////// ACTIVATION /////////////////////////////////////////////////////////////////////////


    private boolean isNetworkAvailable() {
        // Returns false when no network is active or the active one is not connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Reads the product ID again from the field, rejects account names that are not email
     * addresses, then loads the product from the web database asynchronously. In the callback, an
     * error value other than 1 shows the returned info in red. Empty info means the product has no
     * owner, so this account claims it and it is activated. Info equal to the account, ignoring
     * case, activates it and closes the screen. Any other owner is reported as bound to another
     * account.
     */
    void checkAccount(String account){
        final String productID=  ET_productID.getText().toString();
        final String currentAccount=account;

        Pattern pattern; Matcher matcher;
       pattern = Patterns.EMAIL_ADDRESS;
        matcher = pattern.matcher(currentAccount);
        if(!matcher.matches()) {
            TV_status.setText(res.getString(R.string.unsupported_account));
            TV_status.setTextColor(0xffff0000);return;
        }


        ClassControllerWebdatabase.LoadProduct loadProduct=new ClassControllerWebdatabase.LoadProduct(this,productID, new ClassControllerWebdatabase.RequestCallback() {
            @Override
            public void result(int error, String info, int coins) {
                if(error!=1){
                    TV_status.setText(info);
                    TV_status.setTextColor(0xffff0000);
                    return;
                }
                else{
                    // The claim request and the local activation run together; the claim's own
                    // callback may later overwrite the status text.
                    if(info.length()==0 ) {                                  // new product without owner
                        TV_status.setText(res.getString(R.string.product_id_available));
                        TV_status.setTextColor(Color.parseColor("#0B610B"));
                        updateCurrentAccount(currentAccount,productID);            // add this user as owner
                        activateByCoins(coins);
                    }
                    else {
                        TV_status.setTextColor(Color.parseColor("#0B610B"));
                        if(info.equalsIgnoreCase(currentAccount)){
                            // activate according to the product coins
                            activateByCoins(coins);
                            TV_status.setText(res.getString(R.string.activated_already));
                            TV_status.setTextColor(Color.parseColor("#0B610B"));
                            closeActivity();
                        }
                        else {
                            TV_status.setText(res.getString(R.string.activated_for_another));
                            TV_status.setTextColor(0xffff0000);
                        }
                    }
                }
            }
        });
        // Runs the request in the background; the result callback above updates the views.
        loadProduct.execute();
    }

    private void closeActivity(){
        finish();
    }


    /**
     * Records the account as the product's owner in the web database; an error value of 1 means
     * success, and anything else shows the returned info in red.
     */
    private void updateCurrentAccount(String account, String product_Id) {
        ClassControllerWebdatabase.UpdateProduct updateProduct=new ClassControllerWebdatabase.UpdateProduct(this,product_Id, account, new ClassControllerWebdatabase.RequestCallback() {
            @Override
            public void result(int error, String info, int coins) {
              if(error==1){
                    TV_status.setTextColor(Color.parseColor("#0B610B"));
                    TV_status.setText(res.getString(R.string.activated_already));
                    TV_status.setTextColor(Color.parseColor("#0B610B"));
               }
                else{
                    TV_status.setTextColor(Color.parseColor("#FF0000"));
                    TV_status.setText(info);
                }
            }
        });
        updateProduct.execute();
    }

    /**
     * Maps the product's coins value: 3 sets activation status, 1 sets the pro licence, 10 resets
     * to free, and any other value changes nothing.
     */
    private void activateByCoins(int activationType){
        if(activationType== 3){
            SetAppAsBuyedAct();
        }
        else if(activationType== 1){
            SetAppAsBuyedPro();
        }
        else if(activationType== 10){
            resetToFree();
        }
    }









    ///////////////////////////////////////////////////////// ACTIVATION END ///////////////////////////////////////////////////////////////////////





}//end main class
