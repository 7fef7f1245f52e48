/*
 * Lets the user pick a courier from a searchable list and returns the choice to the package entry
 * screen that opened it. onCreate keeps the incoming arguments, whose pageprev value chooses
 * between two entry screens, and onViewCreated starts doRequestCOURIERLIST. onResponse fills
 * listaCouriers with one-element rows and builds AdapterListView; typing in the search bar runs
 * filtrar, which gives the adapter a filtered list. A row click adds the courier as mvcourier to
 * the same argument Bundle and navigates back with it, as the back button does without adding a
 * courier.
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
 * A simple {@link BaseFragment} subclass.
 * Use the {@link list_ccostos#newInstance} factory method to
 * create an instance of this fragment.
 */
public class list_ccostos extends BaseFragment implements Response.Listener<String>, Response.ErrorListener
{
    RecyclerView                                   recyclerView;
    EditText     searchbar;

    Context context;
    SessionController sessionController;
    Button                                                 btback;
    NavController navigation;
    RequestQueue                                           request;
    AdapterListView                                        adapterListV;
    /**
     * Full courier list from the last response; it starts empty so filtrar can run before any
     * reply arrives.
     */
    ArrayList<List<ContentValues>> listaCouriers = new ArrayList<>();
    /**
     * Value of the pageprev argument: "packagein" sends navigation to packageIn, and any other
     * value to packageinOtrosNr.
     */
    String                                              modulo;
    /**
     * The fragment's own argument Bundle, passed on when navigating back so the entry screen gets
     * its values again, plus mvcourier after a pick.
     */
    Bundle                                resultParams;


    public list_ccostos()
    {
        // Required empty public constructor
    }


