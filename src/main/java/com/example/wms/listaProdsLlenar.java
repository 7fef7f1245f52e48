/*
 * Loads a product list from a backend with a Volley POST, shows it in a RecyclerView, filters it
 * by name or code as the user types, and lets the user pick a product and send a quantity for the
 * box stored in shared preferences. doRequest and doRequestProductPck each set the shared field
 * modulo before queueing, and onResponse reads that field to route the reply to responseHUBPRODS
 * or responseAddProduct. listaProds keeps the full parsed list, while the adapter may hold a
 * filtered subset of it. Tapping a row stores the product code and name in preferences and opens
 * the quantity dialog. The dialog's Stepper field then supplies the qty parameter, so the dialog
 * must have been shown before doRequestProductPck runs.
 */
package com.example.wms;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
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
 * Acts as its own Volley success and error listener for both requests, so every reply of either
 * kind arrives in onResponse or onErrorResponse.
 */
public class listaProdsLlenar extends BaseFragment implements Response.Listener<String>,Response.ErrorListener
{
    RecyclerView TABLEProds,TABLEProdCod;
    AdapterTableProds adapterListView;
    JsonObjectRequest jsonObjectRequest;
    /**
     * Full product list from the last list response; each entry is a one-element list wrapping the
     * product's ContentValues, which is why readers always take element 0.
     */
    ArrayList<List<ContentValues>> listaProds = new ArrayList<>();
    RequestQueue request;
    Context context;
    SessionController sessionController;
    /**
     * Names the kind of request last started; onResponse compares it with "hub_prod_list" and
     * "addProductpck". The value read from preferences in onCreate is overwritten by doRequest
     * before any reply arrives.
     */
    String modulo;
    Dialog dialog;
    EditText search_pnamex,SEARCH_pcodew;
    Button btback;

    /**
     * Quantity field of the dialog; it is null until showCustomDialog runs, and
     * doRequestProductPck reads it when Volley asks for the request parameters.
     */
    EditText Stepper;
    Button btSearch;
    NavController navigation;

