/*
 * Fetches the list of warehouses from a remote service and shows it so the user can pick one.
 * onCreate builds the Volley queue and the SessionController, onCreateView registers the progress
 * bar and calls doRequest, and onViewCreated sets up the RecyclerView. Volley then delivers the
 * POST result to this fragment's onResponse or onErrorResponse. onResponse turns the JSON "data"
 * array into listaBodegas, wraps it in AdapterListView and sets that on the RecyclerView. Tapping
 * a row stores that warehouse's wID and WName in shared preferences and navigates to home3.
 */
package com.example.wms;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.backend.BaseFragment;
import com.example.backend.MasterController;
import com.example.backend.SessionController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link home_mvbodegas#newInstance} factory method to
 * create an instance of this fragment.
 */
public class home_mvbodegas extends BaseFragment implements Response.Listener<String>, Response.ErrorListener{
    /**
     * Volley queue created in onCreate; doRequest adds each request to it.
     */
    RequestQueue request;
    Context context;
    JsonObjectRequest jsonObjectRequest;
    MasterController masterController;
    SessionController sessionController;
    RecyclerView listView;
    /**
     * Rows parsed from the last response. Each entry is a one-element list holding one
     * ContentValues, and this same list is handed to the adapter, so click positions index it
     * directly.
     */
    ArrayList<List<ContentValues>> listaBodegas;

