/*
 * Side panel that shows the signed-in user's stored values and offers back, close, logout and a
 * language picker. onCreate records the device locale in localeDefault. onViewCreated fills three
 * text views straight from SessionController preferences, sends back and close to the home
 * destination, and makes logout delete a fixed set of session keys before going to login. The
 * spinner lists the locale's language first. A selection is saved under wms_idioma and applied
 * through changeLanguage, and it leads home only when it differs from that first entry.
 */
package com.example.wms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.example.backend.BaseFragment;
import com.example.backend.SessionController;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Use the {@link menu_right#newInstance} factory method to
 * create an instance of this fragment.
 */
public class menu_right extends BaseFragment {


    SessionController sessionController;
    /**
     * Captured once in onCreate; both the spinner order and the navigate-home test read this
     * value, not any locale set later by changeLanguage.
     */
    Locale localeDefault;
    NavController navigation;

    Button btnBack;

    Button btnClose;

    Button btnLogout;

    TextView name;

    TextView Company;

    Spinner pickLanguage;

    Locale localizacion;

    TextView session;

    ArrayAdapter adp;

    public menu_right() {
        // Required empty public constructor
    }


    public static menu_right newInstance(String param1, String param2) {
        menu_right fragment = new menu_right();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionController = new SessionController(getContext());
        localeDefault = Locale.getDefault();

        if (getArguments() != null) {
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_menu_right,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navigation = Navigation.findNavController(view);

        btnBack = view.findViewById(R.id.btback);
        btnClose = view.findViewById(R.id.btClose);
        btnLogout = view.findViewById(R.id.btLogout);
        name = view.findViewById(R.id.Name);
        Company = view.findViewById(R.id.Company);
        pickLanguage = view.findViewById(R.id.pickLanguage);
        session = view.findViewById(R.id.session);

        // Each text view shows the raw preference value; Company displays the value stored under
        // opf_url.
        name.setText(sessionController.getSharedPreferences("opf_usr"));
        Company.setText(sessionController.getSharedPreferences("opf_url"));
        session.setText(sessionController.getSharedPreferences("wms_session"));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                navigation.navigate(R.id.home3);
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                navigation.navigate(R.id.home3);
            }
        });
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exactly six keys are removed, wms_idioma among them; other stored values such as
                // opf_url and wms_session are left in place.
                sessionController.deleteSharedPreferences("opf_uid");
                sessionController.deleteSharedPreferences("wms_wName");
                sessionController.deleteSharedPreferences("wms_wID");
                sessionController.deleteSharedPreferences("opf_key");
                sessionController.deleteSharedPreferences("opf_usr");
                sessionController.deleteSharedPreferences("wms_idioma");
                navigation.navigate(R.id.login2);
            }
        });

        // The current locale's language is listed first
        ArrayList<String> elementos = new ArrayList<>();
        // For an English locale the list is [Ingles, Español]; for any other language, such as
        // French, it is [Español, Ingles].
        if(localeDefault.getLanguage().equals("en")){

            elementos.add("Ingles");
            elementos.add("Español");

        }else{

            elementos.add("Español");
            elementos.add("Ingles");

        }

        // Item positions follow the locale-dependent order above, so a position alone does not
        // identify a language; onItemSelected reads the item text instead.
        adp = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item,elementos);
        pickLanguage.setAdapter(adp);
        // Android reports the initial selection (position 0) once the spinner is laid out, so the
        // first-listed language is saved and applied each time this panel opens, without leaving
        // it.
        pickLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                String idioma;
                String item = (String) pickLanguage.getAdapter().getItem(position);
                // Any item other than "Español" maps to "en", so picking "Ingles" stores "en".
                if(item.equals("Español")){
                    idioma = "es";
                }else{
                    idioma = "en";
                }

                // Stored before changeLanguage runs; logout deletes this key again.
                sessionController.putSharedPreferences("wms_idioma",idioma);
                changeLanguage(idioma);
                // Navigating home happens only when the chosen language differs from the one
                // listed first (English for an English locale, Spanish for any other). Re-picking
                // the current language stays on this panel.
                if(!idioma.equals(localeDefault.getLanguage().equals("en") ? "en" : "es")){
                    navigation.navigate(R.id.home3);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }
}
