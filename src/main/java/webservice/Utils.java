package webservice;

import android.content.Context;

import entidades.Atendimento;
import entidades.Auxiliar;
import entidades.Notificacao;
import entidades.Sisaweb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Utils {
	/**
	 * Static, so each new Utils replaces the context seen by all instances.
	 */
	static Context contexto;

	public Utils(Context context) {
		contexto = context;
	}
	
	/**
	 * Obtem os dados do servidor na forma de um objeto JSON e os insere na base local.
	 * @param endereco
	 * @return String com mensagem informativa sobre o procedimento de inserção.
	 */
	public String getInformacao(String endereco) {
		String json = NetworkUtils.getJSONFromAPI(endereco);
		return parseJson(json);
	}
	/**
	 * Faz tratamento do Json e insere na base de dados local.
	 * Contador é o número de registros inseridos.
	 * @param json em forma de String
	 * @return String com mensagem informativa sobre o procedimento de inserção.
	 * */
	private String parseJson(String json) {
		JSONObject obj = null;
		JSONArray nomeDados = null;
		int qntDados = 0;
		String retornoMensagem = "";
		try {
			obj = new JSONObject(json);

			JSONObject dados = obj.getJSONObject("dados");
			nomeDados = dados.names();
			qntDados = nomeDados.length();

			Auxiliar auxiliar = null;
			Sisaweb sisaweb = null;
			Notificacao notificacao = null;
			for (int j = 0; j < qntDados; j++) {

				String nomeTabela = nomeDados.getString(j);
				JSONArray registro = dados.getJSONArray(nomeTabela);
				int qntRegistros = registro.length();
				int contador = 0;

				// An empty array leaves the local table as it was, because clearing only happens
				// while a record is being inserted.
				if (qntRegistros == 0) {
					retornoMensagem += "  -" + nomeTabela + ": nenhum registro;";
				} else {
					// Field names come from the first record only; every later record must hold
					// each of them or getString throws, and any extra fields are ignored.
					JSONArray nomeObjeto = registro.getJSONObject(0).names();
					int qntCampos = nomeObjeto.length();
					String[] campoNome = new String[qntCampos];
					String[] campoValor = new String[qntCampos];
					for (int i = 0; i < qntRegistros; i++) {
						for (int k = 0; k < qntCampos; k++) {
							campoNome[k] = nomeObjeto.getString(k);
							campoValor[k] = registro.getJSONObject(i).getString(
									nomeObjeto.getString(k));
						}
						// Table names other than the six handled here insert nothing and are
						// reported with a count of 0.
						if (nomeTabela.equals("notificacao")) {							
							if(!(campoValor.length == 0)){
								notificacao = new Notificacao(0L);
									if (contador == 0) {
									    // Limpa a tabela antes do primeiro registro
										notificacao.limpar(); 
									}
								// contador grows only when an insert succeeds, so the table is
								// cleared again before each record until one insert works.
								if (notificacao.insere(campoNome,campoValor)) contador++;
							}
						} else if (nomeTabela.equals("municipio")) {
							auxiliar = new Auxiliar(0);
							if (contador == 0)
								auxiliar.limpaMun();
							if (auxiliar.insere(campoNome, campoValor))
								contador++;
						} else if (nomeTabela.equals("auxiliares")) {
							auxiliar = new Auxiliar(1);
							if (contador == 0)
								auxiliar.limpar();
							if (auxiliar.insere(campoNome, campoValor))
								contador++;
						} else if (nomeTabela.equals("area")) {
							sisaweb = new Sisaweb(1);
							if (contador == 0)
								sisaweb.limpar();
							if (sisaweb.insere(campoNome, campoValor))
								contador++;
						} else if (nomeTabela.equals("censitario")) {
							sisaweb = new Sisaweb(2);
							if (contador == 0)
								sisaweb.limpar();
							if (sisaweb.insere(campoNome, campoValor))
								contador++;
						} else if (nomeTabela.equals("quarteirao")) {
							sisaweb = new Sisaweb(3);
							if (contador == 0)
								sisaweb.limpar();
							if (sisaweb.insere(campoNome, campoValor))
								contador++;
						} 
					}						
					// A count of 0 or 1 gets the singular "registro".
					retornoMensagem += "  -" + nomeTabela + ": " + contador;					
					// Tratamento de resultados.
					retornoMensagem = contador > 1 ? retornoMensagem
							+ " registros\n" : retornoMensagem + " registro\n";
				}
			}
		} catch (JSONException e) {
			// Tables already cleared and refilled stay that way; the whole summary is replaced by
			// the exception text.
			e.printStackTrace();
			retornoMensagem = e.getMessage();
		}
		return retornoMensagem;
	}	
	
	/**
	 * Obtem o retorno de um servidor e atualiza o "status" de cada um dos 
	 * objetos retornados.
	 * @param retornoServidor retorno do servidor
	 * @param tabela É a tabela a ser atualizada
	 * @return Mensagem informando quantos registros foram atualizados
	 */
	public String parseRetorno(String retornoServidor, String tabela) {
		String retornoMensagem = "";
		JSONObject obj = null;
		JSONArray dados = null;
		int contador = 0;
		try {
			dados = new JSONArray(retornoServidor);
			int qntRegistros = dados.length();
			// Any other table updates nothing and reports 0.
			if ("atendimento".equals(tabela)) {
				Atendimento atendimento = new Atendimento(0L);
				for (int i = 0; i < qntRegistros; i++) {
					obj = dados.getJSONObject(i);
					// Each item needs both "id" and "status" or get throws; contador counts every
					// item passed on, whatever atualizaStatus does with it.
					atendimento.atualizaStatus(obj.get("id").toString(),
							obj.get("status").toString());
					contador++;
				}
			}
			retornoMensagem = "Inseridos: \n  -" + tabela + ": "
					+ contador;
			// Tratamento de resultados.
			retornoMensagem = contador > 1 ? retornoMensagem
					+ " registros\n" : retornoMensagem + " registro\n";
		} catch (JSONException e) {
			e.printStackTrace();
			retornoMensagem = e.getMessage();
		}

		return retornoMensagem;
	}
}
