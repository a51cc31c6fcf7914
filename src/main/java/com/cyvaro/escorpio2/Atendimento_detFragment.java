/*
 * Edits the property records (Atendimento_det) of one service visit. A list shows the visit's
 * records, and tapping one loads it into the form; Salva, Novo and delete then save, clear or
 * remove it through the Atendimento_det entity, and the list is rebuilt afterwards. The fields
 * id_atendimento and id_atendimento_det name the current record, and every action reads or changes
 * them; a value of 0 in id_atendimento_det means no stored record is loaded. onCreateView must
 * wire the widgets and fill the type spinner before it loads the list and the first record. When
 * GPS is on and permitted, location updates write latitude and longitude into the form, and the
 * listener is removed with the view.
 */
package com.cyvaro.escorpio2;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import entidades.Atendimento_det;
import entidades.Auxiliar;

import java.util.List;

import util.detAdapter;

public class Atendimento_detFragment extends Fragment{
    /**
     * Argument keys. newInstance writes and onCreate reads the visit id as an int and the record
     * id as a long, so the types must match on both sides.
     */
    private static final String ARG_PARAM1 = "id_atendimento";
    private static final String ARG_PARAM2 = "id_atendimento_det";

    EditText txtLogradouro, txtNumero, txtLatitude, txtLongitude;
    Spinner spTipoImovel;
    RadioGroup rgSituacao;
    RadioButton rbTrab, rbFecha , rbRec, rbDesoc;
    Button btSalva, btNovo, btAmostra, btDelete;

    /**
     * Parallel lists: position i holds a spinner label in tipoImovel and that label's id, as text,
     * in valTipoImovel.
     */
    List<String> tipoImovel;
    List<String> valTipoImovel;

    detAdapter adapter;
    private ListView lstAtendimento_det;
    public List<String> lstIdAtendimento_det; // ids dos registros exibidos na lista

    int MY_PERMISSIONS_REQUEST_GPS;
    LocationListener locationListener; // registered by startGPS, removed when the view is destroyed

    /**
     * Current record id. It is above 0 while a stored record is in the form, and 0 after limpa.
     */
    private Long id_atendimento_det;
    private int id_atendimento;

    private OnFragmentInteractionListener mListener;

    public Atendimento_detFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param id_atendimento Parameter 1.
     * @param id_atendimento_det Parameter 2.
     * @return A new instance of fragment Atendimento_detFragment.
     */
    public static Atendimento_detFragment newInstance(Long id_atendimento, int id_atendimento_det) {
        // The Long visit id is narrowed with intValue, so a value above Integer.MAX_VALUE would
        // wrap to a negative int.
        Atendimento_detFragment fragment = new Atendimento_detFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, id_atendimento.intValue());
        args.putLong(ARG_PARAM2, id_atendimento_det);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads each id back with the same type and key that newInstance used to store it.
        if (getArguments() != null) {
            id_atendimento_det = getArguments().getLong(ARG_PARAM2);
            id_atendimento = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_atendimento_det, container, false);
        // The order is needed: setupComps finds lstAtendimento_det and fills valTipoImovel, and
        // criaLista and edita both use those.
        setupComps(view);
        criaLista();
        edita();

        //Inicia a captura da posição GPS
        startGPS(view);

