/*
 * Lists the products of an outbound order. onCreate keeps the arguments bundle and reads the
 * "wms_psearch_out" preference into modulo, and onViewCreated sets up the list, starts doRequest
 * and wires the back button. doRequest posts the session credentials and the order id from the
 * "wms_osid_out" preference, and onResponse maps each element of the reply's data array to a
 * one-row ContentValues list shown by a new AdapterListOsProds. onErrorResponse and the JSON catch
 * blocks hide the progress bar and show a toast. The back button chooses its destination from
 * modulo.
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
 * Acts as both Volley listener and error listener, so doRequest passes this twice and the results
 * come back to this fragment.
 */
public class osProds extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {
    RequestQueue request;
    RecyclerView recyclerView;
    AdapterListOsProds adapterListOsProds;
    /**
     * Null until the first reply is parsed; onResponse replaces it with a new list each time.
     */
    ArrayList<List<ContentValues>> listaOs;
	Button  btback;
    SessionController sessionController;
	Bundle parametros;
	NavController navigation;
    Context context  ;
	/**
	 * Read once in onCreate, so a later change to the preference does not change where the back
	 * button leads while this fragment exists.
	 */
	String modulo ;
	String packageOutOsProds= "";

    public osProds() {
        // Required empty public constructor
    }

    public static osProds newInstance(String param1, String param2) {
        osProds fragment = new osProds();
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
        // The queue is created per fragment instance and requests go onto it from doRequest.
        request = Volley.newRequestQueue(context);
		modulo = sessionController.getSharedPreferences("wms_psearch_out");

		if (getArguments() != null) {
			parametros = getArguments();
			packageOutOsProds = getArguments().getString("modulo");


		}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_os_prods, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

		recyclerView = view.findViewById(R.id.TABLEVIEW1);

		LinearLayoutManager llm = new LinearLayoutManager(getContext());
		llm.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(llm);
		navigation = Navigation.findNavController(view);
		setProgressBar(view.findViewById(R.id.progressBarWMS));
		// Queued before the back button is wired; the product list fills in later, when Volley
		// delivers the reply on the main thread.
		doRequest();

		btback   = view.findViewById(R.id.btback);
		btback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Log.i("click", "back");
				Log.i("modulo",modulo);

				// Three independent checks: "otrasOS" returns to the order header, while
				// "creaCaja" and "Transfer" both lead to packageOut. Any other value leaves the
				// click doing nothing beyond the two log lines. Each branch stores the destination
				// id under "modinfo" before navigating with the received bundle.
				if (modulo.equalsIgnoreCase("otrasOS")) {
					sessionController.putSharedPreferences("modinfo", String.valueOf(R.id.osh_detail));
					navigation.navigate(R.id.osh_detail, parametros);
				}
				if (modulo.equalsIgnoreCase("creaCaja")) {
					sessionController.putSharedPreferences("modinfo", String.valueOf(R.id.packageOut));
					navigation.navigate(R.id.packageOut, parametros);
				}
				if (modulo.equalsIgnoreCase("Transfer")) {
					sessionController.putSharedPreferences("modinfo", String.valueOf(R.id.packageOut));
					navigation.navigate(R.id.packageOut, parametros);
				}




			}
		});


	}



	public void doRequest() {

        // Uses the same endpoint as the purchase order detail screen, but sends the outbound order
        // id from "wms_osid_out" under the ocid key.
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
                params.put("ocid", sessionController.getSharedPreferences("wms_osid_out"));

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
			// The value is unused, but a missing or non-object "settings" entry throws here, and
			// the outer catch hides the progress bar before any row is built.
			lista.getJSONObject("settings");
			JSONArray jsonArray = lista.getJSONArray("data");

			listaOs= new ArrayList<List<ContentValues>>();

			if(jsonArray != null){

				try {
					int dcount = jsonArray.length();
					for (int i = 0; i < dcount; i++) {

						ContentValues	row =  new ContentValues();
						// optString yields an empty string for absent keys, so each row carries
						// all three keys the binder reads.
						row.put("ProductCode",jsonArray.getJSONObject(i).optString("ProductCode"));
						row.put("ProductName",jsonArray.getJSONObject(i).optString("ProductName"));
						row.put("Pqty",jsonArray.getJSONObject(i).optString("Pqty"));

						// One ContentValues per fixed-size list of one; a data array with four
						// objects gives four entries.
						listaOs.add(Arrays.asList(row));

					}



					// A new adapter is attached per reply, which also replaces any list shown
					// before.
					adapterListOsProds = new AdapterListOsProds(listaOs);
					recyclerView.setAdapter(adapterListOsProds);
					recyclerView.setVisibility(View.VISIBLE);
					notloadingWMS();

				} catch (JSONException e) {
					e.printStackTrace();
					notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
				}

			}
			Log.i("contenValues", listaOs.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
		}


	}



    /**
     * Keeps a reference to the list it receives, not a copy, so eliminar changes the fragment's
     * listaOs as well.
     */
    public  class AdapterListOsProds extends RecyclerView.Adapter<AdapterListOsProds.ListViewHolder> {

        ArrayList<List<ContentValues>> myArray ;

        public AdapterListOsProds(ArrayList<List<ContentValues>> myArray) {

            this.myArray = myArray;

        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated without a parent, so the cell root's XML layout params are not applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_os_prods_tablecell, null,false);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ListViewHolder holder, int position) {


				// Each position holds a one-entry list; get(0) is its ContentValues, and toString
				// relies on onResponse having put every key.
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
         * The size is saved before clear, because afterwards it reads 0; three rows give
         * notifyItemRangeRemoved(0, 3).
         */
        public void eliminar(){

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
         * Swaps the list without any notify call, so the RecyclerView keeps showing the old rows
         * until it is told to refresh.
         */
        public void setMyArray(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }


        public class ListViewHolder extends RecyclerView.ViewHolder {

            TextView pName;
            TextView pCode;
            TextView lbqt;
            TextView pCant;
            TextView flagReserv;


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
