/*
 * Hosts every screen of the app. onCreate stores the application context in scpContext before
 * anything else runs, so Storage and the entities can reach preferences and the database through
 * getScpContext. onOptionsItemSelected maps each menu item to a new fragment and swaps it into
 * content_frame. The report item is the exception: it opens a dialog listing RelatorioAdapter's
 * rows. The fragment listener callback accepts interactions and ignores them.
 */
package com.cyvaro.escorpio2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import consulta.RelatorioAdapter;

/**
 * The start: its menu puts each screen into content_frame, and scpContext is the context that
 * the entities and adapters use.
 */
public class PrincipalActivity extends Activity implements
        AtendimentoFragment.OnFragmentInteractionListener,
        Atendimento_amFragment.OnFragmentInteractionListener,
        Atendimento_detFragment.OnFragmentInteractionListener,
        ConsultaFragment.OnFragmentInteractionListener,
        EnvioFragment.OnFragmentInteractionListener,
        ManageFragment.OnFragmentInteractionListener,
        RecebeFragment.OnFragmentInteractionListener {

    /**
     * Static and null until the first onCreate. Storage.preferencias reads it, so preferences
     * touched before then would get a null context.
     */
    public static Context scpContext;

    public static Context getScpContext() {
        return scpContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout is inflated so that code reached from this activity's screens
        // finds it already filled.
        scpContext = getApplicationContext();
        setContentView(R.layout.activity_principal);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.principal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment;
        switch (item.getItemId()) {
            case R.id.menu_atendimento:
                // 0L opens the form empty, for a new record. The tests open a saved record through
                // Consulta, which hands over its id instead.
                fragment = AtendimentoFragment.newInstance(0L);
                break;
            case R.id.menu_consulta:
                fragment = new ConsultaFragment();
                break;
            case R.id.menu_envio:
                fragment = new EnvioFragment();
                break;
            case R.id.menu_recebe:
                fragment = new RecebeFragment();
                break;
            case R.id.menu_gerenciar:
                fragment = new ManageFragment();
                break;
            case R.id.menu_relatorio:
                // The report is not a screen. The dialog lists the adapter's rows with no click
                // handler, and the method returns before the fragment swap.
                new AlertDialog.Builder(this).setTitle(item.getTitle())
                        .setAdapter(new RelatorioAdapter(), null).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        // replace drops whatever content_frame held, so each menu choice starts from a fresh
        // fragment. The commit takes effect when the main looper runs.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        return true;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
