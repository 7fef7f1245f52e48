/*
 * Shows one purchase order's header and its product lines. onCreate reads the order number,
 * subject, vendor and date from the fragment arguments and builds a Volley queue. onViewCreated
 * wires the views and buttons, fills the header and starts doRequest. doRequest posts the session
 * credentials and the order id from shared preferences. onResponse turns each element of the
 * reply's data array into a one-row list and attaches a new AdapterListOc, while onErrorResponse
 * and both JSON catch blocks hide the progress bar and show a toast.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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
 * Implements both Volley callbacks itself, so doRequest passes this twice and the reply or error
 * comes back to onResponse or onErrorResponse on this fragment.
 */
public class ocdetail extends BaseFragment implements Response.Listener<String>, Response.ErrorListener  {
    TextView ocsubject;
    TextView ocVendor;
    TextView ocNro	  ;

    TextView ocFOC	  ;

    /**
     * Empty defaults hold only when there are no arguments; with arguments, a missing key makes
     * getString return null here.
     */
    String strOCNum		= "";
    String strasuntoOC	= "";
    String strFechaOC	= "";
    String strProveedor	= "";

    RequestQueue request;
    /**
     * The arguments bundle as received, forwarded unchanged by both navigation buttons; it stays
     * null when the fragment has no arguments.
     */
    Bundle parametros;
    RecyclerView recyclerView;
	Button  btback;
	Button  btCajas;
	Button  btOSdet;
    AdapterListOc adapterListOc;
    /**
     * Each element is a one-entry list wrapping a single ContentValues row, which is why the
     * adapter reads every field through get(0); onResponse replaces this list on each reply.
     */
    ArrayList<List<ContentValues>> listaOc = new ArrayList<List<ContentValues>>();
    NavController navigation;
    SessionController sessionController;
    Context context;


    public ocdetail() {
        // Required empty public constructor
    }

    /**
     * Both parameters are ignored: the fragment gets an empty bundle, so onCreate sees non-null
     * arguments and every getString there returns null.
     */
    public static ocdetail newInstance(String param1, String param2) {
        ocdetail fragment = new ocdetail();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
		insertarMenu("salidas");

        Log.i("CLASS_NAME", this.getClass().getName());

        context = getContext();
        sessionController = new SessionController(context);
        // Created here and stopped in onDestroy, so queued requests are tied to the fragment's
        // lifetime rather than to its view.
        request = Volley.newRequestQueue(context);


        if (getArguments() != null) {
            parametros = getArguments();
            strOCNum	= getArguments().getString("OCNum");
            strasuntoOC	= getArguments().getString("asuntoOC");
            strProveedor= getArguments().getString("Proveedor");
            strFechaOC	= getArguments().getString("FechaOC");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so no request still queued is processed after the fragment
        // is destroyed.
        request.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_ocdetail, container, false);

        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires the view to sit inside a navigation host; otherwise findNavController throws
        // IllegalStateException.
        navigation = Navigation.findNavController(view);

        // Set before doRequest, which calls loadingWMS straight away.
        setProgressBar(view.findViewById(R.id.progressBarWMS));

        recyclerView = view.findViewById(R.id.TABLEVIEW1);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);


        ocsubject   = view.findViewById(R.id.ocsubject);
        ocVendor    = view.findViewById(R.id.ocVendor);
        ocNro       = view.findViewById(R.id.ocNro);
        ocFOC       = view.findViewById(R.id.ocFOC);
		btback   	= view.findViewById(R.id.btback);
		btCajas		= view.findViewById(R.id.btCajasIn);


