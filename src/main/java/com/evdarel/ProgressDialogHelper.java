/*
 * Shows one MessageDialog at a time, non-cancelable, picking its kind from a type string. Either
 * show method replaces the held dialog, and dismiss acts on whichever one was shown last.
 */
package com.evdarel;

import android.content.Context;
import android.graphics.Color;

import com.evdarel.Dialogs.MessageDialog;

public class ProgressDialogHelper {

    Context context;
    MessageDialog progressDialog;

    public ProgressDialogHelper(Context context) {
        this.context = context;
    }

    /**
     * Closes the dialog from the latest show or showWithMessage call, so one of them must run
     * first.
     */
    public void dismiss(){
        progressDialog.dismiss();
    }
    /**
     * Each known type string maps to its own MessageDialog constructor number; an unknown string
     * gets the same number as "NORMAL_TYPE". The title is always "Loading...".
     */
    public void show(String TYPE){
        if(TYPE.equals("PROGRESS_TYPE")){
           progressDialog = new MessageDialog(context, 5);
        }else if(TYPE.equals("NORMAL_TYPE")){
            progressDialog = new MessageDialog(context, 0);
        }else if(TYPE.equals("SUCCESS_TYPE")){
            progressDialog = new MessageDialog(context, 2);
        }else if(TYPE.equals("ERROR_TYPE")){
            progressDialog = new MessageDialog(context, 1);
        }else if(TYPE.equals("WARNING_TYPE")){
            progressDialog = new MessageDialog(context, 3);
        }else {
            progressDialog = new MessageDialog(context, 0);
        }
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setTitleText("Loading...");
        progressDialog.setCancelable(false);

        progressDialog.show();
    }

    /**
     * Same type mapping and bar colour as show, but with the caller's text as the title.
     */
    public void showWithMessage(String TYPE,String message){
        if(TYPE.equals("PROGRESS_TYPE")){
            progressDialog = new MessageDialog(context, 5);
        }else if(TYPE.equals("NORMAL_TYPE")){
            progressDialog = new MessageDialog(context, 0);
        }else if(TYPE.equals("SUCCESS_TYPE")){
            progressDialog = new MessageDialog(context, 2);
        }else if(TYPE.equals("ERROR_TYPE")){
            progressDialog = new MessageDialog(context, 1);
        }else if(TYPE.equals("WARNING_TYPE")){
            progressDialog = new MessageDialog(context, 3);
        }else {
            progressDialog = new MessageDialog(context, 0);
        }
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setCancelable(false);
        progressDialog.setTitleText(message);
        progressDialog.show();
    }
}