        return view;
    }

    private void criaLista(){
        // The entity is built from the current ids. Its lista() rows feed the adapter, and its
        // lstIdAtendimento_det is read only after lista() has run, so the ids match the rows now
        // shown.
        Atendimento_det atendimento = new Atendimento_det(id_atendimento,id_atendimento_det);
        adapter = new detAdapter(PrincipalActivity.scpContext, R.layout.detalhe_adapter, atendimento.lista());
        lstAtendimento_det.setAdapter(adapter);
        lstIdAtendimento_det = atendimento.lstIdAtendimento_det; // preenche a lista de ids dos registros exibidos
    }

    /**
     * Looks up every widget, attaches the click, selection and radio listeners, and finally fills
     * the property-type spinner.
     */
    private void setupComps(View view) {
        // recupera componentes de tela
        txtLogradouro = (EditText) view.findViewById(R.id.txtLogradouroDet);
        txtNumero = (EditText) view.findViewById(R.id.txtNumeroDet);
        txtLatitude = (EditText) view.findViewById(R.id.txtLatitudeDet);
        txtLongitude = (EditText) view.findViewById(R.id.txtLongitudeDet);
        spTipoImovel = (Spinner) view.findViewById(R.id.spTipoImovelDet);
        rgSituacao = (RadioGroup) view.findViewById(R.id.rgSituacaoDet);
        rbTrab = (RadioButton) view.findViewById(R.id.rbTrabDet);
        rbFecha = (RadioButton) view.findViewById(R.id.rbFechDet);
        rbRec = (RadioButton) view.findViewById(R.id.rbRecDet);
        rbDesoc = (RadioButton) view.findViewById(R.id.rbDesocDet);
        btSalva = (Button) view.findViewById(R.id.btSalvaDet);
        btNovo = (Button) view.findViewById(R.id.btNovoDet);
        btAmostra = (Button) view.findViewById(R.id.btAmostraDet);
        btDelete = (Button) view.findViewById(R.id.btDeleteDet);
        lstAtendimento_det = (ListView) view.findViewById(R.id.lstImoveis);

        // eventos
        btSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salva();
            }
        });

        btNovo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                limpa();
            }
        });

        // Opens the sample screen for the current record and passes both ids in the Bundle. The
        // record id is narrowed from long to int.
        btAmostra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cria fragmento passando como parâmetros id_atendimento_det e id_atendimento utilizando o bundle
                Fragment frag = new Atendimento_amFragment();
                Bundle args = new Bundle();
                args.putInt("id_atendimento_det", id_atendimento_det.intValue());
                args.putInt("id_atendimento", id_atendimento);
                frag.setArguments(args);

                // chama o fragment
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, frag);
                fragmentTransaction.commit();
            }
        });

        // Deletes the record named by the current ids and then rebuilds the list so the removed
        // row goes away.
        btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Atendimento_det atendimento = new Atendimento_det(id_atendimento,id_atendimento_det);
                atendimento.delete();
                criaLista();
                // The removed property is no longer the current one, so a later Salva inserts.
                limpa();
            }
        });

        // Makes the tapped row the current record by copying its ids into the fields, so a later
        // Salva or delete acts on that row.
        lstAtendimento_det.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Atendimento_det atendimento_det = adapter.getItem(i);
                id_atendimento_det = atendimento_det.getId_atendimento_det();
                id_atendimento = atendimento_det.getId_atendimento();

                txtLogradouro.setText(atendimento_det.getLogradouro());
                txtNumero.setText(atendimento_det.getNum_casa());
                txtLatitude.setText(atendimento_det.getLatitude());
                txtLongitude.setText(atendimento_det.getLongitude());

                // The type id is looked up by its text in valTipoImovel; for example, with ids
                // "3","5","7" a type of 5 selects position 1. The situation is 1-based, so
                // situation 3 checks group child 2. Checking it also fires the rgSituacao
                // listener, which sets btAmostra.
                spTipoImovel.setSelection(valTipoImovel.indexOf(String.valueOf(atendimento_det.getId_tipo_imovel())));
                ((RadioButton) rgSituacao.getChildAt(atendimento_det.getId_situacao()-1)).setChecked(true);
                btDelete.setEnabled(true);
            }
        });

        // btAmostra is enabled only while rbTrabDet is the checked button. Any other choice
        // disables it.
        rgSituacao.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(i == R.id.rbTrabDet )
                {
                    btAmostra.setEnabled(true);
                }else{
                    btAmostra.setEnabled(false);
                }

            }
        });

        // Must run inside setupComps so that valTipoImovel is ready before edita maps the stored
        // type to a spinner position.
        AddItensToTipoImovel();
    }

    /**
     * When the arguments carry a record id above 0, the two-id constructor supplies that stored
     * record; its values are copied into the form and delete is enabled. Otherwise the form stays
     * empty and delete is disabled.
     */
    private void edita()
    {
        if (id_atendimento_det > 0)
        {
            Atendimento_det atendimento = new Atendimento_det(id_atendimento,id_atendimento_det);

            id_atendimento_det = atendimento.getId_atendimento_det();
            id_atendimento = atendimento.getId_atendimento();
            txtLogradouro.setText(atendimento.getLogradouro());
            txtNumero.setText(atendimento.getNum_casa());
            txtLatitude.setText(atendimento.getLatitude());
            txtLongitude.setText(atendimento.getLongitude());

            // Uses the same id-to-position and 1-based situation mapping as the list click
            // handler.
            spTipoImovel.setSelection(valTipoImovel.indexOf(String.valueOf(atendimento.getId_tipo_imovel())));
            ((RadioButton) rgSituacao.getChildAt(atendimento.getId_situacao()-1)).setChecked(true);
            btDelete.setEnabled(true);
        }else{
            btDelete.setEnabled(false);
        }
    }

    /**
     * Resets only the record id, house number, type and situation. Street and coordinates stay in
     * the form and carry over into the next record.
     */
    private void limpa()
    {
        id_atendimento_det = 0L;
        txtNumero.setText("");
        spTipoImovel.setSelection(0);
        ((RadioButton) rgSituacao.getChildAt(0)).setChecked(true);
        btDelete.setEnabled(false);
        // This must come after the radio reset: checking child 0 fires the rgSituacao listener,
        // which may enable btAmostra, and this line turns it off again.
        btAmostra.setEnabled(false);
    }

    private void AddItensToTipoImovel() {
        Auxiliar aux = new Auxiliar(2); // 2 = TipoImovel
        // combo() returns the labels. idRet is read right after it and holds the ids in the same
        // order.
        tipoImovel = aux.combo();

        // Recupera os ids dos tipos de imóvel retornados no select
        valTipoImovel = aux.idRet;

        // The adapter shows the tipoImovel labels. The matching ids stay in valTipoImovel and are
        // read by position.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, tipoImovel);
        dataAdapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spTipoImovel.setAdapter(dataAdapter);
    }

    /**
     * Builds an entity from the current ids, copies every form value into it, saves it, then
     * refreshes the list and the button states.
     */
    private void salva(){

        Atendimento_det atendimento = new Atendimento_det(id_atendimento,id_atendimento_det);
        atendimento.setLatitude(txtLatitude.getText().toString());
        atendimento.setLongitude(txtLongitude.getText().toString());
        // The selected position maps back to its id; for example, position 1 with ids "3","5","7"
        // stores 5.
        atendimento.setId_tipo_imovel(Integer.valueOf(valTipoImovel.get(spTipoImovel.getSelectedItemPosition())));
        // The checked button's position in the group plus one gives the 1-based situation; for
        // example, the first child gives 1. This is the reverse of getChildAt(id_situacao-1).
        atendimento.setId_situacao(rgSituacao.indexOfChild(getActivity().findViewById(rgSituacao.getCheckedRadioButtonId()))+1);
        atendimento.setLogradouro(txtLogradouro.getText().toString());
        atendimento.setNum_casa(txtNumero.getText().toString());
        // Saves the entity. The record id is read back right after, so the form's current id
        // follows whatever id the entity holds after saving.
        atendimento.manipula();

        id_atendimento_det = atendimento.getId_atendimento_det();

        // exibe retorno
        criaLista();

        // Habilita Amostras ou deleta
        btAmostra.setEnabled(id_atendimento_det > 0);
        // Here btAmostra depends only on whether a saved id exists, not on the situation; the
        // radio listener changes it again on the next selection change.
        btDelete.setEnabled(id_atendimento_det > 0);

    }

    /**
     * Passes the Uri on to the host activity when one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, or attaching throws
        // RuntimeException.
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
        // Dropped on detach so the fragment keeps no reference to the old activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    // métodos referentes ao GPS

    public void startGPS(View view)
    {
        // Get the location manager
        final LocationManager locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);

        // When GPS is off, opens the system location settings and creates no listener. When GPS is
        // on, creates the listener, asks for permission when needed, and registers for updates
        // only if fine location is granted.
        boolean enabled = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
        // check if enabled and if not send user to the GPS settings
        if (!enabled) {
            // Nothing is registered on this path. Coordinates only start arriving after the view
            // is created again with GPS on.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        }else {
            // Define a listener that responds to location updates
            locationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                    // Called when a new location is found by the GPS provider.
                    updateView(location, view);
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                public void onProviderEnabled(String provider) {
                }

                public void onProviderDisabled(String provider) {
                }
            };

            // Se a permissão de uso do GPS for negada
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Asked only when neither fine nor coarse location is granted and no rationale is
                // due. The answer is not handled in this class, so a grant given now takes effect
                // the next time startGPS runs.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_GPS);
            }
            // Register the listener with the Location Manager to receive location updates, only
            // with the permission; without it the request throws SecurityException.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // locationListener stays null when GPS was off, and then there is nothing to remove.
        if (locationListener != null)
            ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    public void updateView(Location location, View view) {
        // Writes eight decimal places. String.format without a locale uses the device's default,
        // so the decimal separator follows the device settings.
        txtLatitude.setText(String.format("%.8f", location.getLatitude()));
        txtLongitude.setText(String.format("%.8f", location.getLongitude()));
    }

}
