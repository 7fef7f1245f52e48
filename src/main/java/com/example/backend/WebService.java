/*
 * Posts form parameters with Volley and parses the reply into rows. doRequestPOST queues a
 * StringRequest whose callbacks return to this object. onResponse keeps the raw text in
 * dataResponse and turns a body of the form {settings:{fields:[...]}, data:[...]} into myArray,
 * one list per data row with only the listed fields; onErrorResponse shows a toast and logs. Since
 * the request runs asynchronously, getMyArray and getDataResponse show results only after the
 * response arrives.
 */
package com.example.backend;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebService implements Response.Listener<String>, Response.ErrorListener {
    Context context;
    RequestQueue request;
    JsonObjectRequest jsonObjectRequest;
    /**
     * Each inner list holds exactly one ContentValues, which is why BaseFragment.ValueValido reads
     * get(0).
     */
    ArrayList<List<ContentValues>> myArray = new ArrayList<>();
     String dataResponse;

    public WebService( Context context) {
        this.context = context;
        // Each instance gets its own request queue.
        request = Volley.newRequestQueue(context);
    }

    public void doRequest(String params){

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(context, "Error: " + error.toString(), Toast.LENGTH_SHORT).show();
        Log.e("error_ws", error.toString());
    }

    @Override
    public void onResponse(String response) {
        Log.i("response", response);
        dataResponse = response;

        // CODIGO PARA CONVERTIR JSON
        JSONObject responseJSON;

        Log.i("response_listaprods",response);
        try {
            responseJSON = new JSONObject(response);
            JSONObject settings = responseJSON.getJSONObject("settings");
            Log.i("settings",settings.getJSONArray("fields").toString());

            JSONArray fields = settings.getJSONArray("fields");
            JSONArray data = responseJSON.getJSONArray("data");
            // The list is replaced only after settings, fields and data have parsed, so a failure
            // earlier keeps the previous rows. A list obtained earlier from getMyArray keeps the
            // old rows.
            myArray = new ArrayList<>();
            if (data != null) {
                // one ContentValues per row, keyed by the fields listed in settings
                int dataLength = data.length();
                for (int i = 0; i < dataLength; i++) {
                    ContentValues values = new ContentValues();

                    int fieldsLength = fields.length();
                    for (int f = 0; f < fieldsLength; f++) {
                        String field = fields.getString(f);
                        // optString gives "" for a missing key and "null" for a JSON null. With
                        // fields ["sku","lote"] and row {"sku":"A1","lote":null}, the row stores
                        // sku=A1 and lote="null".
                        values.put(field, data.getJSONObject(i).optString(field));
                    }
                    myArray.add(Arrays.asList(values));

                }
            }
        } catch (JSONException e) {
            // On malformed JSON the error is only printed, while dataResponse still holds the raw
            // text.
            e.printStackTrace();
        }


    }

    public ArrayList<List<ContentValues>> getMyArray() {
        return myArray;
    }
    public String getDataResponse(){
        return dataResponse;
    }


    public void doRequestPOST(String url, final Map params) {
        Log.i("url",url);
        // This object acts as both success and error listener, so the reply lands in onResponse or
        // onErrorResponse.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this , this){
            @Override
            protected Map<String, String> getParams(){
                Log.i("informacion", params.keySet().toString());

                // Volley encodes each returned entry into the form body, so keys and values are
                // expected to be strings.
                return params;
            }
        };
        request.add(stringRequest);
    }
    public void clear(){
        // Empties the current list in place, which also empties it for any caller holding the
        // reference from getMyArray.
        myArray.clear();
    }

}
