/*
 * Feeds an expandable list from a SparseArray of groups, each with a display string, a status and
 * a list of children that carry text, status and id. Group rows show the group string with a left
 * icon chosen by status and a check mark that follows expansion. Child rows show the child text
 * with a right icon chosen by status. Tapping a child swaps the activity's content frame for
 * AtendimentoFragment with that child's id. getChild stores the child's status in a shared field
 * that getChildView reads right after, so those two steps must stay in order.
 */
package consulta;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.cyvaro.escorpio2.AtendimentoFragment;
import com.cyvaro.escorpio2.R;

public class ConsultaListAdapter extends BaseExpandableListAdapter {

	 /**
	  * Looked up by group position, so keys must run from 0 to size minus one for getGroupCount
	  * and the lookups to agree; a missing key yields null and then a NullPointerException.
	  */
	 private final SparseArray<Group> groups;
	 public LayoutInflater inflater;
	 public Activity activity;
	 /**
	  * Written by getChild as a side effect and read by getChildView for the child just fetched.
	  */
	 int statusChild;
	 
	 public ConsultaListAdapter(Activity act, SparseArray<Group> groups, int tipo) {
	  activity = act;
	  this.groups = groups; 
	  inflater = act.getLayoutInflater();
	 }
	 
	 @Override
	 public Object getChild(int groupPosition, int childPosition) {
		 statusChild = groups.get(groupPosition).children.get(childPosition).getStatus();
		 return groups.get(groupPosition).children.get(childPosition).getTexto();
	 }
	 
	 public String getNome(int groupPosition) {
		 // Returns the fourth dash-separated field, so "a-b-c-d" gives "d"; a string with fewer
		 // than four fields throws ArrayIndexOutOfBoundsException.
		 return groups.get(groupPosition).string.split("-")[3];
	 }
	 
	 private int getAtiv(int groupPosition) {
		 return Integer.parseInt(groups.get(groupPosition).string.split("-")[3]);
	 }

	 
	 @Override
	 public long getChildId(int groupPosition, int childPosition) {
	  return groups.get(groupPosition).children.get(childPosition).getId();
	 }
	 
	 @Override
	 public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		 final String texto = (String) getChild(groupPosition, childPosition);   
		 final Long childId = getChildId(groupPosition, childPosition);
		 if (convertView == null) {
			 convertView = inflater.inflate(R.layout.consulta_detalhe, null);
		 }
		 TextView textView = (TextView) convertView.findViewById(R.id.textView1);
		 textView.setText(texto);
		 // Status 0 shows the editavel icon and any other value the enviado icon, set on every
		 // bind so a recycled row never keeps the previous child's icon.
		 if(statusChild==0)
			 textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.editavel, 0);
		 else
			 textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.enviado, 0);	 
		 //clique no item da lista
		 convertView.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 //abre o atendimento para edição
				 chamaEdicao(childId);
			 }
		 });  
	   return convertView;   
	 }
	 
	 @Override
	 public int getChildrenCount(int groupPosition) {
	   return groups.get(groupPosition).children.size();
	 }
	 
	 @Override
	 public Object getGroup(int groupPosition) {
	  return groups.get(groupPosition);
	 }
	 
	 @Override
	 public int getGroupCount() {
	  return groups.size();
	 }
	 
	 @Override
	 public void onGroupCollapsed(int groupPosition) {
	  super.onGroupCollapsed(groupPosition);
	 }
	 
	 @Override
	 public void onGroupExpanded(int groupPosition) {
	  super.onGroupExpanded(groupPosition);
	 }
	 
	 @Override
	 public long getGroupId(int groupPosition) {
	   return 0;
	 } 
	 
	 @Override
	 public View getGroupView(int groupPosition, boolean isExpanded, View convertView, 
	   ViewGroup parent) {
	  if (convertView == null) {
	   convertView = inflater.inflate(R.layout.consulta_grupo, null);
	  }
	  Group grupo  = (Group) getGroup(groupPosition);
	  ((CheckedTextView) convertView).setText(grupo.string);
	  ((CheckedTextView) convertView).setChecked(isExpanded);
	  if(grupo.status==0)
			 ((CheckedTextView) convertView).setCompoundDrawablesWithIntrinsicBounds(R.drawable.editavel, 0, 0, 0);
		 else
			 ((CheckedTextView) convertView).setCompoundDrawablesWithIntrinsicBounds(R.drawable.enviado, 0, 0, 0);	  
	  return convertView;
	 }
	 
	 @Override
	 public boolean hasStableIds() {
	  return false;
	 }
	 
	 @Override
	 public boolean isChildSelectable(int arg0, int arg1) {
	  return false;
	 }
	 
	 /**
	  * The transaction adds no back stack entry, so Back does not return to the list through the
	  * fragment stack.
	  */
	 private void chamaEdicao(Long childId){
			Bundle args = new Bundle();
			Fragment newFragment = new AtendimentoFragment();
			args.putLong("id_atendimento", childId);
			newFragment.setArguments(args);
			FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
			transaction.replace(R.id.content_frame, newFragment);		
			transaction.commit();
	 }

}