    /**
     * Builds the fragment with an empty argument Bundle; param1 and param2 are not stored
     * anywhere.
     */
    public static home_mvbodegas newInstance(String param1, String param2) {
        home_mvbodegas fragment = new home_mvbodegas();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public home_mvbodegas() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        masterController = new MasterController(getActivity().getSupportFragmentManager());
        context = getContext();
        sessionController = new SessionController(context);
        request = Volley.newRequestQueue(context);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_mvbodegas, container, false);
        ProgressBar progressBar = view.findViewById(R.id.progressBarWMS);
        setProgressBar(progressBar);
        // The request goes out each time the view is created. The progress bar is registered with
        // setProgressBar first, before doRequest calls loadingWMS.
        doRequest();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Volley delivers the response on the main thread after this method has run, so listView
        // is assigned by the time onResponse sets the adapter.
        listView = view.findViewById(R.id.RECYCLERTABLEVIEW1);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, llm.getOrientation());
        listView.addItemDecoration(dividerItemDecoration);

        listView.setHasFixedSize(true);
        // use a linear layout manager
        listView.setLayoutManager(llm);


    }
    /**
     * Sends a form-encoded POST carrying the user, password and service url read from shared
     * preferences. The result comes back to this fragment's onResponse or onErrorResponse.
     */
    public void doRequest(){
        String url = "https://wms-service.example/Wlist.php";
        Log.i("url", url);
        loadingWMS();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                this,
                this
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the preference values
                // are read at send time, not when the request object is created.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user",sessionController.getSharedPreferences("opf_uid"));
                params.put("pass", sessionController.getSharedPreferences("opf_key"));
                params.put("url", sessionController.getSharedPreferences("opf_url"));
                // only the parameter names are logged, never the credentials
                Log.i("params", params.keySet().toString());
                return params;
            }

        };

        request.add(stringRequest);
    }



    @Override
    public void onErrorResponse(VolleyError error) {
        // Ends the loading state and shows the Volley error; listaBodegas and the adapter keep
        // their previous contents.
        notloadingWMS();
        Toast.makeText(context, "Error: " + error.toString(), Toast.LENGTH_SHORT).show();
        Log.e("error_ws", error.toString());
    }

    @Override
    public void onResponse(String response) {
        try {
            Log.i("response_bodegas", response);
            JSONObject mjsonObject = new JSONObject(response);

            // Both "settings" and "data" must be present with these types. Otherwise the
            // JSONException goes to the outer catch, which ends loading and shows the error; the
            // list stays as it was.
            JSONObject settings = mjsonObject.getJSONObject("settings");
            JSONArray data = mjsonObject.getJSONArray("data");
            // A new list is built for each response. With a data array of two objects, it ends
            // holding two rows, each one a single ContentValues.
            listaBodegas = new ArrayList<>();
            if(data != null) {
                try {
                    for (int i = 0, l = data.length(); i < l; i++) {
                        ContentValues values = new ContentValues();
                        // optString returns an empty string for a missing key, so a row lacking
                        // "wComuna" still binds, with WCity set to "". Keys are renamed on the way
                        // in: wNombre becomes WName, wComuna becomes WCity and wDireccion becomes
                        // wDir.
                        values.put("wID", data.getJSONObject(i).optString("wID"));
                        values.put("WName", data.getJSONObject(i).optString("wNombre"));
                        values.put("WCity", data.getJSONObject(i).optString("wComuna"));
                        values.put("wDir", data.getJSONObject(i).optString("wDireccion"));
                        values.put("wRegion", data.getJSONObject(i).optString("wRegion"));
                        listaBodegas.add(Arrays.asList(values));
                    }
                    AdapterListView adapterListView = new AdapterListView(listaBodegas);
                    adapterListView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The clicked row view maps back to its adapter position. That
                            // position indexes listaBodegas because the adapter holds this same
                            // list.
                            int position = listView.getChildAdapterPosition(v);
                            ContentValues bodega = listaBodegas.get(position).get(0);
                            // Stores the chosen warehouse's wID and WName in shared preferences
                            // before opening home3.
                            sessionController.putSharedPreferences("wms_wID",bodega.get("wID").toString());
                            sessionController.putSharedPreferences("wms_wName",bodega.get("WName").toString());
                            NavController navController = Navigation.findNavController(v);
                            navController.navigate(R.id.home3);
                        }
                    });
                    listView.setAdapter(adapterListView);
                    listView.setVisibility(View.VISIBLE);
                    notloadingWMS();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A failure on item i leaves rows 0 to i-1 in listaBodegas, but no adapter
                    // from this response gets set.
                    notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
                }
            }
            Log.i("contentValues", listaBodegas.toString());
        } catch(JSONException e) {
            e.printStackTrace();
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Shows one warehouse per row. Each row view gets the adapter itself as its click listener,
     * and the adapter passes the click on to the listener set through setOnClickListener.
     */
    public class AdapterListView extends RecyclerView.Adapter<AdapterListView.ListViewHolder> implements View.OnClickListener{
        ArrayList<List<ContentValues>> myArray ;
        private View.OnClickListener listener;

        public AdapterListView(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }


        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the row is not attached here; RecyclerView adds it
            // later. The click listener is set once per created view, not on each bind.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_tablecell1, null, false);
            view.setOnClickListener(this);
            return new AdapterListView.ListViewHolder(view);
        }


        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
            // Each entry is a one-element list, so get(0) is its ContentValues; the four keys read
            // here are the ones written in onResponse.
            holder.WName.setText(myArray.get(position).get(0).get("WName").toString());
            holder.wCity.setText(myArray.get(position).get(0).get("WCity").toString());
            holder.wDir.setText(myArray.get(position).get(0).get("wDir").toString());
            holder.wRegion.setText(myArray.get(position).get(0).get("wRegion").toString());

        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public int getItemCount() {
            return myArray.size();

        }
        public void eliminar() {
            // The size is read before clear, because afterwards it is 0. notifyItemRangeRemoved
            // then reports every former row: for example, 5 rows gives (0, 5).
            int size = myArray.size();
            myArray.clear();
            notifyItemRangeRemoved(0, size);
        }
        public void eliminarItem(String serialnumber) {
            for (int i = 0; i < getItemCount(); i++) {
                myArray.remove(i);
                notifyItemRemoved(i);
            }
        }
        public void setOnClickListener(View.OnClickListener listener){
            this.listener = listener;
        }


        /**
         * Looks up the four TextViews once per row view, so binding only has to set text.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {
            TextView WName;
            TextView wCity;
            TextView wDir;
            TextView wRegion;


            public ListViewHolder(@NonNull View itemView) {
                super(itemView);
                this.WName = itemView.findViewById(R.id.WName);
                this.wDir = itemView.findViewById(R.id.wDir);
                this.wCity = itemView.findViewById(R.id.wCity);
                this.wRegion = itemView.findViewById(R.id.wRegion);


            }

        }
        @Override
        public void onClick(View v) {
            // Without a listener, a click is only logged.
            if (listener != null){
                Log.i("v", v.toString());
                listener.onClick(v);

            }else{
                Log.i("listener", "is null");
            }
        }

        /**
         * Replaces the backing list without calling any notify method, so the caller has to notify
         * the adapter for the rows to redraw.
         */
        public void setMyArray(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }
    }
}
