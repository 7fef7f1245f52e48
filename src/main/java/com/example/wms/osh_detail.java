/*
 * Shows the header of one outbound order without any network call, using only the fragment
 * arguments. onCreate copies the argument strings into fields and keeps the bundle. onViewCreated
 * looks up the views, wires three buttons and writes the strings into the TextViews. Each button
 * stores its destination id as a string under the "modinfo" preference and then navigates there
 * with the same bundle, so the product and box screens receive what this screen got.
 */
package com.example.wms;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.example.backend.BaseFragment;
import com.example.backend.SessionController;

public class osh_detail extends BaseFragment {
    TextView asignadoA	        ;
    TextView NomCuenta			;
    TextView contacto	        ;
    TextView comuna	            ;
    TextView region				;
    TextView pais	            ;
    TextView osname	            ;
    TextView osNro	            ;
    TextView osDir2				;
	Button  btback;
	Button  btCajas;
	Button  btOSdet;





	SessionController sessionController;
    Context context;


    /**
     * Empty defaults hold only without arguments; with arguments, an absent key sets the field to
     * null, which setText shows as empty text.
     */
    String strOSNum		= "";
    String strasuntoOS	= "";
    String strosContacto= "";
    String strosUser	= "";
    String strosCuenta	= "";
    String strosComuna	= "";
    String strosRegion	= "";
    String strosPais	= "";
    String strosDirEnvio= "";

    String strnumOS		= "";


    /**
     * Forwarded unchanged by every button, so the next screen can read the same order keys; null
     * when there were no arguments.
     */
    Bundle parametros;
    NavController navigation;

    public osh_detail() {
        // Required empty public constructor
    }

    /**
     * Ignores both parameters and sets an empty bundle, so every field read in onCreate becomes
     * null.
     */
    public static osh_detail newInstance(String param1, String param2) {
        osh_detail fragment = new osh_detail();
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
        if (getArguments() != null) {
			parametros = getArguments();
			Log.i("data_in", parametros.toString());
			strOSNum= getArguments().getString("OSNum");
			strosUser= getArguments().getString("osUser");
			strosCuenta= getArguments().getString("osCuenta");
			strosContacto= getArguments().getString("osContacto");
			strosComuna= getArguments().getString("osComuna");
			strosRegion= getArguments().getString("osRegion");
			strosPais= getArguments().getString("osPais");
			strasuntoOS= getArguments().getString("asuntoOS");
			strnumOS= getArguments().getString("numOS");
			strosDirEnvio= getArguments().getString("osDirEnvio");
        }




    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_osh_detail, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
		// Throws IllegalStateException unless the view is inside a navigation host.
		navigation = Navigation.findNavController(view);
		setProgressBar(view.findViewById(R.id.progressBarWMS));
		asignadoA 	= view.findViewById(R.id.asignadoA);
		NomCuenta 	= view.findViewById(R.id.NomCuenta);
		contacto 	= view.findViewById(R.id.contacto);
		comuna 		= view.findViewById(R.id.comuna);
		region 		= view.findViewById(R.id.region);
		pais 		= view.findViewById(R.id.pais);
		osname 		= view.findViewById(R.id.osname);
		osNro 		= view.findViewById(R.id.osNro);
		osDir2 		= view.findViewById(R.id.osDir2);
		btback   	= view.findViewById(R.id.btback);
		btOSdet  	= view.findViewById(R.id.btOSdet);
		btCajas		= view.findViewById(R.id.btCajas);


		btback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Saves the destination id before navigating, so the preference names the screen
				// being opened.
				sessionController.putSharedPreferences("modinfo", String.valueOf(R.id.listaos));
				navigation.navigate(R.id.listaos, parametros);

			}
		});

		btOSdet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				sessionController.putSharedPreferences("modinfo", String.valueOf(R.id.osProds));
				// Passes this screen's bundle to osProds, whose back button returns here only when
				// its "wms_psearch_out" preference is "otrasOS".
				navigation.navigate(R.id.osProds, parametros);

			}
		});

		btCajas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				sessionController.putSharedPreferences("modinfo", String.valueOf(R.id.listacajas_osh));
				navigation.navigate(R.id.listacajas_osh, parametros);

			}
		});

		// Values come straight from the arguments copied in onCreate, so a fragment rebuilt with
		// the same bundle shows the same header.
		asignadoA.setText(strosUser) ;
		NomCuenta.setText(strosCuenta);
		contacto.setText(strosContacto);
		comuna.setText(strosComuna);
		region.setText(strosRegion);
		pais.setText(strosPais);
		osname.setText(strasuntoOS);
		osNro.setText(strOSNum);
		osDir2.setText(strosDirEnvio);
    }


}
