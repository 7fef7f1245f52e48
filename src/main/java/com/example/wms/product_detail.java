/*
 * Shows one product's header fields, taken from the fragment arguments, and a list of its storage
 * slots fetched from a web service. onCreate reads the arguments and creates the session helper
 * and the Volley queue. onViewCreated fills the header, sets up the RecyclerView and calls
 * doRequest. The fragment is its own Volley listener, so onResponse or onErrorResponse ends the
 * loading state. On success each slot is parsed into a ContentValues that the inner adapter binds
 * as one row.
 */
package com.example.wms;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
 * Acts as both the success and the error listener for its own request, so Volley delivers both
 * outcomes to this instance on the main thread.
 */
public class product_detail extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Bundle keys: onCreate reads all four, but newInstance writes only the first two.
     */
    private static final String ARG_PARAM1 = "productcode";
    private static final String ARG_PARAM2 = "productname";
    private static final String ARG_PARAM3 = "productcategory";
    private static final String ARG_PARAM4 = "qtyinstock";

    private String productcode;
    private String productname;
    private String productcategory;
    private String qtyinstock;
    RequestQueue request;
    SessionController sessionController;
    RecyclerView listProduct;
    /**
     * Each row is a one-element list holding that slot's ContentValues, which is why the adapter
     * always reads get(0).
     */
    ArrayList<List<ContentValues>> listaProduct;
    JsonObjectRequest jsonObjectRequest;

    TextView proname;
    TextView procode;
    TextView procat;
    TextView pqtstk;
    NavController navigation;


    Context context;

    public product_detail() {
        // Required empty public constructor
    }


    /**
     * Stores only the code and name, so for a fragment built here the category and stock quantity
     * read in onCreate come back null.
     */
    public static product_detail newInstance(String param1, String param2) {
        product_detail fragment = new product_detail();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("CLASS_NAME", getClass().getName());
        // Without arguments the four header fields stay null and their TextViews show no text.
        if (getArguments() != null) {
            productcode = getArguments().getString(ARG_PARAM1);
            productname = getArguments().getString(ARG_PARAM2);
            productcategory = getArguments().getString(ARG_PARAM3);
            qtyinstock = getArguments().getString(ARG_PARAM4);
        }
            insertarMenu("busqueda");

        // The context captured here is reused by the session helper, the request queue and, in
        // onViewCreated, the layout manager. getContext returns non-null only while the fragment
        // is attached.
        context = getContext();
        sessionController = new SessionController(context);
        request = Volley.newRequestQueue(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_product_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        proname = view.findViewById(R.id.proname);
        procode = view.findViewById(R.id.procod);
        procat = view.findViewById(R.id.procat);
        pqtstk = view.findViewById(R.id.pqtstk);
        Button btnBack = view.findViewById(R.id.BUTTON1);
        final TextView lbbartitle = view.findViewById(R.id.lbbartitle);


        // The NavController is looked up from the created view and kept for the back button
        // handler.
        navigation = Navigation.findNavController(view);
        listProduct = view.findViewById(R.id.TABLEVIEW1);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        listProduct.setHasFixedSize(true);
        listProduct.setLayoutManager(llm);
        proname.setText(productname);
        procode.setText(productcode);
        procat.setText(productcategory);
        pqtstk.setText(qtyinstock);
        lbbartitle.setText(productcode);
        // The progress bar is handed over before doRequest, which starts the loading state.
        setProgressBar(view.findViewById(R.id.progressBarWMS));
        doRequest();


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stores the target destination id, converted to a string, under modinfo before
                // navigating to that screen.
                sessionController.putSharedPreferences("modinfo", String.valueOf(R.id.listaprods));
                navigation.navigate(R.id.listaprods);
            }
        });


    }

    /**
     * Posts the session credentials and a product code as form fields. The code sent comes from
     * the opf_ukey preference, not from the productcode argument. The answer arrives in onResponse
     * or onErrorResponse of this fragment.
     */
    public void doRequest() {
        String url = "https://wms-service.example/ProductSlots.php";
        Log.i("url", url);
        StringRequest stringRequest;
        // Loading starts before the request is queued, and each of the two callbacks ends it.
        loadingWMS();
        stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                params.put("key", sessionController.getSharedPreferences("opf_key"));
                params.put("url", sessionController.getSharedPreferences("opf_url"));
                params.put("ProductCode", sessionController.getSharedPreferences("opf_ukey"));
                // only the parameter names are logged, the values hold credentials
                Log.i("params", params.keySet().toString());
                return params;
            }
        };

        request.add(stringRequest);


    }

    @Override
    public void onErrorResponse(VolleyError error) {
        notloadingWMS();
        // The error text is shown to the user and logged. No list is built, so whatever adapter
        // the RecyclerView already has stays in place.
        Toast.makeText(context,"Error: "+error.toString(),Toast.LENGTH_SHORT).show();
        Log.e("error_ws",error.toString());
    }

    @Override
    public void onResponse(String response) {
        try {
            // Loading ends before parsing, so even a malformed response hides the indicator.
            notloadingWMS();
            Log.i("response_listaprods", response);
            JSONObject responseJSON = new JSONObject(response);

            // A response without a settings object throws JSONException, which is only printed.
            JSONObject settings = responseJSON.getJSONObject("settings");
            Log.i("settings", settings.toString());

            // A new list is made for every response, but only the success path hands it to an
            // adapter.
            listaProduct = new ArrayList<>();

            // getString coerces values, so a JSON number 1 becomes "1" and also counts as success.
            if (settings.getString("success").equals("1")) {
                JSONArray data = responseJSON.getJSONArray("data");
                if (data != null) {
                    int n = data.length();
                    for (int i = 0; i < n; i++) {
                        ContentValues valores = new ContentValues();
                        // optString gives an empty string for a missing key, so every row holds
                        // all eight entries and the adapter's toString calls find a value for
                        // each.
                        valores.put("NSerie", data.getJSONObject(i).optString("NSerie"));
                        valores.put("secc", data.getJSONObject(i).optString("seccion"));
                        valores.put("rack", data.getJSONObject(i).optString("rack"));
                        valores.put("slot", data.getJSONObject(i).optString("slot"));
                        valores.put("bodg", data.getJSONObject(i).optString("bodega"));
                        valores.put("Fentrada", data.getJSONObject(i).optString("FechaIngresoBod"));
                        valores.put("qtp", data.getJSONObject(i).optString("cantidad"));
                        valores.put("ReservFlag", data.getJSONObject(i).optString("ReservFlag"));

                        // Arrays.asList wraps the single ContentValues in a fixed-size one-element
                        // list.
                        listaProduct.add(Arrays.asList(valores));

                    }

                    // A new adapter is attached on every successful response instead of updating
                    // the previous one.
                    ProductDetailAdapter adapterListView = new ProductDetailAdapter(listaProduct);
                    listProduct.setAdapter(adapterListView);
                    listProduct.setVisibility(View.VISIBLE);

                }

            }
            Log.i("contenValues", listaProduct.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Binds the slot rows. It also serves as the click listener for every row view and forwards
     * each click to the listener given through setOnClickListener.
     */
    public class ProductDetailAdapter extends RecyclerView.Adapter<ProductDetailAdapter.ListViewHolder> implements View.OnClickListener {

        ArrayList<List<ContentValues>> myArray;
        private View.OnClickListener listener;

        public ProductDetailAdapter(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_product_detail_tablecell1, null, false);
            view.setOnClickListener(this);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ListViewHolder holder, int position) {
            // Each field is read from the row's single ContentValues and shown as it was received.
            holder.NSerie.setText(myArray.get(position).get(0).get("NSerie").toString());
            holder.qtp.setText(myArray.get(position).get(0).get("qtp").toString());
            holder.Fentrada.setText(myArray.get(position).get(0).get("Fentrada").toString());
            holder.bodg.setText(myArray.get(position).get(0).get("bodg").toString());
            holder.secc.setText(myArray.get(position).get(0).get("secc").toString());
            holder.rack.setText(myArray.get(position).get(0).get("rack").toString());
            holder.Slot.setText(myArray.get(position).get(0).get("slot").toString());
            // Only the exact string 0 hides the reservation marker. For example, ReservFlag "1" or
            // "" leaves it VISIBLE.
            if (myArray.get(position).get(0).get("ReservFlag").toString().equals("0")){
                holder.RsrvFlag.setVisibility(View.INVISIBLE);
            } else {
                // recycled holders may have been hidden for a previous row
                holder.RsrvFlag.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return myArray.size();
        }

        /**
         * The size is read before clear so that the removal notice covers every former row. The
         * fragment passed in its own listaProduct, so that same list is emptied.
         */
        public void eliminar() {
            int size = myArray.size();
            myArray.clear();
            this.notifyItemRangeRemoved(0, size);
        }

        public void eliminarItem(String serialnumber) {

            for (int i = 0; i < getItemCount(); i++) {
                myArray.remove(i);
                notifyItemRemoved(i);
            }


        }

        public void setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;

        }

        /**
         * Without a registered listener the click is only logged.
         */
        @Override
        public void onClick(View v) {

            if (listener != null) {
                Log.i("v", v.toString());
                listener.onClick(v);
            } else {
                Log.i("listener", "is null");
            }
        }

        /**
         * Replaces the backing list without notifying the RecyclerView, so the caller has to
         * trigger a refresh.
         */
        public void setMyArray(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }

        /**
         * Holds the eight cell views, looked up once per inflated row so binding does not search
         * the layout again.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {


            TextView NSerie;
            TextView qtp;
            TextView Fentrada;
            TextView bodg;
            TextView secc;
            TextView rack;
            TextView Slot;
            TextView RsrvFlag;

            public ListViewHolder(View itemView) {
                super(itemView);


                NSerie = itemView.findViewById(R.id.NSerie);
                qtp = itemView.findViewById(R.id.qtp);
                Fentrada = itemView.findViewById(R.id.Fentrada);
                bodg = itemView.findViewById(R.id.bodg);
                secc = itemView.findViewById(R.id.secc);
                rack = itemView.findViewById(R.id.rack);
                Slot = itemView.findViewById(R.id.Slot);
                RsrvFlag = itemView.findViewById(R.id.RsrvFlag);

            }


        }

    }
}
