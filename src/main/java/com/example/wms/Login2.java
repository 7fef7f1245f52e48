/*
 * Signs a user in against the domain stored earlier under opf_url and records the resulting
 * session. onViewCreated binds the views and keeps the navigation controller. The sign-in button
 * calls doRequest, which posts user, password and stored domain through the fragment's Volley
 * queue, with the fragment receiving both callbacks. On a successful reply onResponse stores the
 * login date, user name, user id and key in session preferences, then picks the next screen by
 * whether a warehouse id is already stored. The change-domain button clears opf_url and returns to
 * the domain screen.
 */
package com.example.wms;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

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
import com.example.backend.WebService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Login2#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Login2 extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {

    Context context;
    EditText textLogin;
    EditText textPass;
    Button button;
    RequestQueue request;
    Button btSetDomain;
    NavController navigation;
    JsonObjectRequest jsonObjectRequest;
    StringRequest stringRequest;
    /**
     * Created in onCreate and shared by the click handlers, doRequest and onResponse; it holds the
     * keys that link this screen to the domain screen before it and the screens after it.
     */
    SessionController sessionController;

    private String mParam1;
    private String mParam2;
    private MasterController masterController;
    private WebService webService;

    public Login2() {
        // Required empty public constructor
    }

    public static Login2 newInstance(String param1, String param2) {
        Login2 fragment = new Login2();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        masterController = new MasterController(getActivity().getSupportFragmentManager());
        context = getContext();
        sessionController = new SessionController(context);
        request = Volley.newRequestQueue(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken from the view once, so both button handlers and onResponse reuse the same
        // controller.
        navigation = Navigation.findNavController(view);
        button = view.findViewById(R.id.btnSignin);
        textLogin = view.findViewById(R.id.txtLogin);
        textPass = view.findViewById(R.id.txtPswd);
        btSetDomain = view.findViewById(R.id.btSetDomain);
        ProgressBar mProgressBar = view.findViewById(R.id.progressBarWMS);
        setProgressBar(mProgressBar);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRequest();
            }
        });
        btSetDomain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the stored domain before going back means the domain screen must be
                // passed again before another login can be sent.
                sessionController.deleteSharedPreferences("opf_url");
                navigation.navigate(R.id.login);
            }
        });
    }


    public void doRequest() {
        String url = "https://wms.warehouse.example/LoginApiNew.php";
        Log.i("url",url);
        loadingWMS();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map<String, String> getParams() {
                // Built when Volley encodes the body; url comes from preferences, so it reflects
                // what the domain screen saved, not anything entered on this screen.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user", textLogin.getText().toString());
                params.put("pass", textPass.getText().toString());
                params.put("url",sessionController.getSharedPreferences("opf_url"));
                return params;
            }
        };
        request.add(stringRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        notloadingWMS();
        Toast.makeText(context,"Error: "+error.toString(),Toast.LENGTH_SHORT).show();
        Log.e("error_ws",error.toString());
    }

    @Override
    public void onResponse(String response) {

        try {
            JSONObject responseJSON = new JSONObject(response);
            // getJSONObject throws when settings is absent, so a reply must contain it to get past
            // this line; otherwise the catch block handles it.
            JSONObject settings = responseJSON.getJSONObject("settings");
            JSONArray data = responseJSON.getJSONArray("data");
            // optString turns a missing field into an empty string, so a missing opf_success
            // counts as a failed login, and a missing id or key is stored as an empty string.
            String opf_success = data.getJSONObject(0).optString("opf_success");
            String id_user = data.getJSONObject(0).optString("id_user");
            String user_key = data.getJSONObject(0).optString("user_key");
            notloadingWMS();
            if(opf_success.equals("1")){
                CharSequence fecha;
                // Month and day are written without leading zeros, since the yyyy-M-d pattern
                // prints values below ten as single digits.
                fecha = DateFormat.format("yyyy-M-d", (new Date()).getTime());
                sessionController.putSharedPreferences("wms_session",fecha.toString());
                sessionController.putSharedPreferences("opf_usr",textLogin.getText().toString());
                sessionController.putSharedPreferences("opf_uid",id_user);
                sessionController.putSharedPreferences("opf_key",user_key);
                // A stored wms_wID means a warehouse has been chosen already, so the user goes
                // straight to home3; otherwise home_mvbodegas is shown first.
                if(sessionController.hasValue("wms_wID")){
                    navigation.navigate(R.id.home3);
                }else{
                    navigation.navigate(R.id.home_mvbodegas);
                }

            }else{
                // The server's msg field is shown as is; if it is absent the dialog has an empty
                // message.
                masterController.DialogAlert(context,"Error",data.getJSONObject(0).optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }
    }
}
