/*
 * Lists password levels, each row showing a level title, an optional explanation, a key icon when
 * a password is set, and an edit icon. Editing is handed back through callBack_edit, which the
 * owner sets after construction; with no callback the edit icon does nothing.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapterPasswords extends BaseAdapter {
 
 private ArrayList<ClassPassword> listData;
 private LayoutInflater layoutInflater;
 private Context mcontext;
     Resources res;
 /**
  * Public so the owning screen can assign it; it is checked for null on every click.
  */
 public CallbackInterface_edit callBack_edit =null;

 /**
  * 
  *constructor
  */
 public ListAdapterPasswords(Context aContext, ArrayList<ClassPassword> listData ) {
     this.listData = listData;
     layoutInflater=LayoutInflater.from(aContext);
     mcontext=aContext;
     res = aContext.getResources();
 }
 
 @Override
 public int getCount() {
     return listData.size();
 }
 
 @Override
 public Object getItem(int position) {
     return listData.get(position);
 }
 
 @Override
 public long getItemId(int position) {
     return position;
 }
 
 
       
 @Override
 public View getView(final int position, View convertView, ViewGroup parent) {
	 ViewHolder holder;
     if (convertView == null) {
    	 convertView = layoutInflater.inflate(R.layout.list_row_layout_passwords, null);
    	 holder = new ViewHolder();
    	 
    	 holder.TV_password_intro = (TextView) convertView.findViewById(R.id.TV_password_intro);
       	 holder.TV_password_comment = (TextView) convertView.findViewById(R.id.TV_password_comment);
         holder.IV_edit = (ImageView) convertView.findViewById(R.id.IV_edit);
         holder.IV_icon = (ImageView) convertView.findViewById(R.id.IV_icon);
         convertView.setTag(holder);
     } else {
         holder = (ViewHolder) convertView.getTag();
     }

        ClassPassword row = listData.get(position);
  
     String introText="";
     String commentText=""; 
     // Levels 1, 2 and 100 have their own titles, with explanations only for 1 and 100. Any other
     // level shows the level-3 title plus level minus 2, so level 3 gives suffix 1 and level 5
     // gives 3. Level 2 and the default leave the comment empty, clearing a recycled row.
     switch(row.level)
     {
     case 1:
    	 introText=res.getString(R.string.button_password_level_1);
    	 commentText=res.getString(R.string.button_password_level_1_info);
    	 break;
     case 2:
    	 introText=res.getString(R.string.button_password_level_2);
    	 break;
     case 100:
    	 introText=res.getString(R.string.button_password_level_100);
    	 commentText=res.getString(R.string.button_password_level_100_info);
    	 break;	
     default:
    	 introText=res.getString(R.string.button_password_level_3)+(row.level-2);
    	 break;
     }
     holder.TV_password_intro.setText(introText);
     holder.TV_password_comment.setText(commentText);
     
     // A non-empty password shows the key icon; an empty one clears the image so a recycled row
     // does not keep a stale key.
     if(row.password.length()>0)
         holder.IV_icon.setImageResource(R.drawable.icon_key);
     else 
         holder.IV_icon.setImageBitmap(null);

     holder.IV_edit.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Only the row position is passed back, and the receiver must map it to the item
            // itself.
            if(callBack_edit !=null) callBack_edit.editPassword(position);
         }
     });

             
 return convertView;
 }

 
 
static class ViewHolder {
	 TextView TV_password_intro;
 	 TextView TV_password_comment;
 	 ImageView IV_edit;
     ImageView IV_icon;
}

public interface CallbackInterface_edit {
    public void editPassword(int position);
}
 
}
