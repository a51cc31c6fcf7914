/*
 * Builds a read-only expandable list of all visits grouped by municipality. createAtendimento
 * queries the local SQLite database and folds consecutive rows that share a municipality into one
 * Group. It stores each group in the groups SparseArray under the next groupIndex key.
 * onCreateView resets groupIndex, runs the query, adds a single placeholder group when none was
 * made, and passes the array to ConsultaListAdapter.
 */
package com.cyvaro.escorpio2;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import consulta.Children;
import consulta.ConsultaListAdapter;
import consulta.Group;

import util.gerenciaBanco;

public class ConsultaFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    Context context;
    gerenciaBanco db;
    SparseArray<Group> groups = new SparseArray<Group>();
    int groupIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Takes the context from PrincipalActivity's static field rather than from the fragment's
        // own activity.
        context = PrincipalActivity.scpContext;
        db = new gerenciaBanco(context);
        //inicializa
        View view = inflater.inflate(R.layout.consulta_main, container, false);
        groupIndex = 0;

        //cria lista de atendimentos
        createAtendimento();
        // groupIndex counts the groups appended, so 0 here means the query returned no rows.
        if (groupIndex == 0) {
            groups.append(0, new Group("Nenhum atendimento cadastrado."));
        }
        //cria o expandable
        ExpandableListView listView = (ExpandableListView) view.findViewById(R.id.listViewInv);
        listView.setAdapter(new ConsultaListAdapter(getActivity(),groups,3));
        return view;
    }

    public void createAtendimento() {
        // Agrupa os atendimentos por município
        SQLiteDatabase sqldb = db.getWritableDatabase();
        String municipioAtual = "";
        // Sorting by municipality name puts each municipality's rows next to each other, which the
        // one-pass grouping below depends on.
        Cursor cursor = sqldb.rawQuery("SELECT  v.sinan, m.nome as mun, v.dt_atendimento as dt_at, v.bairro as bairro, v.status, v.id_atendimento FROM Atendimento v join municipio m using(id_municipio) order by mun", null);

        // gr is the group being filled. It is appended only when the municipality changes or after
        // the loop; for example, rows A, A, B give group 0 = A with two children and group 1 = B.
        Group gr = null;
        if (cursor.moveToFirst()) {
            do {
                // Trimmed so that names differing only by surrounding spaces fall into the same
                // group.
                String strMunicipio = cursor.getString(1).trim(); // trim para eliminar espaços encontrados
                String strDetalhe = "\nBairro: " + cursor.getString(3) + "- Data:" + cursor.getString(2);

                if (municipioAtual == "") {
                    String strTitulo = "Sinan: " + cursor.getString(0).trim() + strDetalhe;
                    gr = new Group(strMunicipio);
                    // A group's status comes from its first row only.
                    gr.setStatus(cursor.getInt(4));
                    gr.children.add(new Children(Long.valueOf(cursor.getInt(5)),strTitulo,cursor.getInt(4)));
                } else {
                    if (strMunicipio.equals(municipioAtual)) {
                        String strTitulo = "Sinan: " + cursor.getString(0).trim() + strDetalhe;
                        gr.children.add(new Children(Long.valueOf(cursor.getInt(5)),strTitulo,cursor.getInt(4)));
                    } else {
                        // The finished group is stored under the current index, and the index is
                        // then incremented for the next group.
                        groups.append(groupIndex++, gr);
                        String strTitulo = "Sinan: " + cursor.getString(0).trim() + strDetalhe;
                        gr = new Group(strMunicipio);
                        gr.setStatus(cursor.getInt(4));
                        gr.children.add(new Children(Long.valueOf(cursor.getInt(5)),strTitulo,cursor.getInt(4)));
                    }
                }
                municipioAtual = strMunicipio;
            } while (cursor.moveToNext());
            // The last municipality never meets a change of name, so its group is appended here
            // after the loop.
            groups.append(groupIndex++, gr);
        }
        cursor.close();
        // Closes the cursor first and then the database helper.
        db.close();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