		btback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Stores the destination id as a string under "modentrada" before navigating, so
				// the preference names the screen being opened.
				sessionController.putSharedPreferences("modentrada", String.valueOf(R.id.listaocOn));
				navigation.navigate(R.id.listaocOn, parametros);

			}
		});

		btCajas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				sessionController.putSharedPreferences("modentrada", String.valueOf(R.id.listaCajasOch));
				navigation.navigate(R.id.listaCajasOch, parametros);

			}
		});


		// Only queues the request; the header text below is set at once, and the product list
		// appears later when Volley delivers the reply on the main thread.
		doRequest();

        ocNro.setText(strOCNum);
        ocsubject.setText(strasuntoOC);
        ocVendor.setText(strProveedor);
        ocFOC.setText(strFechaOC);

		// The boxes button is made visible only when this preference equals "OCH" in any letter
		// case; otherwise it keeps the visibility from the layout.
		String modulo = sessionController.getSharedPreferences("wms_psearch_IN");

		if(modulo.equalsIgnoreCase("OCH")){
			btCajas.setVisibility(View.VISIBLE);
		}


    }





    private void doRequest() {

        // The order id sent comes from the "wms_OCOS" preference, not from the OCNum argument
        // shown in the header.
        String url = "https://ws.wms.example/OCDetail.php";

        Log.i("url", url);
        loadingWMS();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,url, this, this ){
            @Override
            protected Map<String,String> getParams(){

                Map<String,String> params = new HashMap<>();

                params.put("uid", sessionController.getSharedPreferences("opf_uid"));
                params.put("key", sessionController.getSharedPreferences("opf_key"));
                params.put("url", sessionController.getSharedPreferences("opf_url"));
                params.put("ocid", sessionController.getSharedPreferences("wms_OCOS"));

                // only the parameter names are logged, the values include the session key
                Log.i("params", params.keySet().toString());
                return params;
            }


        };

        request.add(stringRequest);

    }





    @Override
    public void onErrorResponse(VolleyError error) {
        notloadingWMS();

        Toast.makeText(this.context, "Error: " + error.toString(),Toast.LENGTH_SHORT).show();
        Log.e("error_ws", error.toString());

    }

    @Override
    public void onResponse(String response) {

        JSONObject lista;

        try {
            Log.i("response_listaos", response);
            lista = new JSONObject(response);
            // The result is discarded, but a missing or non-object "settings" entry throws
            // JSONException here, and the outer catch then runs before any row is built.
            lista.getJSONObject("settings");
            JSONArray jsonArray = lista.getJSONArray("data");

            listaOc= new ArrayList<List<ContentValues>>();

            if(jsonArray != null){

                try {
                    int dcount = jsonArray.length();
                    for (int i = 0; i < dcount; i++) {

                        ContentValues	row =  new ContentValues();
                        // optString returns an empty string for a missing key, so every row holds
                        // all three keys and onBindViewHolder's toString calls always find a
                        // value.
                        row.put("ProductCode",jsonArray.getJSONObject(i).optString("ProductCode"));
                        row.put("ProductName",jsonArray.getJSONObject(i).optString("ProductName"));
                        row.put("Pqty",jsonArray.getJSONObject(i).optString("Pqty"));

                        // Wraps the row in a fixed-size list of one; a data array of three objects
                        // gives listaOc a size of 3, and each entry holds one ContentValues.
                        listaOc.add(Arrays.asList(row));

                    }


                    // Builds a new adapter for each reply instead of updating the old one, so a
                    // listener set on an earlier adapter is not carried over.
                    adapterListOc = new AdapterListOc(listaOc);
                    recyclerView.setAdapter(adapterListOc);
                    recyclerView.setVisibility(View.VISIBLE);
                    // The progress bar is hidden only after the adapter is attached; if
                    // getJSONObject(i) throws, the inner catch hides it instead and no rows are
                    // shown.
                    notloadingWMS();

                } catch (JSONException e) {
                    e.printStackTrace();
                    notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
                }

            }
            Log.i("contenValues", listaOc.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }


    }




    /**
     * A non-static inner class that keeps the list it is given, not a copy, so eliminar and
     * eliminarItem also change the list the fragment passed in.
     */
    public class AdapterListOc extends RecyclerView.Adapter<AdapterListOc.ListViewHolder>  implements View.OnClickListener {

        ArrayList<List<ContentValues>> myArray = new ArrayList<List<ContentValues>>();

        public AdapterListOc(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;

        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated with a null parent, so the cell root's layout params from XML are not
            // applied; every cell sends its clicks to this adapter's onClick.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_ocdetail_tablecell, null,false);
            view.setOnClickListener(this);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ListViewHolder holder, int position) {

            // Each position holds a one-entry list, so get(0) is its only ContentValues; toString
            // would throw on a missing key, which onResponse prevents by always putting all three
            // keys.
            holder.pName.setText(myArray.get(position).get(0).get("ProductName").toString()) ;
            holder.pCode.setText(myArray.get(position).get(0).get("ProductCode").toString()) ;
            holder.pCant.setText(myArray.get(position).get(0).get("Pqty").toString()) ;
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
         * Reads the size before clearing, because size() is 0 afterwards; with 5 rows this sends
         * notifyItemRangeRemoved(0, 5).
         */
        public void eliminar(){

            int size = myArray.size();
            myArray.clear();
            notifyItemRangeRemoved(0, size);

        }

        /**
         * Removes every row whose ProductCode equals the argument and reports each removal at its
         * own index; a code that is not in the list changes nothing.
         */
        public void eliminarItem(String serialnumber) {

            // Walks from the end, so a removal shifts no row still to be checked.
            for (int i = getItemCount() - 1; i >= 0; i--) {
                if (myArray.get(i).get(0).getAsString("ProductCode").equals(serialnumber)) {
                    myArray.remove(i);
                    notifyItemRemoved(i);
                }
            }



        }

        /**
         * Outside click handler; while it is null, cell clicks reach onClick and are ignored.
         */
        private View.OnClickListener listener;

        public void setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            if (listener != null)
                listener.onClick(view);
        }


        /**
         * Replaces the backing list without notifying the RecyclerView; filtrar does the same
         * replacement and then calls notifyDataSetChanged so the list redraws.
         */
        public void setMyArray(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }


        public void filtrar(ArrayList<List<ContentValues>>  filtro)
        {
            this.myArray = filtro;
            notifyDataSetChanged();
        }

        public ArrayList<List<ContentValues>> getMyArray() {
            return myArray;
        }


        /**
         * Looks up the cell's views once, when the cell is inflated, so onBindViewHolder only sets
         * text on fields it already holds.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {

            TextView pName;
            TextView pCode;
            TextView lbqt;
            TextView pCant;

            public ListViewHolder(View itemView) {
                super(itemView);

                pName	= itemView.findViewById(R.id.pName );
                pCode	= itemView.findViewById(R.id.pCode );
                lbqt	= itemView.findViewById(R.id.lbqt );
                pCant	= itemView.findViewById(R.id.pCant );

            }
        }


    }






}
