/*
 * Shared setup for the Robolectric tests. Before each test it starts a Servidor, launches
 * PrincipalActivity and writes the server's address under the "servidor" preference; after each
 * test it stops the server. Helpers drive the UI through the activity's menu and read the current
 * screen from content_frame. They drain the main looper first, because fragment transactions and
 * background replies only take effect when it runs. importa chains pede, espera and tela to run an
 * import and return the summary text that RelImportaFragment shows.
 */
package com.cyvaro.escorpio2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import entidades.Atendimento;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import wscorpio.Servidor;

/**
 * Starts the web service stand-in, points the server setting at it and launches PrincipalActivity.
 */
public abstract class AppTeste {

    protected Servidor servidor;
    protected PrincipalActivity activity;

    @Before
    public void inicia() throws Exception {
        servidor = new Servidor(0);
        activity = Robolectric.setupActivity(PrincipalActivity.class);
        // Written after the activity starts, which is when scpContext is set. The send and import
        // screens contact whatever address this key holds.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("servidor", servidor.endereco()).commit();
    }

    @After
    public void para() {
        servidor.para();
    }

    /** An atendimento stored through its entity, as Salva stores one. */
    protected long salva(int municipio, int notificacao, int quarteirao, String sinan) {
        Atendimento atendimento = new Atendimento(0L);
        atendimento.setId_municipio(municipio);
        atendimento.setId_notificacao(notificacao);
        atendimento.setId_quarteirao(quarteirao);
        atendimento.setSinan(sinan);
        atendimento.setBairro("Centro");
        atendimento.setDt_atendimento("01-12-2026");
        // manipula stores the record and fills in its id, which is read back below.
        atendimento.manipula();
        return atendimento.getId_atendimento();
    }

    /** Clicks a menu item and returns the screen that it put into content_frame. */
    protected <T extends Fragment> T abre(int item) {
        // clickMenuItem returns the result of onOptionsItemSelected, so the assertion fails for
        // any item the activity's switch does not handle.
        assertTrue(shadowOf(activity).clickMenuItem(item));
        return tela();
    }

    /** Fills the screen and clicks Importa; returns the screen that content_frame then holds. */
    @SuppressWarnings("unchecked")
    protected View pede(int nivel, String local) {
        View tela = ((RecebeFragment) abre(R.id.menu_recebe)).getView();
        // 0 leaves the radio group's default level checked.
        if (nivel != 0) {
            ((RadioButton) tela.findViewById(nivel)).setChecked(true);
        }
        AutoCompleteTextView campo = tela.findViewById(R.id.txtImpLocal);
        if (!local.isEmpty()) {
            // A non-empty name must already be one of the field's suggestions, so a misspelt place
            // fails the test here.
            assertTrue(((ArrayAdapter<String>) campo.getAdapter()).getPosition(local) >= 0);
        }
        campo.setText(local);
        tela.findViewById(R.id.btImporta).performClick();
        idle();
        return tela;
    }

    protected String importa(int nivel, String local) throws InterruptedException {
        pede(nivel, local);
        // Waits until the import has replaced the form with RelImportaFragment. The text is then
        // read from the TextView that is the ScrollView's only child.
        espera(() -> tela() instanceof RelImportaFragment);
        return ((TextView) ((ScrollView) tela().getView()).getChildAt(0)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T tela() {
        idle();
        return (T) activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until a background reply has shown, for 10 s at most. */
    protected static void espera(BooleanSupplier pronto) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit. Each round idles the looper so that posted
        // replies can reach the screen.
        for (int i = 0; i < 200 && !pronto.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Checked once more so that a timeout fails the test rather than returning quietly.
        assertTrue(pronto.getAsBoolean());
    }
}