    public static list_ccostos newInstance(String param1, String param2)
    {
        list_ccostos fragment = new list_ccostos();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insertarMenu("entradas");
        Log.i("CLASS_NAME",getClass().getName());
        context=getContext();
        sessionController=new SessionController(context);
        request = Volley.newRequestQueue(context);
        // Without arguments, modulo and resultParams stay null, and both the back button and the
        // row click read them.
        if(getArguments() != null)
        {
            modulo                    = this.getArguments().getString("pageprev");
            resultParams              = this.getArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_list_ccostos, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        recyclerView=view.findViewById(R.id.TABLECc);
        searchbar=view.findViewById(R.id.SEARCH_BAR1);
        LinearLayoutManager llm=new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        navigation =   Navigation.findNavController(view);
        // The progress bar is registered before the request, which calls loadingWMS at once; the
        // list is fetched again each time the view is created.
        setProgressBar(view.findViewById(R.id.progressBarWMS));        doRequestCOURIERLIST();


        btback=view.findViewById(R.id.btback);
        btback.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View viewBT)
            {
                int resourceBack;
                // Chooses the screen to return to from the pageprev value and saves its id under
                // modentrada, the same choice the row click makes.
                if(modulo.equals("packagein"))
                {
                    resourceBack =  R.id.packageIn;
                }
                else
                {
                    resourceBack =
                    R.id.packageinOtrosNr;
                }

                sessionController.putSharedPreferences("modentrada",String.valueOf(resourceBack));
                navigation.navigate(resourceBack,resultParams);

            }
        });


        searchbar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // An empty box shows every row again.
                if(!editable.toString().isEmpty())
                {
                    // el ciclo es para eliminar el salto de linea
                    for (int k = editable.length() ; k > 0 && k <= editable.length(); k--)
                    {
                        if(editable.subSequence(k-1,k ).toString().equals("\n"))
                        {
                            // Changing the Editable inside afterTextChanged makes the watcher run
                            // again, so the nested call sees the cleaned text and filters it as
                            // well.
                            editable.replace(k-1,k,"");
                        }
                    }
                    // trim also drops leading and trailing spaces, so " nor " searches for "nor".
                    filtrar(editable.toString().trim());
                } else {
                    filtrar("");
                }

            }
        });
    }

    /**
     * Keeps the rows whose courier name contains texto, ignoring case, and shows them without
     * changing listaCouriers. Example: "nor" keeps "Norte" and "Canor" but not "Sur"; an empty
     * texto keeps every row.
     */
    public void  filtrar(String texto)
    {
        ArrayList<List<ContentValues>> miMatriz = new ArrayList<>();
        // Until the first response arrives, listaCouriers is empty and adapterListV is null. This
        // check keeps the adapter from being called before it exists.
        if(listaCouriers.size() > 0)
        {
            for (int a = 0 , tamano = listaCouriers.size() ; a < tamano ; a++ )
            {
                if(listaCouriers.get(a).get(0).get("courier").toString().toLowerCase().contains(texto.toLowerCase()))
                {
                    miMatriz.add(listaCouriers.get(a));
                }
            }
            // The adapter swaps in this new list and redraws all rows.
            adapterListV.filtrar(miMatriz);
        }

    }



    /**
     * Posts only the session uid, key and url preferences; no search text is sent, so the full
     * list comes back and filtering is done on the device.
     */
    public void doRequestCOURIERLIST()
    {
        String url = "https://api.inventory-host.example/CourierList.php";
        Log.i("url",url);
        loadingWMS();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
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
    public void onErrorResponse(VolleyError error)
    {
        // Ends the loading state started by doRequestCOURIERLIST and shows Volley's error text.
        notloadingWMS();
        Toast.makeText(context,"Error: "+error.toString(),Toast.LENGTH_SHORT).show();
        Log.e("error_ws",error.toString());
    }

    @Override
    public void onResponse(String response)
    {
        JSONObject responseJSON = null;
        try
        {
            responseJSON = new JSONObject(response);
            // A reply without a data array throws here and reaches the outer catch.
            JSONArray data      = responseJSON.getJSONArray("data");
            // A new list rather than a cleared one, so the old adapter keeps its own list object
            // until the new adapter is set below.
            listaCouriers = new ArrayList<>();
            if(data != null)
            {

                try
                {
                    // se recorre el json obtenido
                    int number=data.length(); // obtengo la cantidad de json que vienen en la respuesta
                    // number equals the array length; zero entries give an empty list and an empty
                    // adapter.
                    for (int x = 0 ; x < number ; x++)
                    {
                        // se pasan los datos del json a content values qu es mas facil manejarlo
                        ContentValues contentValues = new ContentValues();
                        // optString gives "" when an entry has no courier key, so every row holds
                        // a non-null name.
                        contentValues.put("courier",data.getJSONObject(x).optString("courier"));
                        listaCouriers.add(Arrays.asList(contentValues));
                    }
                    // The new adapter starts with the same list object as listaCouriers until
                    // filtrar hands it a filtered list.
                    adapterListV = new AdapterListView(listaCouriers);
                    adapterListV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view)
                        {
                            // The position refers to the adapter's current list, which may be a
                            // filtered one.
                            int pos = recyclerView.getChildAdapterPosition(view); //obtiene el index del boton seleccionado

                            // Click positions refer to the list the adapter currently shows, which
                            // after filtering is a subset. listaCouriers is set to that list so pos
                            // picks the clicked courier.
                            listaCouriers = adapterListV.getMyArray();

                            String idSelected = listaCouriers.get(pos).get(0).get("courier").toString(); // obtiene el item de la lista

                            NavController pedido = Navigation.findNavController(view);

                            // Both tests reject only the empty string, so a row stored as "" from
                            // a missing key does nothing when clicked.
                            if (!idSelected.isEmpty() && !idSelected.equals(""))
                            {
                                // Writes into the fragment's own argument Bundle, so the pick also
                                // stays in this fragment's arguments afterwards.
                                resultParams.putString("mvcourier",idSelected);
                                int mpackage;
                                if(modulo.equals("packagein"))
                                {
                                    mpackage = R.id.packageIn;
                                }
                                else
                                {
                                    mpackage =  R.id.packageinOtrosNr;
                                }


                                // Same screen choice and modentrada key as the back button.
                                sessionController.putSharedPreferences("modentrada",String.valueOf(mpackage));
                                pedido.navigate(mpackage,resultParams);

                            }
                        }
                    });
                    recyclerView.setAdapter(adapterListV);
                    recyclerView.setVisibility(View.VISIBLE);
                    notloadingWMS();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The row loop failed on a bad entry: loading ends, the error is shown and no
                    // adapter is set.
                    notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
                }
            }
            Log.i("contenValues",listaCouriers.toString());
        } catch (JSONException e)
        {
            e.printStackTrace();
            // Reached when the body is not JSON or has no data array; loading ends and the parse
            // error is shown.
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows courier rows and forwards row clicks to the listener set in onResponse; filtrar swaps
     * the list it shows.
     */
    public class AdapterListView extends RecyclerView.Adapter<AdapterListView.ListViewHolder> implements View.OnClickListener
    {
        /**
         * This empty list is replaced by the constructor argument.
         */
        ArrayList<List<ContentValues>> myArray = new ArrayList<>();

        /**
         * Clears whichever list the adapter holds, which is listaCouriers itself until the first
         * filter; size is read before clear so the reported range is right.
         */
        public void  eliminar()
        {
            int size = myArray.size();
            myArray.clear();
            notifyItemRangeRemoved(0, size);
        }

        public  void eliminarItem(String serialnumber)
        {
            for (int i = 0 ; i < this.getItemCount() ;i++)
            {
                myArray.remove(i);
                notifyItemRemoved(i);
            }
        }

        public AdapterListView(ArrayList<List<ContentValues>> myArray)
        {
            this.myArray = myArray;
        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every cell view gets this adapter as its click listener, which passes clicks on to
            // the fragment's listener.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_list_ccostos_tablecell,null,false);
            view.setOnClickListener(this);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ListViewHolder holder, int position)
        {
            holder.lbcourier.setText(myArray.get(position).get(0).get("courier").toString());
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return myArray.size();
        }

        private View.OnClickListener listener;

        public void setOnClickListener(View.OnClickListener listener)
        {
            this.listener=listener;
        }

        @Override
        public void onClick(View view)
        {
            if (listener!=null)
            {
                Log.i("v",view.toString());

                listener.onClick(view);
            }
            else
            {
                Log.i("listener","is null");
            }

        }

        public void setMyArray(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }

        /**
         * Takes the list built by the fragment's filtrar; notifyDataSetChanged redraws every row
         * because the new list has no item-by-item link to the old one.
         */
        public void filtrar(ArrayList<List<ContentValues>> miMatriz)
        {
            this.myArray = miMatriz;
            notifyDataSetChanged();
        }
        /**
         * Returns the live list, not a copy; the row click uses it so positions match what is on
         * screen.
         */
        public ArrayList<List<ContentValues>> getMyArray()
        {
            return myArray;
        }

        /**
         * Keeps the cell's courier label so binding does not search the view again.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder
        {
            TextView lbcourier;
            public ListViewHolder(View itemView) {
                super(itemView);
                lbcourier=itemView.findViewById(R.id.lbcourier);
            }
        }
    }
}
