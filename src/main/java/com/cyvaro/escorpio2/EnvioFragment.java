/*
 * Shows how many visits are waiting to be sent and whether a network is active, and sends them to
 * a web service when the button is pressed. sincro loads the pending visits from Atendimento,
 * serializes them to JSON and starts postAsync, which posts the JSON with Volley. The parsed
 * reply, or the error text, arrives in onServiceCallComplete, which replaces the summary text.
 * postAsync builds its queue and parser from the static context set in setupComps, so setupComps
 * must have run before any send.
 */
package com.cyvaro.escorpio2;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonParseException;

import entidades.Atendimento;

import java.util.HashMap;
import java.util.Map;

import util.MyToast;
import util.Storage;

import webservice.Utils;
import webservice.onServiceCallCompleted;

public class EnvioFragment extends Fragment {

    private int registros = 0;
    private TextView tvConecta;
    private TextView tvResumo;
    private Button btExpo;
    private ProgressDialog load;
    static Context context;
    private OnFragmentInteractionListener mListener;

    MyToast toast;
    int rec = 0;
    String webUri;
    String resultado = "Enviados:\n";
    HashMap<String,String> map = new HashMap<String,String>();

    /**
     * Both parameters are ignored.
     */
    public static EnvioFragment newInstance(String param1, String param2) {
        return new EnvioFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_envio, container, false);
        setupComps(view);
        return view;
    }

    // configura componentes
    private void setupComps(View view){
        // Stored in a static field so that the inner postAsync task can reach the activity
        // context.
        context = getActivity();
        toast = new MyToast(context, Toast.LENGTH_SHORT);

        load = new ProgressDialog(context);
        load.setMessage("Aguarde...");
        load.setCancelable(false);

        tvConecta = (TextView) view.findViewById(R.id.tvConecta);
        tvResumo = (TextView) view.findViewById(R.id.tvResEnvio);
        btExpo = (Button) view.findViewById(R.id.btSincroniza);

        btExpo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sincro(v);
            }
        });

        //Monta dados
        montaDados();
        load.dismiss();

        // The connection state is checked once, when the view is built. It is not updated while
        // the screen is open.
        if (isConnected()) {
            Drawable img = context.getResources().getDrawable( R.drawable.verde );
            tvConecta.setText("Conectado");
            tvConecta.setCompoundDrawablesWithIntrinsicBounds( img, null, null, null);
        } else {
            Drawable img = context.getResources().getDrawable( R.drawable.vermelho );
            tvConecta.setText("Não conectado");
            tvConecta.setCompoundDrawablesWithIntrinsicBounds( img, null, null, null);
        }
    }

    // resumo do que será exportado
    private void montaDados()
    {
        // Monta dados
        String txt = "";

        // Atendimento
        Atendimento atendimento = new Atendimento(0L);
        // Number of visits waiting to be sent. A line is added only when this is above 0, and it
        // is appended to the layout's existing summary text.
        int total = atendimento.dbSyncCount();
        if (total > 0) {
            txt += "\n  Atendimentos: " + total + " registros";
        }

        tvResumo.setText(tvResumo.getText().toString()+txt);
    }

    private boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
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
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void sincro(View view)
    {
        // Atendimento
        Atendimento atendimento = new Atendimento(0L);
        // The visits are loaded before the count is checked. With 0 pending, a toast is shown and
        // no request is sent.
        atendimento.getAllAtendimento();
        if (atendimento.dbSyncCount() != 0) {
            String json = atendimento.composeJSONfromSQLite();
            // Logs only the payload length, not its content.
            Log.e("dados", json.length() + " caracteres a enviar");
            // mTipo sets both the tipo query parameter and the key that Utils.parseRetorno uses to
            // read the reply.
            EnvioFragment.postAsync task = new EnvioFragment.postAsync();
            task.mTipo = "atendimento";
            task.mDados = json;
            task.execute();
        }
        else
        {
            toast.show("Sincronização Ok!");
        }

        registros++;
    }

    private void mostraResultado(String t)
    {
        // Chama o fragment de relatório
        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;
        Fragment frag = new RelImportaFragment();
        Bundle args = new Bundle();
        args.putString("resultado", t);
        frag.setArguments(args);
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, frag);
        fragmentTransaction.commit();
    }

    /**
     * Envia os dados ao webservice e exibe o retorno no resumo.
     **/

    public class postAsync extends AsyncTask<String,Boolean,Boolean> implements onServiceCallCompleted
    {
        private String mTipo;
        private String mDados;
        /**
         * Points at the task itself, so both Volley callbacks end in this task's
         * onServiceCallComplete.
         */
        private onServiceCallCompleted mListener = this;

        @Override
        protected Boolean doInBackground(String... strings) {
            // The server base comes from the stored "servidor" setting, with a built-in default,
            // and the record type is added as a query parameter.
            String webUri = Storage.recuperaS("servidor", "http://203.0.113.10") + "/wscorpio/Exporta.php?tipo=" + mTipo;
            // A new queue is made for each send and is stopped in whichever callback runs.
            RequestQueue queue = Volley.newRequestQueue(context);

            // Volley sends on its own threads and delivers both callbacks on the main thread. So
            // doInBackground returns true as soon as the request is queued, and the callbacks may
            // touch views.
            StringRequest postRequest = new StringRequest(Request.Method.POST, webUri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            queue.stop();
                            try {
                                // A reply that fails to parse with JsonParseException produces no
                                // callback, so the summary keeps its current text.
                                String retorno = new Utils(context).parseRetorno(response,mTipo);
                                mListener.onServiceCallComplete(retorno);
                            } catch (JsonParseException e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            queue.stop();
                            // On a network or HTTP failure, Volley's error description is shown in
                            // place of a result.
                            mListener.onServiceCallComplete(error.toString());
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // The JSON travels as the form field "dados" in the POST body.
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("dados", mDados);
                    return params;
                }
            };
            queue.add(postRequest);

            return true;
        }

        @Override
        public boolean onServiceCallComplete(String sucesso) {
            // Replaces the whole summary with the result and closes the progress dialog.
            tvResumo.setText("");
            tvResumo.append(sucesso+"\n");
            load.dismiss();
            return true;
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
