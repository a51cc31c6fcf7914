/*
 * Exercises the import screen under Robolectric. In most tests importa is given a level radio id
 * and a place name and returns the import summary, and then the stored municipalities,
 * notifications and lookup lists are read back. The other tests cover the warnings shown when the
 * level or place is missing, and responses fed to Utils.getInformacao from a temporary file.
 */
package com.cyvaro.escorpio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import entidades.Auxiliar;
import entidades.Notificacao;
import entidades.Sisaweb;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import webservice.Utils;

@RunWith(RobolectricTestRunner.class)
public class RecebeFragmentTest extends AppTeste {

    @Test
    public void importaUmMunicipio() throws Exception {
        String resumo = importa(R.id.rbMunicipio, "Cruz das Almas");

        // Each table gets a line "  -name: N registro", with an s added for counts above one, as
        // the 1 municipio and 2 notifications here show.
        assertTrue(resumo, resumo.contains("  -municipio: 1 registro\n"));
        assertTrue(resumo, resumo.contains("  -notificacao: 2 registros\n"));
        assertEquals(Arrays.asList("Cruz das Almas"), new Auxiliar(0).comboMun());
        assertEquals(2, new Notificacao(0L).dbCount());
        assertEquals(Arrays.asList("Área 1", "Área 2"), new Sisaweb(1).combo(101));
        assertEquals(Arrays.asList("Setor 1"), new Sisaweb(2).combo(1011));
        assertEquals(Arrays.asList("11", "12"), new Sisaweb(3).combo(10111));
        assertEquals(3, new Auxiliar(2).combo().size());
    }

    @Test
    public void importaUmaRegionalNoLugarDoQueHavia() throws Exception {
        importa(R.id.rbMunicipio, "Juazeiro");

        String resumo = importa(R.id.rbRegional, "Regional Leste");

        assertTrue(resumo, resumo.contains("  -municipio: 3 registros\n"));
        // Only the regional's three municipalities remain, in this order, along with six
        // notifications, so an import replaces what was stored before rather than adding to it.
        assertEquals(Arrays.asList("Cruz das Almas", "Santo Amaro", "Camaçari"), new Auxiliar(0).comboMun());
        assertEquals(6, new Notificacao(0L).dbCount());
        assertTrue(new Sisaweb(1).combo(201).isEmpty());
    }

    @Test
    public void semNivelOuSemLugarAvisaENaoPede() {
        // The level is checked first: a place is given here, yet the level warning is the one
        // shown.
        View tela = pede(0, "Cruz das Almas");
        assertEquals("Informe o nível das informações a importar!", snackbar());

        ((RadioButton) tela.findViewById(R.id.rbColegiado)).setChecked(true);
        tela.findViewById(R.id.btImporta).performClick();
        idle();
        assertEquals("Informe o local a importar!", snackbar());

        pede(R.id.rbMunicipio, "");
        assertEquals("Informe o local a importar!", snackbar());

        // No import took place: the screen is still RecebeFragment and no municipality was stored.
        assertTrue(tela() instanceof RecebeFragment);
        assertTrue(new Auxiliar(0).comboMun().isEmpty());
    }

    private String snackbar() {
        // Reads the message text of the design library's Snackbar shown in the activity.
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void servidorForaDoArMostraOErroNoResumo() throws Exception {
        // Nothing is expected to listen on port 1 of the loopback address. commit writes the
        // setting at once, so importa sees it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("servidor", "http://127.0.0.1:1").commit();

        String resumo = importa(R.id.rbMunicipio, "Cruz das Almas");

        // The connection failure ends up as text in the summary, so importa returns normally
        // instead of throwing.
        assertTrue(resumo, resumo.contains("ConnectException"));
    }

    @Test
    public void tabelaVaziaNaRespostaFicaComoEstava() throws Exception {
        importa(R.id.rbMunicipio, "Cruz das Almas");
        File resposta = File.createTempFile("importa", ".json");
        Files.write(resposta.toPath(), "{\"dados\": {\"notificacao\": []}}".getBytes(StandardCharsets.UTF_8));

        // The response is read from a file: URI, so hand-written JSON reaches getInformacao
        // without any server.
        String resumo = new Utils(activity).getInformacao(resposta.toURI().toString());

        // An empty array gives "nenhum registro;" with no newline, and it leaves the stored rows
        // untouched.
        assertEquals("  -notificacao: nenhum registro;", resumo);
        assertEquals(2, new Notificacao(0L).dbCount());
        assertFalse(new Auxiliar(0).comboMun().isEmpty());
    }

    @Test
    public void linhaQueATabelaNaoGuardaNaoEContada() throws Exception {
        File resposta = File.createTempFile("importa", ".json");
        // Every row carries a column "sem_coluna" that its table doesn't keep, so no row is
        // stored.
        Files.write(resposta.toPath(), ("{\"dados\": {\"notificacao\": [{\"id_sk\": \"7\", \"sem_coluna\": \"x\"}], "
                + "\"municipio\": [{\"id_municipio\": \"9\", \"sem_coluna\": \"x\"}], "
                + "\"area\": [{\"id_area\": \"9\", \"sem_coluna\": \"x\"}]}}").getBytes(StandardCharsets.UTF_8));

        String resumo = new Utils(activity).getInformacao(resposta.toURI().toString());

        // Each table still gets its line with a count of 0, in the order it appears in the JSON.
        assertEquals("  -notificacao: 0 registro\n  -municipio: 0 registro\n  -area: 0 registro\n", resumo);
    }
}
