/*
 * Shows a login form with no drawer, posts the typed credentials to the server, and on an accepted
 * reply stores the user's details and opens PAGE_Home. onCreate skips the form and goes straight
 * to PAGE_Home when SYSTEM_Global already reports a logged-in user. Otherwise showLoginForm
 * inflates the layout and wires the button. Its click handler checks for empty fields, resets the
 * session, then runs an HttpRequestTask behind a loading dialog. The success callback passes the
 * reply to ResponseDialogs first and calls onLoginResult only when that returns false.
 */
package my.com.ralrevan.survey;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.drawer.BaseDrawerActivity;
import app.drawer.ServerUrls;
import app.dialog.LoadingDialogFragment;
import app.dialog.PopupDialogFragment;
import app.network.HttpRequestTask;
import app.network.ResponseDialogs;
import com.app.lib.core.helper.util.XmlReader;

import java.util.LinkedHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PAGE_Login extends BaseDrawerActivity{

    /**
     * Assigned in showLoginForm and left null when onCreate redirects, so onLoginResult may only
     * run after the form has been shown.
     */
    public Button loginButton;
    public TextView userNameInput, passwordInput;

    public PAGE_Login() {
        // Set in the constructor so the value is already in place when the base class onCreate
        // runs.
        this.mode = DrawerMode.NO_DRAWER;
    }


    /**
     * Parses the reply as XML, copies values from its first channel element into SYSTEM_Global,
     * then replaces this page with PAGE_Home. The unique_name argument is not read, and the result
     * is always true.
     */
    public boolean onLoginResult(String unique_name, String response){
        // Leading whitespace before an XML declaration makes the document malformed, so trimming
        // lets such a reply still parse.
        response = response.trim();
        XmlReader xmlReader;

        xmlReader = new XmlReader();
        Document xmlDoc = xmlReader.parse(response);

        NodeList nList = xmlDoc.getElementsByTagName("channel");
        // Only the first channel element is read; any later ones are ignored.
        Element elList = (Element) nList.item(0);


        /* Set essential value into global system */
        SYSTEM_Global.setUserId(userNameInput.getText().toString());
        SYSTEM_Global.setPassword(passwordInput.getText().toString());
        // Each saveString call takes the value first and the key second; the name and password
        // come from the form fields, not from the reply.
        SYSTEM_Global.saveString(""+userNameInput.getText(),"usr_name");
        SYSTEM_Global.saveString(""+passwordInput.getText(),"usr_password");
        // The remaining values are child tags of the channel element, each saved under a key
        // spelled the same as its tag.
        SYSTEM_Global.saveString(xmlReader.getValue(elList,"usr_short_name"),"usr_short_name");
        SYSTEM_Global.saveString(xmlReader.getValue(elList,"usr_ldap_auth"),"usr_ldap_auth");
        SYSTEM_Global.saveString(xmlReader.getValue(elList,"usr_new_ic_no"),"usr_new_ic_no");
        SYSTEM_Global.saveString(xmlReader.getValue(elList,"usr_email"),"usr_email");
        SYSTEM_Global.saveString(xmlReader.getValue(elList,"user_title"),"user_title");
        SYSTEM_Global.saveString(xmlReader.getValue(elList,"org_name"),"org_name");
        SYSTEM_Global.saveString(xmlReader.getValue(elList,"org_id"),"org_id");
        SYSTEM_Global.saveString(xmlReader.getValue(elList, "menu_list"), "menu_list");


        // CLEAR_TOP drops any activities above an existing PAGE_Home in the task, and finish
        // removes the login page so Back does not return to it.
        Intent intent = new Intent();
        intent.setClass(getBaseContext(), PAGE_Home.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Called right after startActivity so this slide animation replaces the default
        // transition.
        this.overridePendingTransition(R.anim.slide_left, R.anim.slide_left);
        finish();

        return true;
    }

    /* Event Trigger */
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-empty login user means a session is already stored. The return stops showLoginForm
        // from inflating the form into an activity that is finishing.
        if(!SYSTEM_Global.getLoginUser().equals("")){
            Intent intent = new Intent();
            intent.setClass(getBaseContext(), PAGE_Home.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            this.overridePendingTransition(R.anim.slide_left, R.anim.slide_left);
            finish();
            return;
        }
        showLoginForm();
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        try{
            // Runs on every resume; any exception is swallowed so a failure here never keeps the
            // login page from showing.
            CustomFirebaseInstanceIDService instanceIdService = new CustomFirebaseInstanceIDService();
            instanceIdService.onTokenRefresh();
        }catch (Exception err){}
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /* ###################################################
     * Below are custom method used by this class
     */


    public final void showLoginForm(){
        // contentArea and toolbar belong to BaseDrawerActivity; this method is called from
        // onCreate after super.onCreate.
        ViewGroup.inflate(this, R.layout.page_login, this.contentArea);

        toolbar.setVisibility(View.GONE);

        userNameInput = (TextView) findViewById(R.id.txtUserName);
        passwordInput = (TextView) findViewById(R.id.txtPassword);
        loginButton = (Button) findViewById(R.id.btnLogin);

        loginButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                String dialogMessage = "";
                Boolean showDialog = false;

                // The checks run in order, so when both fields are empty only the user-name
                // message is shown.
                if(userNameInput.getText().toString().equals("")){
                    showDialog = true;
                    dialogMessage = String.format(getResources().getString(R.string.SYSTEM_FORMATED_CANNOT_BE_EMPTY), getString(R.string.login_id));

                }else if(passwordInput.getText().toString().equals("")){
                    showDialog = true;
                    dialogMessage = String.format(getResources().getString(R.string.SYSTEM_FORMATED_CANNOT_BE_EMPTY), getString(R.string.user_password));

                }

                /* Reset Session */
                SYSTEM_Global.clearUserSession();
                // The session is cleared on every click, even when validation fails and no request
                // is sent.
                SYSTEM_Global.setSessionLoaded(false);
                SYSTEM_Global.setSessionStarted(false);

                if(showDialog){
                    PopupDialogFragment popup = new PopupDialogFragment();
                    popup.setBody(dialogMessage);
                    popup.setPositiveButton(getString(R.string.SYSTEM_OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    popup.show(getSupportFragmentManager(), "");
                }else{
                    HttpRequestTask httpReqTask = new HttpRequestTask();



                    // LinkedHashMap keeps the four parameters in the order they are put.
                    final LinkedHashMap postParam = new LinkedHashMap<>();
                    final String apiKey = "GET_LOGIN";
                    String urlLink = "";
                    final String curMenuTitle = "LOADING";


                    postParam.put("__MOONLIGHT_USER_ID__", userNameInput.getText());
                    postParam.put("__MOONLIGHT_PASSWORD__", passwordInput.getText());
                    postParam.put("__MOONLIGHT_APP_LOGIN__", "true");
                    // Concatenating with "" turns a null registration id into the text "null"
                    // instead of a null entry.
                    postParam.put("__MOONLIGHT_DEVICE_REGISTERED_ID__", "" + SYSTEM_Global.getRegistrationId());


                    SYSTEM_Global.setLoginParams(postParam);

                    /* Build Loading Dialog */
                    final LoadingDialogFragment loadingDialog = new LoadingDialogFragment();
                    loadingDialog.setMessage(curMenuTitle);
                    loadingDialog.setTask(httpReqTask);
                    // Shown before the URL lookup and execute, so the dialog is up for the whole
                    // request.
                    loadingDialog.show(getSupportFragmentManager(), "LOADING");

                    urlLink = ServerUrls.getUrl(apiKey);
                    httpReqTask.prepare(
                            PAGE_Login.this, HttpRequestTask.POST_METHOD, urlLink, postParam, null /* No need header */, new HttpRequestTask.HttpResultListener() {
                                @Override
                                public void onSuccess(String response) {
                                    // Both callbacks dismiss the loading dialog first, so it never
                                    // stays on screen after a reply or an error.
                                    loadingDialog.dismiss();

                                    // A true result means handleResponse dealt with the reply
                                    // itself; only false counts as a successful login.
                                    if(!ResponseDialogs.handleResponse(PAGE_Login.this, response)){
                                        onLoginResult("", response);
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    loadingDialog.dismiss();
                                    // The handler's result is ignored here, so the form stays open
                                    // after an error.
                                    ResponseDialogs.handleResponse(PAGE_Login.this, error);
                                }
                            });

                    httpReqTask.execute();


                }
            }
        });


    }


}
