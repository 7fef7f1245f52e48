/*
 * Shows a searchable list of products from a backend endpoint and opens a detail screen for a
 * tapped product. onViewCreated picks the search hint from the wms_psearch mode, and then
 * doRequest posts the session credentials. onResponse parses the "data" array into rows and
 * attaches a new AdapterListView. Typing calls filtrar, which matches on name or code and gives
 * the adapter a new list of matching rows. Rows are one-element Lists wrapping a ContentValues and
 * are read through get(0).
 */
package com.example.wms;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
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
 * Use the {@link Listaprods#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Listaprods extends BaseFragment implements Response.Listener<String>,Response.ErrorListener{


    /**
     * Null until a response has been parsed; onResponse rebuilds it each time.
     */
    AdapterListView adapterListView;
    SessionController sessionController;
    RecyclerView listView;
    EditText searchbar;
    Button btback;
    Context context;

    RequestQueue request;
    String modulo;
    NavController navigation;
    /**
     * Rows of the last response; replaced in onResponse and reassigned to the adapter's current
     * list by the row click handler.
     */
    ArrayList<List<ContentValues>> listaProds=new ArrayList<>();
    JsonObjectRequest jsonObjectRequest;

    public Listaprods() {
        // Required empty public constructor
    }




    public static Listaprods newInstance(String param1, String param2) {
        Listaprods fragment = new Listaprods();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insertarMenu("busqueda");
        Log.i("CLASS_NAME", this.getClass().getName());
        context=getContext();
        sessionController=new SessionController(context);
        // Read once here; onViewCreated uses it only to choose the search hint.
        modulo=sessionController.getSharedPreferences("wms_psearch");
        // One queue per fragment instance, shared by every doRequest call.
        request= Volley.newRequestQueue(context);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_listaprods, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.TABLEVIEW1);
        searchbar=view.findViewById(R.id.SEARCH_BAR1);
        // "prodname" gets the name hint and every other value gets the code hint; only the hint
        // differs, because filtrar checks both fields in either mode.
        if(modulo.equals("prodname")){
            searchbar.setHint(R.string.listaprods_search_bar1_hint);
        }else{
            searchbar.setHint(R.string.listaprods_code_search_bar1_hint);
        }
        LinearLayoutManager llm =  new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // Vertical list whose own size does not change with adapter updates.
        listView.setHasFixedSize(true);
        listView.setLayoutManager(llm);
        navigation= Navigation.findNavController(view);
        // Registered before doRequest, which calls loadingWMS first.
        setProgressBar(view.findViewById(R.id.progressBarWMS));
        doRequest();
        btback=view.findViewById(R.id.btback);
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the destination id under "modinfo" before navigating, as the row click
                // does too.
                sessionController.putSharedPreferences("modinfo",String.valueOf(R.id.searchMenu));
                navigation.navigate(R.id.searchMenu);
            }
        });

        searchbar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                Log.i("editableText",s.toString());

                // Empty text shows every row again.
                if(!s.toString().isEmpty()){
                    // Quitar saltos de línea
                    for(int i=s.length();i>0 && i <= s.length();i--){
                        if(String.valueOf(s.subSequence(i-1,i)).equals("\n")){
                            s.replace(i-1,i,"");
                        }
                    }
                    filtrar(s.toString().trim());
                } else {
                    filtrar("");
                }
            }
        });
    }

    /**
     * Keeps a row when its productname or its productcode contains texto, ignoring case, and
     * passes the new list to the adapter; listaProds is not modified here. Example: "ab1" keeps a
     * row with code "AB12" even if its name lacks those letters. An empty texto matches every row,
     * which is how clearing the search shows all rows again.
     */
    public void filtrar(String texto){
        ArrayList<List<ContentValues>> arrayData = new ArrayList<>();
        // Skips filtering while listaProds is empty, including before any response has been
        // parsed.
        if(listaProds.size()>0){
            for (int i=0, len=listaProds.size();i<len; i++){
                if(listaProds.get(i).get(0).get("productname").toString().toLowerCase().contains(texto.toLowerCase())||
                        listaProds.get(i).get(0).get("productcode").toString().toLowerCase().contains(texto.toLowerCase())){
                    arrayData.add(listaProds.get(i));
                }
            }
            adapterListView.filtrar(arrayData);
        }
    }


    /**
     * Posts only the three credential fields; Volley calls getParams when sending, so the current
     * preference values are used. Results arrive in onResponse or onErrorResponse on this
     * fragment.
     */
    public void doRequest(){
        String url = "https://backend.example/productlist.php";
        Log.i("url",url);
        // onErrorResponse and each outcome path of onResponse hide this indicator again.
        loadingWMS();
        StringRequest stringRequest =new StringRequest(Request.Method.POST,url,this,this)
        {
            @Override
            protected Map<String, String> getParams() {
                Map <String, String> params = new HashMap<String,String>();
                params.put("uid",sessionController.getSharedPreferences("opf_uid"));
                params.put("key",sessionController.getSharedPreferences("opf_key"));
                params.put("url",sessionController.getSharedPreferences("opf_url"));
                Log.i("params",params.keySet().toString());
                return params;
            }
        };
        request.add(stringRequest);
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        // Hides the loader and toasts the Volley error; the current adapter and rows stay as they
        // were.
        notloadingWMS();
        Toast.makeText(context, "Error: " + error.toString(), Toast.LENGTH_SHORT).show();
        Log.e("error_ws",error.toString());

    }

    @Override
    public void onResponse(String response) {
        try {

            JSONArray json = null;
            Log.i("response_listaprods",response);
            // Only a "data" array is required here; a response without one reaches the outer
            // catch, which hides the loader and toasts the error.
            JSONObject jsonObject = new JSONObject(response);
            json = jsonObject.getJSONArray("data");
            ContentValues values;
            // A fresh list, so rows from an earlier response are not kept.
            listaProds = new ArrayList<List<ContentValues>>();
            if (json != null) {
                try {
                    for(int i=0,len=json.length();i<len;i++){
                        values = new ContentValues();
                        // optString returns "" for a missing key, so every row carries all six
                        // keys as strings and the toString calls elsewhere always find a value.
                        values.put("productid", json.getJSONObject(i).optString("productid"));
                        values.put("productname", json.getJSONObject(i).optString("productname"));
                        values.put("productcode", json.getJSONObject(i).optString("productcode"));
                        values.put("productcategory", json.getJSONObject(i).optString("productcategory"));
                        values.put("qtyinstock", json.getJSONObject(i).optString("qtyinstock"));
                        values.put("fechacreacion", json.getJSONObject(i).optString("fechacreacion"));
                        // Single-element wrapper; every reader takes get(0).
                        listaProds.add(Arrays.asList(values));
                    }

                    // The adapter shares this list object with listaProds rather than copying it.
                    adapterListView = new AdapterListView(listaProds);
                    adapterListView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ContentValues array;
                            int position;
                            // The position refers to the adapter's current, possibly filtered
                            // list, so the row must come from the adapter's array.
                            position = listView.getChildAdapterPosition(v);
                            listaProds = adapterListView.getMyArray();
                            array = listaProds.get(position).get(0);
                            // The product code goes into the opf_ukey preference as well as into
                            // the bundle.
                            sessionController.putSharedPreferences("opf_ukey", array.get("productcode").toString());
                            NavController navigation;
                            navigation= Navigation.findNavController(v);
                            Bundle bundle = new Bundle();
                            // Only four of the six fields are passed; productid and fechacreacion
                            // stay behind.
                            bundle.putString("productcode", array.get("productcode").toString());
                            bundle.putString("productname", array.get("productname").toString());
                            bundle.putString("productcategory", array.get("productcategory").toString());
                            bundle.putString("qtyinstock", array.get("qtyinstock").toString());
                            sessionController.putSharedPreferences("modinfo",String.valueOf(R.id.product_detail));
                            navigation.navigate(R.id.product_detail, bundle);
                        }
                    });
                    // The new adapter replaces any previous one together with its filter; the
                    // search text is not applied again.
                    listView.setAdapter(adapterListView);
                    listView.setVisibility(View.VISIBLE);
                    notloadingWMS();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A "data" element that is not an object ends parsing here; rows already added
                    // stay in listaProds but no new adapter is attached.
                    notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
                }

            }

            Log.i("contenValues", listaProds.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Binds product rows to table cells and forwards every cell click to the one listener set by
     * the fragment. It keeps a reference to the list it was last given rather than a copy.
     */
    public class AdapterListView extends RecyclerView.Adapter<AdapterListView.ListViewHolder> implements
            View.OnClickListener {
        private View.OnClickListener listener;
        ArrayList<List<ContentValues>> myArray;

        public AdapterListView(ArrayList<List<ContentValues>> listaProds) {
            this.myArray = listaProds;
        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.fragment_listaprods_tablecell1, null, false);
            // Every cell reports clicks to the adapter, which forwards them through onClick.
            view.setOnClickListener(this);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ListViewHolder holder, int position) {
            // Shows name, code, category and stock; all four keys exist as strings because
            // onResponse fills them with optString.
            holder.lbproname.setText(myArray.get(position).get(0).get("productname").toString());
            holder.lbpcode.setText(myArray.get(position).get(0).get("productcode").toString());
            holder.lbpcat.setText(myArray.get(position).get(0).get("productcategory").toString());
            holder.lbpqt.setText(myArray.get(position).get(0).get("qtyinstock").toString());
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
            // Reads the size before clearing so the removal notice covers the old rows; clearing a
            // list shared with listaProds empties that too.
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

        /**
         * Finds the four cell labels once per inflated cell, so binding avoids repeated lookups.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {
            TextView lbproname;
            TextView lbpcode;
            TextView lbpcat;
            TextView lbpqt;

            public ListViewHolder(View itemView) {
                super(itemView);
                lbproname = itemView.findViewById(R.id.lbproname);
                lbpcode =itemView.findViewById(R.id.lbpcode);
                lbpcat =itemView.findViewById(R.id.lbpcat);
                lbpqt =itemView.findViewById(R.id.lbpqt);
            }
        }

        public void setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Without a listener, a tap is only logged.
            if (listener != null) {
                Log.i("v", v.toString());
                listener.onClick(v);
            } else {
                Log.i("listener", "is null");
            }
        }

        /**
         * Replaces the list without notifying; the caller must trigger the redraw.
         */
        public void setMyArray(ArrayList<List<ContentValues>> listaProds) {
            this.myArray = listaProds;
        }

        /**
         * Replaces the list and redraws every row.
         */
        public void filtrar(ArrayList<List<ContentValues>> listaProds){
            this.myArray = listaProds;
            notifyDataSetChanged();
        }

        /**
         * Returns the current list, which after filtrar is the filtered one.
         */
        public ArrayList<List<ContentValues>> getMyArray() {
            return myArray;
        }
    }
}
