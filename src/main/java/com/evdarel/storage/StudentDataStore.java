/*
 * Stores string values in SharedPreferences in two places: single and per-student values in the
 * file named by PREFS_NAME, and string lists as Gson JSON in the default preferences. Per-student
 * keys are the element name and the student key joined by an underscore. getValue and
 * getStudentValue share lastValue as their fallback, so a missing key returns whatever this same
 * instance last returned, or "-" if it has returned nothing yet.
 */
package com.evdarel.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class StudentDataStore {
    /**
     * This names the file used by the value methods and by clearAll. Lists kept in the default
     * preferences are not affected by clearAll.
     */
    public static String PREFS_NAME="STUDENTSDATA";

    /**
     * Shared fallback for both read methods. Each read overwrites it.
     */
    String lastValue = "-";

    Context context;

    public StudentDataStore(Context context) {
        this.context = context;
    }

    // Values of a student are stored under "<element>_<studentId>"; a missing key yields the last value read
    public String getStudentValue(String element, String studentId){

        // Mode 0 is MODE_PRIVATE.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        lastValue = settings.getString(element+"_"+studentId, lastValue);

        return lastValue;
    }

    public ArrayList<String> getStringList(String key) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        Gson gson = new Gson();

        // A missing key gives null here, and Gson turns null JSON into a null list, so callers get
        // null rather than an empty list.
        String json = prefs.getString(key, null);

        Type type = new TypeToken<ArrayList<String>>() {}.getType();

        return (ArrayList<String>) gson.fromJson(json, type);
    }

    public void clearAll(){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        // commit writes synchronously, unlike the put methods, which use apply.
        editor.commit();
    }

    public void putStudentValue(String element, String value, String studentId){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        settings.edit().putString(element+"_"+studentId, value).apply();
    }

    public void putStringList(ArrayList<String> list, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();

        Gson gson = new Gson();
        // The list becomes a JSON array string, for example ["a","b"], which getStringList reads
        // back with the same type.
        String json = gson.toJson(list);

        edit.putString(key, json).apply();
    }


    public String getValue(String element){

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        lastValue = settings.getString(element, lastValue);

        return lastValue;
    }

    public void putValue(String element, String value){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        settings.edit().putString(element, value).apply();
    }
}
