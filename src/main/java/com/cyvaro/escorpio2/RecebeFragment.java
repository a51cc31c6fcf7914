/*
 * Imports notification data from a web service for a chosen place at one of three levels:
 * regional, colegiado or municipio. When the view is built it shows whether a network is active,
 * loads six asset XML files into parallel name and id lists, and gives the names of the checked
 * level to an autocomplete field. The import button checks the level and the typed place, maps the
 * name's position to its id, builds a query URL and runs GetJson. GetJson shows a progress dialog,
 * fetches the response in the background and then opens RelImportaFragment with it. The host must
 * implement OnFragmentInteractionListener.
 */
package com.cyvaro.escorpio2;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import util.Storage;
import webservice.Utils;

public class RecebeFragment extends Fragment {
    TextView tvConecta;
    RadioGroup rgNivel;
    RadioButton rbMunicipio;
    RadioButton rbColegiado;
    RadioButton rbRegional;
    AutoCompleteTextView etLocal;
    Button btImporta;
    /**
     * Static, so it is shared by every instance of this fragment. setupComps sets it from
     * PrincipalActivity.getScpContext, and chamaProcessa hands it to each GetJson task.
     */
    static Context context;

    /**
     * Each name list lines up by position with its id_ list: the name at index i has its id at
     * index i of the matching id list.
     */
    List<String> municipio;
    List<String> colegiado;
    List<String> regional;
    List<String> id_municipio;
    List<String> id_colegiado;
    List<String> id_regional;

    String resultado = "Recebidos:\n";
    String webUri;
    private ProgressDialog load;

