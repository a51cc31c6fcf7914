/*
 * Builds a scrolling text view in code, with no layout file, and fills it from the "resultado"
 * argument. The fragment must be created with arguments, because getArguments is read without a
 * null check.
 */
package com.cyvaro.escorpio2;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the summary that an import or a send hands on under "resultado".
 */
public class RelImportaFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        TextView texto = new TextView(getActivity());
        texto.setText(getArguments().getString("resultado"));
        ScrollView rolagem = new ScrollView(getActivity());
        rolagem.addView(texto);
        return rolagem;
    }
}
