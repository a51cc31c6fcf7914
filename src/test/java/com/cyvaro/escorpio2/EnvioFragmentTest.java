package com.cyvaro.escorpio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import entidades.Atendimento;
import entidades.Atendimento_am;
import entidades.Atendimento_det;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import webservice.Utils;

@RunWith(RobolectricTestRunner.class)
public class EnvioFragmentTest extends AppTeste {

    @Test
    public void enviaOsNaoEnviadosComImoveisEAmostrasEMarcaComoEnviados() throws Exception {
        // Two unsent records. Only the second gets a property with one sample, so the nesting in
        // the payload can be checked.
        long primeiro = salva(101, 1, 101111, "111");
        long segundo = salva(101, 1, 101111, "222");
        Atendimento_det imovel = new Atendimento_det((int) segundo, 0);
        imovel.setLogradouro("Rua Direita");
        imovel.setNum_casa("10");
        imovel.setId_situacao(1);
        imovel.manipula();
        Atendimento_am amostra = new Atendimento_am((int) imovel.getId_atendimento_det(), 0L);
        amostra.setCapt_vivo(3);
        amostra.setEncontro("25,");
        amostra.manipula();

        View tela = ((EnvioFragment) abre(R.id.menu_envio)).getView();
        TextView resumo = tela.findViewById(R.id.tvResEnvio);
        assertEquals("Conectado", ((TextView) tela.findViewById(R.id.tvConecta)).getText().toString());
        // The summary lists the pending records before any send.
        assertTrue(resumo.getText().toString().contains("Atendimentos: 2 registros"));

        tela.findViewById(R.id.btSincroniza).performClick();
        // The send runs in the background, so the test polls until the summary switches to its
        // result, which starts with Inseridos.
        espera(() -> resumo.getText().toString().startsWith("Inseridos"));

        assertTrue(resumo.getText().toString().contains("-atendimento: 2 registros"));
        assertEquals(2, servidor.recebidos.size());
        // Index 1 holds the second record here. Each JSON carries its properties under detalhe,
        // and each property carries its samples under amostra.
        JsonObject enviado = servidor.recebidos.get(1);
        assertEquals("222", enviado.get("sinan").getAsString());
        JsonObject imovelEnviado = enviado.getAsJsonArray("detalhe").get(0).getAsJsonObject();
        assertEquals("Rua Direita", imovelEnviado.get("logradouro").getAsString());
        assertEquals("3", imovelEnviado.getAsJsonArray("amostra").get(0).getAsJsonObject().get("capt_vivo").getAsString());
        // Both records end with status 1, the same value that marks a record as sent in the
        // consulta test.
        assertEquals(1, new Atendimento(primeiro).getStatus());
        assertEquals(1, new Atendimento(segundo).getStatus());
        // Logs under the dados tag must not hold the property's street, so the payload is not
        // written to that log.
        assertTrue(ShadowLog.getLogsForTag("dados").stream().noneMatch(linha -> linha.msg.contains("Rua Direita")));
    }

    @Test
    public void servidorForaDoArMostraOErroNoResumo() throws Exception {
        salva(101, 1, 101111, "111");
        // Rewritten before the screen opens, so the send goes to an address that refuses
        // connections.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("servidor", "http://127.0.0.1:1").commit();
        View tela = ((EnvioFragment) abre(R.id.menu_envio)).getView();
        TextView resumo = tela.findViewById(R.id.tvResEnvio);

        tela.findViewById(R.id.btSincroniza).performClick();

        // The error's name must appear in the summary rather than the send failing without a word.
        espera(() -> resumo.getText().toString().contains("NoConnectionError"));
    }

    @Test
    public void semNadaAEnviarAvisaSincronizacaoOk() {
        View tela = ((EnvioFragment) abre(R.id.menu_envio)).getView();

        tela.findViewById(R.id.btSincroniza).performClick();

        // With nothing pending, no request is made. The toast uses its own view, so its text is
        // read from text_toast.
        TextView aviso = ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast);
        assertEquals("Sincronização Ok!", aviso.getText().toString());
        assertTrue(servidor.recebidos.isEmpty());
    }

    @Test
    public void retornoQueNaoEJsonVaiParaOResumo() {
        String resumo = new Utils(activity).parseRetorno("erro no servidor", "atendimento");

        // parseRetorno hands back the JSON parser's message instead of throwing. The summary also
        // serves as the assertion's failure message.
        assertTrue(resumo, resumo.contains("cannot be converted to JSONArray"));
    }
}
