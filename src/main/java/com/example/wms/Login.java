/*
 * Checks a domain typed by the user against a remote endpoint before letting them reach the
 * credential screen. The sign-in button captures the navigation controller and calls doRequest,
 * which posts the domain, a fixed key and the app version string through a Volley queue created in
 * onCreate; the fragment itself receives both the reply and the error. onResponse reads the first
 * element of the reply's data array. Depending on its Result, it either stores the domain under
 * opf_url in session preferences and moves to the login2 destination, or shows an error dialog.
 */
package com.example.wms;

import android.content.Context;
import android.os.Bundle;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Login#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Login extends BaseFragment implements Response.Listener<String>, Response.ErrorListener  {
    Context context;
    EditText input;
    private MasterController masterController;
    RequestQueue request;
    /**
     * Sent unchanged as key_global with every domain check.
     */
    final String KEYGLOBAL = "YOUR_GLOBAL_KEY";
    Button button;
    NavController navigation;
    JsonObjectRequest jsonObjectRequest;

    public static Login newInstance(MasterController mC, WebService ws) {
        Login fragment = new Login();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from the hosting activity's fragment manager; in this class it is used only for
        // the error dialogs in onResponse.
        masterController = new MasterController(getActivity().getSupportFragmentManager());
        context = getContext();
        // One queue per fragment instance; doRequest adds its request here and Volley delivers the
        // callbacks on the main thread.
        request = Volley.newRequestQueue(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        button = view.findViewById(R.id.btnSignin);
        input = view.findViewById(R.id.DominioIN);
        ProgressBar mProgressBar = view.findViewById(R.id.progressBarWMS);
        setProgressBar(mProgressBar);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured before the request is sent because onResponse navigates with this
                // controller once the reply arrives.
                navigation = Navigation.findNavController(view);
                doRequest();
            }
        });
        return view;
    }

    public void doRequest() {
        String url = "https://wms.warehouse.example/URLCheck.php";
        Log.i("url",url);
        loadingWMS();
        // Passing this twice makes the fragment both the success and the error listener.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("url", input.getText().toString());
                params.put("key_global", KEYGLOBAL);
                params.put("version", getString(R.string.splash_version_text));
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
        Log.i("response",response);
        try {
            JSONObject responseJSON = new JSONObject(response);
            JSONArray data = responseJSON.getJSONArray("data");
            // optString yields an empty string when Result is missing, so such a reply falls to
            // the generic error branch; an empty data array makes getJSONObject throw and lands in
            // the catch block.
            String result =  data.getJSONObject(0).optString("Result");
            notloadingWMS();
            // Result 1 accepts the domain, 3 carries a server message to show, and any other value
            // is treated as an unknown domain.
            if(result.equals("1")){
                SessionController sessionController = new SessionController(context);
                // The field is read again here, so whatever it holds when the reply arrives is
                // what later screens send as url.
                sessionController.putSharedPreferences("opf_url",input.getText().toString());
                navigation.navigate(R.id.login2);
            }else if(result.equals("3")) {
                String message =  data.getJSONObject(0).optString("Message");
                masterController.DialogAlert(context,"Error",message);
            } else {
                masterController.DialogAlert(context,"Error","Url desconocida");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notloadingWMS(); Toast.makeText(context,"Error: "+e.toString(),Toast.LENGTH_SHORT).show();
        }
    }
}
