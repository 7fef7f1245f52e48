/*
 * Shows the search options and routes each one by writing a mode to wms_psearch and the
 * destination id to modinfo, then navigating. The name and code searches go to listaprods, while
 * the slot, product barcode and serial-move options all open scanBarCode. That screen reads the
 * mode in its onCreate to pick its texts, its request and its result screen, so the preference has
 * to be written before navigate is called.
 */
package com.example.wms;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.example.backend.BaseFragment;
import com.example.backend.SessionController;

public class searchMenu extends BaseFragment{

    Button Button7, btinfoslot, Button4, Button2, Button3;
    NavController navigation;
    SessionController sessionController;

    public searchMenu() {
        // Required empty public constructor
    }

    public static searchMenu newInstance(String param1, String param2) {
        searchMenu fragment = new searchMenu();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionController = new SessionController(getContext());

        insertarMenu("busqueda");
        Log.i("CLASS_NAME", this.getClass().getName());

        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        navigation = Navigation.findNavController(view);

        Button2 = view.findViewById(R.id.BUTTON2);
        Button3 = view.findViewById(R.id.BUTTON3);
        Button4 = view.findViewById(R.id.BUTTON4);
        Button7 = view.findViewById(R.id.BUTTON7);
        btinfoslot = view.findViewById(R.id.btinfslot);

        // prodname and prodcode open the same listaprods destination and differ only in the mode
        // value written.
        Button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionController.putSharedPreferences("wms_psearch", "prodname");

                sessionController.putSharedPreferences("modinfo", String.valueOf(R.id.listaprods));

                navigation.navigate(R.id.listaprods);
            }
        });

        Button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionController.putSharedPreferences("wms_psearch", "prodcode");
                sessionController.putSharedPreferences("modinfo", String.valueOf(R.id.listaprods));
                navigation.navigate(R.id.listaprods);
            }
        });

        // Slot lookup: scanBarCode sends the code to the slot service and opens slotInfo on a hit.
        btinfoslot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionController.putSharedPreferences("wms_psearch", "slot");
                sessionController.putSharedPreferences("modinfo", String.valueOf(R.id.scanBarCode));

                navigation.navigate(R.id.scanBarCode);


            }
        });

        // Product barcode lookup: scanBarCode queries the asset service and opens pdetailBc on a
        // hit.
        Button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sessionController.putSharedPreferences("wms_psearch", "barcodprod");
                sessionController.putSharedPreferences("modinfo", String.valueOf(R.id.scanBarCode));

                navigation.navigate(R.id.scanBarCode);
            }
        });

        // Starts the two-step move: scanBarCode first looks up the serial, then reopens itself in
        // slot_mueve mode for the target slot. scanBarCode's back button restores this same value
        // during the second step.
        Button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionController.putSharedPreferences("wms_psearch", "nserie_mueve");
                sessionController.putSharedPreferences("modinfo", String.valueOf(R.id.scanBarCode));

                navigation.navigate(R.id.scanBarCode);
            }
        });

    }
}
