/*
 * Shared base for fragments: it offers helpers to show a one-button alert, attach a fresh menu
 * fragment to the activity's container, toggle a progress bar, blank the literal text "null", hide
 * the soft keyboard and switch the locale. onCreate builds the menu instance that insertarMenu
 * later adds, so insertarMenu relies on onCreate having run. The progress helpers rely on
 * setProgressBar having been called first.
 */
package com.example.backend;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.example.wms.R;
import com.example.wms.menu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BaseFragment extends Fragment {

    public menu menuInstance;
    private Locale localizacion;
    /**
     * Set only through setProgressBar; loadingWMS and notloadingWMS show and hide whatever bar was
     * given.
     */
    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new menu instance is made on each fragment creation.
        menuInstance = new menu();
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void DialogAlert(Context context, String titulo, String mensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensaje);
        // A null listener means the button only dismisses the dialog.
        builder.setPositiveButton("Aceptar", null);

        AlertDialog dialog = builder.create();
        dialog.show(); //Mostramos el AlertDialog creado
    }

    public void insertarMenu(String moduleName) {
        Bundle data = new Bundle();//Use bundle to pass data
        data.putString("moduleName", moduleName);
        menuInstance.setArguments(data);
        // add stacks the menu over anything already in the container rather than replacing it, and
        // commit applies the change later, not at once.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frameLayoutContenedor, menuInstance).commit();
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void loadingWMS() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void notloadingWMS() {
        // INVISIBLE keeps the bar's layout space, unlike GONE.
        progressBar.setVisibility(View.INVISIBLE);
    }

    /*
     *  verifica que el atributo que recibe no contenga la cadena null
     * */
    public String ValueValido(String value,ArrayList<List<ContentValues>> myArray,int position) {
        // Reads the field from the single ContentValues of the row at position, so a field stored
        // as the text "null" comes back as "".
        return myArray.get(position).get(0).get(value).toString().equals("null") ? "" : myArray.get(position).get(0).get(value).toString();
    }

    public String ValueValido(String value) {
        return value.equals("null") ? "" : value;
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void changeLanguage(String codigo) {
        // The same code serves as language and country, so "es" gives language es and country ES,
        // because Locale normalises the case of both.
        localizacion = new Locale(codigo, codigo.toLowerCase());
        Locale.setDefault(localizacion);
        Configuration config = new Configuration();
        config.locale = localizacion;
        // Only resources looked up after this call use the new locale.
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
    }
}