    /**
     * Swaps the autocomplete suggestions when the level changes. Any id other than regional or
     * colegiado, the municipio button included, falls back to the municipio names.
     */
    RadioGroup.OnCheckedChangeListener onMudaNivel = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup rg, int opcao) {
            if(opcao == R.id.rbRegional) { addItemsOnLocal(regional); }
            else if(opcao == R.id.rbColegiado) { addItemsOnLocal(colegiado); }
            else { addItemsOnLocal(municipio); }
        }
    };

    private OnFragmentInteractionListener mListener;

    public RecebeFragment() {}

    public static RecebeFragment newInstance(String param1, String param2) {
        return new RecebeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_recebe, container, false);

        setupComps(rootView);

        return rootView;
    }

    private void setupComps(View rootView) {
        context = PrincipalActivity.getScpContext();
        tvConecta = (TextView) rootView.findViewById(R.id.tvConecta);
        rgNivel = (RadioGroup) rootView.findViewById(R.id.rgNivel);
        rbMunicipio = (RadioButton) rootView.findViewById(R.id.rbMunicipio);
        rbColegiado = (RadioButton) rootView.findViewById(R.id.rbColegiado);
        rbRegional = (RadioButton) rootView.findViewById(R.id.rbRegional);
        etLocal = (AutoCompleteTextView) rootView.findViewById(R.id.txtImpLocal);
        btImporta = (Button) rootView.findViewById(R.id.btImporta);


        // Connectivity is checked only once, when the view is built, and the label is not
        // refreshed afterwards.
        if (isConnected()) {
            Drawable verde = context.getResources().getDrawable(R.drawable.verde);
            tvConecta.setText("Conectado");
            tvConecta.setCompoundDrawablesWithIntrinsicBounds(verde, null, null, null);
        } else {
            Drawable vermelho = context.getResources().getDrawable(R.drawable.vermelho);
            tvConecta.setText("Não conectado");
            tvConecta.setCompoundDrawablesWithIntrinsicBounds(vermelho, null, null, null);
        }

        rgNivel.setOnCheckedChangeListener(onMudaNivel);
        btImporta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chamaProcessa(view);
            }
        });

        criaEntradas();
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a null
     * NetworkInfo, as when no network is available, gives false.
     */
    private boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void criaEntradas() {
    //LÊ OS ARQUIVOS DE ASSETS E REPASSA OS ITENS AO LIST, ALÉM DE ARMAZENAR TBM OS ID'S...
        try {
            // One parser is reused for all six files. Each setInput resets it to the start of the
            // next stream, so a file must be fully parsed before the next input is set.
            XmlPullParserFactory parserFactory=XmlPullParserFactory.newInstance();
            XmlPullParser parser=parserFactory.newPullParser();
            InputStream is1 = getActivity().getApplicationContext().getAssets().open("municipio.xml");
            InputStream is2 = getActivity().getApplicationContext().getAssets().open("id_municipio.xml");
            InputStream is3 = getActivity().getApplicationContext().getAssets().open("colegiado.xml");
            InputStream is4 = getActivity().getApplicationContext().getAssets().open("id_colegiado.xml");
            InputStream is5 = getActivity().getApplicationContext().getAssets().open("regional.xml");
            InputStream is6 = getActivity().getApplicationContext().getAssets().open("id_regional.xml");

            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(is1, null);
            municipio=parseXML(parser);
            parser.setInput(is2, null);
            id_municipio=parseXML(parser);
            parser.setInput(is3, null);
            colegiado=parseXML(parser);
            parser.setInput(is4, null);
            id_colegiado=parseXML(parser);
            parser.setInput(is5, null);
            regional=parseXML(parser);
            parser.setInput(is6, null);
            id_regional=parseXML(parser);
            is1.close(); is2.close(); is3.close(); is4.close(); is5.close(); is6.close();

            // The municipio names are loaded first, so the field suggests them before any level is
            // checked.
            addItemsOnLocal(municipio);

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replacing the adapter discards the previous suggestions; the list passed in becomes the
     * adapter's data as it is.
     */
    public void addItemsOnLocal(List<String> origem) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, origem);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        etLocal.setAdapter(dataAdapter);
    }

    /**
     * Walks every event until END_DOCUMENT and keeps each text node, trimmed, that is not blank,
     * so whitespace between tags is skipped and element names are ignored. For example, <a> X
     * </a><a>Y</a> yields [X, Y].
     */
    private List<String> parseXML(XmlPullParser parser) throws XmlPullParserException,IOException
    {
        List<String> stringList = new ArrayList<>();
        int eventType;
        eventType= parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            if (eventType == XmlPullParser.TEXT)
            {
                String texto = parser.getText().trim();
                if(!texto.equals("")) {
                    stringList.add(texto);
                }
            }

            eventType = parser.next();
        }

        return stringList;
    }

    public void chamaProcessa(View view) {
        GetJson task = new GetJson();
        task.context = RecebeFragment.context;

        int nivel = 0;
        String local = "";
        // The names of the chosen level; a place that isn't among them has no id to import.
        List<String> nomes = rgNivel.getCheckedRadioButtonId() == R.id.rbRegional ? regional
                : rgNivel.getCheckedRadioButtonId() == R.id.rbColegiado ? colegiado : municipio;

        // With no level checked, the import stops here before any name lookup.
        if(rgNivel.getCheckedRadioButtonId() == View.NO_ID) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), "Informe o nível das informações a importar!", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            return;
        }
        else if(etLocal.getText().toString().matches("") || !nomes.contains(etLocal.getText().toString())) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), "Informe o local a importar!", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            return;
        }

        // The check above guarantees the typed text is in the chosen list, so indexOf finds it
        // here. For example, if it is the third colegiado name, index 2 selects
        // id_colegiado.get(2) and nivel becomes 1.
        switch(rgNivel.getCheckedRadioButtonId()) {
            case R.id.rbRegional:
                nivel = 0;
                local = id_regional.get(regional.indexOf(etLocal.getText().toString()));
                break;
            case R.id.rbColegiado:
                nivel = 1;
                local = id_colegiado.get(colegiado.indexOf(etLocal.getText().toString()));
                break;
            default:
                nivel = 2;
                local = id_municipio.get(municipio.indexOf(etLocal.getText().toString()));
                break;
        }

        // The server base comes from the stored servidor setting, with a fixed default address
        // when none is saved. The query always asks for tipo=notificacao, followed by the level
        // number and the place id.
        webUri = Storage.recuperaS("servidor", "http://203.0.113.24") + "/wscorpio/Importa.php?" +
                "tipo=notificacao" +
                "&nivel=" + nivel +
                "&id=" + local;

        // webUri is written to the fragment field just before execute, and doInBackground reads
        // that field from the worker thread.
        task.execute();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Runs one fetch per import. The fragment's load field holds the progress dialog from
     * onPreExecute to onPostExecute, and both of those run on the UI thread around the background
     * call.
     */
    private class GetJson extends AsyncTask<Void, Void, String> {
        /**
         * Shadows the outer static context; chamaProcessa copies that value here before execute,
         * and doInBackground builds Utils with it.
         */
        private Context context;

        @Override
        protected void onPreExecute() {
            load = ProgressDialog.show(getActivity(), "Por favor Aguarde ...",
                    "Recuperando Informações do Servidor...");
        }

        @Override
        protected String doInBackground(Void... params) {
            Utils util = new Utils(context);
            return util.getInformacao(webUri);
        }

        @Override
        protected void onPostExecute(String result) {
            // mostraResultado commits the fragment swap first, and only then is the progress
            // dialog closed.
            mostraResultado(result);
            Log.d("Resultado", result);
            load.dismiss();
        }
    }

    /**
     * Passes the raw response text under the key resultado to RelImportaFragment, which replaces
     * whatever is in content_frame. Adding the swap to the back stack lets the back button return
     * to this form.
     */
    private void mostraResultado(String resultado) {
        RelImportaFragment fragment = new RelImportaFragment();
        Bundle bundle = new Bundle();
        bundle.putString("resultado", resultado);
        fragment.setArguments(bundle);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
