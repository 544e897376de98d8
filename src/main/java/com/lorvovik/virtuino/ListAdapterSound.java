/*
 * Lists ClassSound entries, each row with a play/stop icon and a delete icon. Every inflated row
 * owns one MediaPlayer in its ViewHolder; playing reloads the sound's bytes from ClassDatabase by
 * ID, writes them to a temp file in the cache directory and plays from that file's descriptor.
 * Playback ends on a second tap, on completion, or after a three-second timer. Deleting asks for
 * confirmation, then removes the sound from the database and the entry from the list.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ListAdapterSound extends BaseAdapter {
     private ArrayList<ClassSound> listData;
     private LayoutInflater layoutInflater;
    /**
     * Callers set this to hide every delete icon; getView reads it on each bind, so a change shows
     * after the list is redrawn.
     */
    public boolean disableDelete=false;
    Context context_;

    public ListAdapterSound(Context context, ArrayList<ClassSound> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
        context_=context;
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
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ClassSound item = listData.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_layout_sound, null);
            holder.TV_text = (TextView) convertView.findViewById(R.id.TV_soundName);
            holder.IV_play = (ImageView) convertView.findViewById(R.id.IV_icon);
            holder.IV_delete = (ImageView) convertView.findViewById(R.id.IV_del);
            // The player is made once per inflated row view and stays with the holder, so a
            // recycled row reuses it for whatever sound it shows next.
            holder.mp = new MediaPlayer();

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.TV_text.setText(item.description);

        // IDs 0 to 6 never show a delete icon; for example ID 6 hides it and ID 7 shows it unless
        // disableDelete is set.
        if(item.ID<7 || disableDelete) holder.IV_delete.setVisibility(View.INVISIBLE);
        else holder.IV_delete.setVisibility(View.VISIBLE);

        // Completion puts the play icon back; the listener is replaced on each bind so it updates
        // this row's icon.
        holder.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                holder.IV_play.setImageResource(R.drawable.icon_play);
            }
        });

        holder.IV_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog_yes_no = new Dialog(context_);
                dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);
                TextView body = (TextView)  dialog_yes_no.findViewById(R.id.body);
                body.setText(Html.fromHtml(context_.getResources().getString(R.string.alarm_delete_intro)));
                TextView yes_button= (TextView)  dialog_yes_no.findViewById(R.id.TV_YES);
                TextView no_button= (TextView)  dialog_yes_no.findViewById(R.id.TV_NO);

                yes_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the database delete runs.
                        dialog_yes_no.dismiss();
                        ClassDatabase controllerSql= new ClassDatabase(context_);
                        // Deletes by sound ID, then removes the row by the position captured at
                        // bind time.
                        controllerSql.deleteSound(item.ID);

                        listData.remove(position);
                        ListAdapterSound.this.notifyDataSetChanged();
                    }
                });
                no_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_yes_no.dismiss();
                    }
                });
                dialog_yes_no.show();


            }
        });

        holder.IV_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while playing acts as stop.
                if(holder.mp.isPlaying()==true){
                    holder.IV_play.setImageResource(R.drawable.icon_play);
                    holder.mp.stop();
                    return;
                }
                try {
                    ClassDatabase controllerSql= new ClassDatabase(context_);
                    // The audio bytes come from a fresh database read by ID, not from the list
                    // item.
                    ClassSound sound= controllerSql.getSound(item.ID);
                    // The name starts with "virtuino" and ends with "mp3"; deleteOnExit only
                    // removes it when the VM exits.
                    File temp = File.createTempFile("virtuino", "mp3", context_.getCacheDir());
                    temp.deleteOnExit();
                    FileOutputStream fos;
                    fos = new FileOutputStream(temp);
                    fos.write(sound.soundBytesArray);

                    fos.close();
                    // reset returns the player to idle so a new data source can be set after an
                    // earlier play or stop.
                    holder.mp.reset();
                    FileInputStream fis = new FileInputStream(temp);
                    holder.mp.setDataSource(fis.getFD());
                    holder.mp.prepare();

                    holder.mp.start();
                    // playback is stopped after three seconds
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.mp.stop();
                            holder.IV_play.setImageResource(R.drawable.icon_play);
                        }
                    }, 3000);
                    // The icon switches to stop only after start succeeded; an IOException above
                    // leaves it on play.
                    holder.IV_play.setImageResource(R.drawable.icon_stop);
                } catch (IOException ex) {
                    // The exception is only printed; the user sees no message.
                    String s = ex.toString();
                    ex.printStackTrace();
                }

            }});


        return convertView;
    }


    static class ViewHolder {
        TextView TV_text;
        ImageView IV_play;
        MediaPlayer mp;
        ImageView IV_delete;
    }

}
