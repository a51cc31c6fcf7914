/*
 * Stand-in for the app's web service (wscorpio), which can't be had here: a small working
 * replacement that serves Importa.php from the data file stubs/wscorpio.json (the places and
 * notifications that belong to the level and id asked for) and records what Exporta.php gets,
 * answering each atendimento sent with its id and status 1.
 * Start it on port 8080 with `mvn -q test-compile exec:java -Dexec.mainClass=wscorpio.Servidor
 * -Dexec.classpathScope=test`, or in-process on a free port with new Servidor(0).
 */
package wscorpio;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Servidor {

    private final HttpServer http;
    private final JsonObject base;

    /** Atendimentos received by Exporta.php, their "detalhe" and each "amostra" unpacked. */
    public final List<JsonObject> recebidos = Collections.synchronizedList(new ArrayList<>());

    /** Listens on 127.0.0.1 at the port given, or at a free one for 0. */
    public Servidor(int porta) throws IOException {
        try (FileReader dados = new FileReader("stubs/wscorpio.json", StandardCharsets.UTF_8)) {
            base = JsonParser.parseReader(dados).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        http.createContext("/wscorpio/Importa.php", troca -> atende(troca, this::importa));
        http.createContext("/wscorpio/Exporta.php", troca -> atende(troca, this::exporta));
        http.start();
    }

    /** The address that the app's server setting takes. */
    public String endereco() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void para() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Servidor servidor = new Servidor(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("wscorpio stand-in at " + servidor.endereco());
    }

    private interface Pagina {
        String responde(HttpExchange troca) throws IOException;
    }

    private void atende(HttpExchange troca, Pagina pagina) throws IOException {
        int codigo = 200;
        String corpo;
        try {
            corpo = pagina.responde(troca);
        } catch (RuntimeException e) {
            codigo = 400;
            corpo = e.toString();
        }
        byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        troca.sendResponseHeaders(codigo, bytes.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(bytes);
        }
    }

    /** GET ?tipo=notificacao&nivel=N&id=ID: nivel 2 a municipio, 1 a colegiado, 0 a regional. */
    private String importa(HttpExchange troca) {
        Map<String, String> pedido = parametros(troca.getRequestURI().getRawQuery());
        String id = pedido.get("id");
        Set<String> municipios = new HashSet<>();
        switch (String.valueOf(pedido.get("nivel"))) {
            case "2":
                municipios.add(id);
                break;
            case "1":
                municipios.addAll(lista("colegiado", id));
                break;
            case "0":
                for (String colegiado : lista("regional", id)) {
                    municipios.addAll(lista("colegiado", colegiado));
                }
                break;
            default:
                throw new IllegalArgumentException("nivel desconhecido: " + pedido.get("nivel"));
        }
        JsonObject dados = new JsonObject();
        dados.add("municipio", filtra("municipio", "id_municipio", municipios));
        dados.add("auxiliares", base.get("auxiliares"));
        JsonArray areas = filtra("area", "id_municipio", municipios);
        dados.add("area", areas);
        JsonArray setores = filtra("censitario", "id_area", ids(areas, "id_area"));
        dados.add("censitario", setores);
        dados.add("quarteirao", filtra("quarteirao", "id_censitario", ids(setores, "id_censitario")));
        dados.add("notificacao", filtra("notificacao", "id_municipio", municipios));
        JsonObject resposta = new JsonObject();
        resposta.add("dados", dados);
        return resposta.toString();
    }

    /** POST ?tipo=atendimento with the form field "dados": the atendimentos, each answered with status 1. */
    private String exporta(HttpExchange troca) throws IOException {
        String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonArray atendimentos = JsonParser.parseString(parametros(corpo).get("dados")).getAsJsonArray();
        JsonArray resposta = new JsonArray();
        for (JsonElement elemento : atendimentos) {
            JsonObject atendimento = elemento.getAsJsonObject();
            // The app sends "detalhe" and each "amostra" as JSON text inside the JSON.
            JsonArray detalhes = JsonParser.parseString(atendimento.get("detalhe").getAsString()).getAsJsonArray();
            for (JsonElement detalhe : detalhes) {
                JsonObject imovel = detalhe.getAsJsonObject();
                imovel.add("amostra", JsonParser.parseString(imovel.get("amostra").getAsString()));
            }
            atendimento.add("detalhe", detalhes);
            recebidos.add(atendimento);
            JsonObject retorno = new JsonObject();
            retorno.addProperty("id", atendimento.get("id_atendimento").getAsString());
            retorno.addProperty("status", "1");
            resposta.add(retorno);
        }
        return resposta.toString();
    }

    private List<String> lista(String nivel, String id) {
        List<String> ids = new ArrayList<>();
        JsonElement filhos = base.getAsJsonObject(nivel).get(id);
        if (filhos != null) {
            for (JsonElement filho : filhos.getAsJsonArray()) {
                ids.add(filho.getAsString());
            }
        }
        return ids;
    }

    private JsonArray filtra(String tabela, String coluna, Set<String> valores) {
        JsonArray escolhidos = new JsonArray();
        for (JsonElement registro : base.getAsJsonArray(tabela)) {
            if (valores.contains(registro.getAsJsonObject().get(coluna).getAsString())) {
                escolhidos.add(registro);
            }
        }
        return escolhidos;
    }

    private static Set<String> ids(JsonArray registros, String coluna) {
        Set<String> ids = new HashSet<>();
        for (JsonElement registro : registros) {
            ids.add(registro.getAsJsonObject().get(coluna).getAsString());
        }
        return ids;
    }

    private static Map<String, String> parametros(String texto) {
        Map<String, String> parametros = new HashMap<>();
        if (texto != null) {
            for (String par : texto.split("&")) {
                int igual = par.indexOf('=');
                if (igual > 0) {
                    parametros.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                            URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return parametros;
    }
}