    /**
     * Creates the fragment with an empty argument bundle; neither parameter is stored in it.
     */
    public static listaProdsLlenar newInstance(String param1, String param2) {
        listaProdsLlenar fragment = new listaProdsLlenar();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insertarMenu("entradas");
        Log.i("CLASS_NAME", this.getClass().getName());
        context = getContext();
        sessionController = new SessionController(context);
        modulo = sessionController.getSharedPreferences("wms_psearch");
        // One queue per fragment instance carries both the list request and the add request.
        request = Volley.newRequestQueue(context);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_prods_llenar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TABLEProds = view.findViewById(R.id.TABLEProds);
        TABLEProdCod = view.findViewById(R.id.TbleProdCod);
        search_pnamex = view.findViewById(R.id.search_pnamex);
        SEARCH_pcodew = view.findViewById(R.id.SEARCH_pcodew);

        // TABLEProds needs this vertical layout manager before responseHUBPRODS attaches the
        // adapter.
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        TABLEProds.setHasFixedSize(true);
        TABLEProds.setLayoutManager(llm);
        navigation = Navigation.findNavController(view);


        // Set before doRequest, which calls loadingWMS straight away.
        setProgressBar(view.findViewById(R.id.progressBarWMS));
        // The list is requested every time the view is created, so returning to this screen
        // reloads it.
        doRequest();

        //INSERTAR BOTONERA
        btback =view.findViewById(R.id.btback);
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the destination id as text under "modentrada" before navigating back to
                // the box screen.
                sessionController.putSharedPreferences("modentrada",String.valueOf(R.id.cajaProdsLlenar));
                navigation.navigate(R.id.cajaProdsLlenar);
            }
        });

        search_pnamex.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text, or text of only spaces, matches every product.
                if (!s.toString().isEmpty())
                {
                    // Walks from the last character down so that deleting a newline does not shift
                    // characters still to be checked, for example "ab\n" becomes "ab". Each
                    // replace also calls this watcher again with the shorter text, so the length
                    // is re-checked on every pass.
                    for (int x = s.length();x>0 && x <= s.length();x--)
                    {
                        if (s.subSequence(x-1,x).toString().equals("\n"))
                        {
                            s.replace(x-1,x,"");
                        }

                    }
                    // Trims spaces at both ends, so " milk " filters the same as "milk".
                    filtrar(s.toString().trim());


                } else {
                    filtrar("");
                }


            }
        });

    }

    /**
     * Keeps each product whose name or code contains the text, ignoring case, and hands that new
     * list to the adapter; listaProds itself is never changed. For example "AB" matches the code
     * "xab12". Nothing happens while listaProds is still empty.
     */
    public void filtrar(String texto)
    {
        ArrayList<List<ContentValues>> arrayData = new ArrayList<>();
        int length =0;
        if (listaProds.size()>0)
        {
            length = listaProds.size();

            for (int x=0; x < length; x++)
            {
                // An empty texto keeps every product, since contains("") is always true.
                if (listaProds.get(x).get(0).get("productname").toString().toLowerCase().contains(texto.toLowerCase()) || listaProds.get(x).get(0).get("productcode").toString().toLowerCase().contains(texto.toLowerCase()))
                {
                    arrayData.add(listaProds.get(x));
                }
            }
            adapterListView.filtrar(arrayData);
        }
    }

    /**
     * Posts the session's uid, key and url preferences to fetch the product list; the reply is
     * parsed by responseHUBPRODS.
     */
    public void doRequest()
    {
        String url = "https://backend.example/productlist.php";
        Log.i("url",url);
        // Must be set before queueing so onResponse can route the reply.
        modulo="hub_prod_list";
        loadingWMS();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this,this) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("uid",sessionController.getSharedPreferences("opf_uid"));
                params.put("key",sessionController.getSharedPreferences("opf_key"));
                params.put("url",sessionController.getSharedPreferences("opf_url"));
                return params;
            }
        };
        request.add(stringRequest);

    }

    /**
     * Posts the session credentials together with the box id, the product code saved by the row
     * click and the dialog's quantity text; the reply is parsed by responseAddProduct.
     */
    public void doRequestProductPck()
    {
        String url = "https://backend.example/AddProductPck.php";
        Log.i("url",url);
        modulo="addProductpck";
        loadingWMS();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this,this) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("uid",sessionController.getSharedPreferences("opf_uid"));
                params.put("key",sessionController.getSharedPreferences("opf_key"));
                params.put("url",sessionController.getSharedPreferences("opf_url"));
                params.put("cajaid",sessionController.getSharedPreferences("wms_cid_IN"));
                params.put("ProductCode",sessionController.getSharedPreferences("wms_pk_prod_qt_in"));
                // Sent exactly as typed; the dialog only holds back the exact text "0".
                params.put("qty",Stepper.getText().toString());

                return params;
            }
        };
        request.add(stringRequest);

    }


    @Override
    public void onErrorResponse(VolleyError error) {
        notloadingWMS();
        Toast.makeText(context, "Error: "+ error.toString(), Toast.LENGTH_SHORT).show();
        Log.e("error_ws",error.toString());
    }

    @Override
    public void onResponse(String response)
    {
        Log.i("respinse",response);
        // A reply is ignored when modulo matches neither name.
        if (modulo.equals("hub_prod_list"))
        {
            responseHUBPRODS(response);
        }
        else if (modulo.equals("addProductpck"))
            {
                responseAddProduct(response);
            }
    }

    /**
     * Expects an object whose "data" array holds a first element with "Result". "1" in any case
     * counts as success: the count resets, the dialog closes and the success alert shows. Any
     * other value, including a missing one for which optString gives "", shows the other alert.
     */
    private void responseAddProduct(String response) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            JSONArray jsonArray;
            jsonArray = jsonObject.getJSONArray("data");
            try {
                // getJSONObject(0) throws on an empty array, which the inner catch handles; the
                // outer catch covers text that is not JSON or lacks "data".
                String result = jsonArray.getJSONObject(0).optString("Result");
                if (result.equalsIgnoreCase("1"))
                {
                    Stepper.setText("0");
                    dialog.dismiss();
                    DialogAlert(context, getResources().getString(R.string.listaprods_llenar_290980_show_alert_alert_title_84874248), getResources().getString(R.string.listaprods_llenar_290980_show_alert_alert_message_84874249));
                }
                else
                {
                    DialogAlert(context, getResources().getString(R.string.listaprods_llenar_290980_show_alert_alert_title), getResources().getString(R.string.listaprods_llenar_290980_show_alert_alert_message));
                }
                notloadingWMS();
            } catch (JSONException e){
                e.printStackTrace();
                notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Rebuilds listaProds from the "data" array, copying six fields as strings, with "" for any
     * missing one. It then creates a fresh adapter around that same list, so a new response
     * replaces any filtered view. Errors hide the loader and show a toast.
     */
    private void responseHUBPRODS(String response) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            JSONArray jsonArray;
            jsonArray = jsonObject.getJSONArray("data");
            // Replaced before parsing, so a failure midway leaves only the products read so far.
            listaProds =  new ArrayList<>();
            if (jsonArray!=null)
            {
                try {
                    for (int x = 0;x<jsonArray.length();x++)
                    {
                        ContentValues values = new ContentValues();
                        values.put("productid",jsonArray.getJSONObject(x).optString("productid"));
                        values.put("productname",jsonArray.getJSONObject(x).optString("productname"));
                        values.put("productcode",jsonArray.getJSONObject(x).optString("productcode"));
                        values.put("productcategory",jsonArray.getJSONObject(x).optString("productcategory"));
                        values.put("qtyinstock",jsonArray.getJSONObject(x).optString("qtyinstock"));
                        values.put("fechacreacion",jsonArray.getJSONObject(x).optString("fechacreacion"));
                        // Arrays.asList wraps each product in a fixed one-element list, matching
                        // the get(0) reads in filtrar and the adapter.
                        listaProds.add(Arrays.asList(values));
                    }

                    // The adapter shares listaProds itself until filtrar gives it a separate list.
                    adapterListView = new AdapterTableProds(listaProds);
                    adapterListView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position comes from the tapped row view, which the adapter
                            // passes to this listener.
                            int  position =  TABLEProds.getChildAdapterPosition(v);
                            // The row position comes from the adapter's current array, which may
                            // be a filtered subset, so the row is read from that array; listaProds
                            // keeps every product for later filtrar calls.
                            ContentValues array =  adapterListView.getMyArray().get(position).get(0);
                            //INSERTAR EN SHARED PREFEREMCES
                            sessionController.putSharedPreferences("wms_pk_prod_qt_in",array.get("productcode").toString());
                            // The name is what showCustomDialog shows as the dialog title text;
                            // the code is sent by doRequestProductPck.
                            sessionController.putSharedPreferences("wms_pk_prod_in",array.get("productname").toString());
                            //ABRIR MODAL PARA CANTIDAD
                            showCustomDialog();

                        }
                    });
                    TABLEProds.setAdapter(adapterListView);
                    TABLEProds.setVisibility(View.VISIBLE);
                    notloadingWMS();


                } catch (JSONException e){
                    e.printStackTrace();
                    notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
                }
            }
            Log.i("contenValues",listaProds.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shows one row per entry of myArray and fills four labels from element 0. Every row view
     * sends its clicks to the adapter, which passes them to the fragment's listener, so the
     * fragment receives the tapped view and works out its position.
     */
    public class AdapterTableProds extends RecyclerView.Adapter<AdapterTableProds.ListViewHolder> implements View.OnClickListener{

        private View.OnClickListener listener;
        ArrayList<List<ContentValues>> myArray;
        public AdapterTableProds(ArrayList<List<ContentValues>> myArray) {
            this.myArray = myArray;
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent, so the row layout's root layout parameters are not
            // applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_listaprods_tablecell1, null,false);
            // The adapter itself receives every row click and passes it on in onClick.
            view.setOnClickListener(this);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AdapterTableProds.ListViewHolder holder, int position) {
            // Each call to toString assumes the key exists in the ContentValues; responseHUBPRODS
            // always puts all four.
            holder.lbproname.setText(myArray.get(position).get(0).get("productname").toString());
            holder.lbpcode.setText(myArray.get(position).get(0).get("productcode").toString());
            holder.lbpcat.setText(myArray.get(position).get(0).get("productcategory").toString());
            holder.lbpqt.setText(myArray.get(position).get(0).get("qtyinstock").toString());
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {

            TextView lbproname, lbpcode, lbpcat, lbpqt;
            public ListViewHolder(@NonNull View itemView) {
                super(itemView);
                lbproname = itemView.findViewById(R.id.lbproname);
                lbpcode = itemView.findViewById(R.id.lbpcode);
                lbpcat = itemView.findViewById(R.id.lbpcat);
                lbpqt = itemView.findViewById(R.id.lbpqt);
            }
        }

        @Override
        public int getItemCount() { return myArray.size(); }

        /**
         * Clears the current list, which may be listaProds itself, and reports the removed range.
         */
        public void eliminar(){
            // The size is taken before clearing because the notification needs the old count.
            int size = myArray.size();
            myArray.clear();
            notifyItemRangeRemoved(0, size);
        }

        public void eliminarItem(String serialnumber){

            for (int i = 0; i < getItemCount(); i++) {
                myArray.remove(i);


                notifyItemRemoved(i);
            }
        }


        public void setOnClickListener(View.OnClickListener listener){
            this.listener = listener;
        }

        /**
         * Logs and drops the click when no listener has been set.
         */
        @Override
        public void onClick(View v) {
            if (listener != null){
                Log.i("v",v.toString());
                listener.onClick(v);
            }else {
                Log.i("listener","is null");
            }
        }
        /**
         * Replaces the list without notifying the RecyclerView; filtrar does the same and also
         * refreshes every row.
         */
        public void setMyArray(ArrayList<List<ContentValues>> myArray){
            this.myArray = myArray;
        }

        public void filtrar(ArrayList<List<ContentValues>> myArray){
            this.myArray = myArray;
            notifyDataSetChanged();
        }

        public ArrayList<List<ContentValues>> getMyArray()
        {
            return myArray;
        }
    }

    /**
     * Builds a new quantity dialog on each call, shows the product name saved by the row click,
     * and points Stepper at the dialog's field, so earlier dialogs no longer feed the request. The
     * type row is hidden.
     */
    void showCustomDialog() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.fragment_prodinout_model_view);
        // Sets full width and content height; the attributes are written back to the window so the
        // change takes effect.
        ViewGroup.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes((android.view.WindowManager.LayoutParams) lp);

        TextView CantSet =  dialog.findViewById(R.id.CantSET);
        TextView nameProd =  dialog.findViewById(R.id.lbInCantidad);

        Stepper =  dialog.findViewById(R.id.STEPPER1);
        Button btModAccept =  dialog.findViewById(R.id.btModAccept);
        Button btModCANCEL =  dialog.findViewById(R.id.btModCANCEL);
        ImageButton imageButton =  dialog.findViewById(R.id.imageButton);
        ImageButton imageButton2 =  dialog.findViewById(R.id.imageButton2);

        TableRow tbInType=dialog.findViewById(R.id.tableRowType);
        tbInType.setVisibility(View.GONE);

        nameProd.setText(sessionController.getSharedPreferences("wms_pk_prod_in"));
        btModAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exact text "0" shows an alert and closes the dialog without sending
                // anything.
                if (Stepper.getText().toString().equals("0"))
                {
                    DialogAlert(context, getResources().getString(R.string.listaprods_llenar_button2_show_alert_alert_title), getResources().getString(R.string.listaprods_llenar_button2_show_alert_alert_message));
                    dialog.dismiss();
                }

                // Stepper is not changed by the first branch, so at most one of the two checks
                // runs.
                if (!Stepper.getText().toString().equals("0"))
                {
                    doRequestProductPck();
                    dialog.dismiss();
                }
            }
        });

        btModCANCEL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets both count fields, disables Stepper and clears the stored product name
                // before closing.
                CantSet.setText("0");
                Stepper.setText("0");
                Stepper.setEnabled(false);
                sessionController.putSharedPreferences("wms_pk_prod_in","");
                dialog.dismiss();
                hideKeyboard(v);
            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds one to the shown count, for example "5" becomes "6"; an empty field counts as 0.
                int valor = (Stepper.getText().toString().isEmpty() ? 0 : Integer.parseInt(Stepper.getText().toString()))+1;
                Stepper.setText(String.valueOf(valor));
            }
        });
        imageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops at zero so the minus button never makes the count negative, and leaves an
                // empty field as it is.
                if (!Stepper.getText().toString().isEmpty() && Integer.parseInt(Stepper.getText().toString()) > 0)
                {
                    int valor = Integer.parseInt(Stepper.getText().toString())-1;
                    Stepper.setText(String.valueOf(valor));
                }
            }
        });


        dialog.show();
    }
}
