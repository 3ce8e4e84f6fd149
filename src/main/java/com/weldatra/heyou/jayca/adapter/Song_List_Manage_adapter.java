/*
 * Manages the user's own playlists, stored as CreateDan records. Position 0 is treated as the
 * "create playlist" entry, and a row is drawn as that entry when its title equals "新建歌单". Every
 * other row shows its song count and a delete button. Delete asks for confirmation, then removes
 * the record through OrmMusicDBController and from the list. Tapping position 0 opens a naming
 * dialog, which checks the name, swaps to a loading dialog and runs a duplicate-title query
 * through CreatePipe. onNext then stores the new CreateDan and inserts it at index 1. Tapping any
 * other row opens Dan2Activity with the playlist title, but only if the playlist has songs.
 */
package com.weldatra.heyou.jayca.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.activity.Dan2Activity;
import com.weldatra.heyou.jayca.data.CreateDan;
import com.weldatra.heyou.jayca.data.MusicData;
import com.weldatra.heyou.jayca.data.OrmMusicDBController;
import com.privelin.CreatePipe;
import com.privelin.Mytool;

import java.util.ArrayList;

/*****
 *   歌单管理
 * *****/

public class Song_List_Manage_adapter extends RecyclerView.Adapter<Song_List_Manage_adapter.VideoHolder> {
    /**
     * Internal copy of the caller's playlists. getlist returns this live list, which delete and
     * create also change.
     */
    private ArrayList<CreateDan> mlList;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Copies the caller's elements into a new list; a null argument throws at addAll.
     */
    public Song_List_Manage_adapter(ArrayList<CreateDan> list , Context context) {
        if (mlList == null ){
            mlList = new ArrayList<>();
        }
        mlList.clear();
        mlList.addAll(list);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }


    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.like_list_item, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(final VideoHolder holder, final int position) {
                 // This adapter never uses the row layout's checkbox, so it is hidden on every
                 // bind.
                 holder.checkBox.setVisibility( View.GONE );
                 final CreateDan manager = mlList.get( position );
                 holder.title.setText( manager.getTitle() );

                 // Each row's title must be non-null, because equals is called on it. Rows titled
                 // "新建歌单" get the add icon and no count or delete button.
                 if (manager.getTitle().equals( "新建歌单" )){
                     holder.imageView.setImageResource( R.drawable.add_dan );
                     holder.size.setVisibility( View.GONE );
                     holder.delete.setVisibility( View.GONE );
                 }else {
                     holder.imageView.setImageResource( R.drawable.zijian );
                     holder.size.setVisibility( View.VISIBLE );
                     // For user playlists the song list must be non-null, because its size is read
                     // here without a check. For example, 12 songs shows "12首".
                     holder.size.setText( manager.getList().size() +"首" );
                     holder.delete.setVisibility( View.VISIBLE );
                 }


                 // The positive button is labelled 取消 and does nothing, which just closes the
                 // dialog. The negative button, labelled 删除, performs the delete.
                 holder.delete.setOnClickListener( new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.AlertDialogColor);
                         builder.setMessage("是否删除歌单”" + manager.getTitle() + "“");
                         builder.setCancelable(true);

                            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            builder.setNegativeButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The shared controller is switched to the CreateDan DAO
                                    // before every operation, so deleteById acts on the playlist
                                    // table whatever DAO was selected before.
                                    OrmMusicDBController.getInstance().SetBaseDao( CreateDan.class );
                                    OrmMusicDBController.getInstance().deleteById( manager.getId() );
                                    // Removes the row at the position captured when the row was
                                    // bound. notifyDataSetChanged then rebinds every row, so the
                                    // later rows capture their new positions.
                                    mlList.remove( position );
                                    notifyDataSetChanged();
                                    Toast.makeText( mContext, "删除完毕",Toast.LENGTH_SHORT ).show();
                                }
                            });
                            builder.show();
                     }
                 } );


                  holder.itemView.setOnClickListener( new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          // The choice is made by index, not by title: position 0 always opens the
                          // create dialog. Other rows start Dan2Activity with only the title, or
                          // show a toast when the playlist is null or has no songs.
                          if (position == 0){
                             showPop();
                          }else {
                              if (manager.getList()!=null && manager.getList().size()>0){
                                  Intent intent = new Intent( mContext, Dan2Activity.class );
                                  intent.putExtra( "title",manager.getTitle() );
                                  mContext.startActivity( intent );
                              }else {
                                  Toast.makeText( mContext, "歌单为空", Toast.LENGTH_SHORT ).show();
                              }
                          }
                      }
                  } );
    }

    private void showPop() {
        final View view1 = LayoutInflater.from(mContext).inflate(R.layout.zijian_add_dan, null);
        // A one-element array, so the anonymous listeners can swap the naming dialog for the
        // loading dialog; a plain local variable would have to be effectively final.
        final AlertDialog[] dialog = {new AlertDialog.Builder(mContext).create()};
        dialog[0].setCancelable(true);
        dialog[0].show();
        dialog[0].getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog[0].getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialog[0].getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog[0].getWindow().setAttributes(lp);
        dialog[0].getWindow().setBackgroundDrawable(null);
        dialog[0].getWindow().setContentView(view1);

        Button quxiao = view1.findViewById(R.id.quxiao);
        Button queren = view1.findViewById(R.id.queren);
        quxiao.setMinHeight(0);
        queren.setMinHeight(0);
       // An AlertDialog window sets FLAG_ALT_FOCUSABLE_IM when it has no focusable content at
       // creation time. Clearing it lets the soft keyboard appear for the EditText added
       // afterwards.
       dialog[0].getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        final EditText editText = view1.findViewById(R.id.EditText);

        view1.findViewById(R.id.quxiao).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog[0].dismiss();
            }
        } );

        view1.findViewById(R.id.queren).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is checked after trimming. Blank input and the three reserved titles
                // ("新建歌单", "我的收藏", "我喜欢") are rejected and the dialog stays open.
                if (editText.getText() == null || editText.getText().toString().trim().length() <= 0) {
                    Toast.makeText(mContext, "歌单名称不可以为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                final String title = editText.getText().toString().trim();

                if (title.equals("新建歌单") || title.equals( "我的收藏" ) || title.equals( "我喜欢" )) {
                    Toast.makeText(mContext, "歌单名称不合法请修改", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Replaces the naming dialog with a loading dialog that cannot be cancelled.
                // onNext and onError then use whether this dialog is showing to decide whether to
                // act.
                dialog[0].dismiss();
                dialog[0] = new AlertDialog.Builder(mContext).create();
                dialog[0].setCancelable(false);
                View view2 = LayoutInflater.from(mContext).inflate(R.layout.loadingactivity, null);
                ((TextView) view2.findViewById(R.id.jiazai)).setText("创建歌单中，请稍后 • • •");
                dialog[0].setView(view2);
                dialog[0].getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog[0].show();

                // onStart selects the CreateDan DAO and queries by exact title. onNext casts its
                // argument back to the list type that query returns.
                CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
                    @Override
                    public Object onStart(CreatePipe.mThread mThread) throws Exception {
                        OrmMusicDBController.getInstance().SetBaseDao( CreateDan.class );
                        return OrmMusicDBController.getInstance().query( "title",title );
                    }

                    @Override
                    public void onNext(Object onstart) throws Exception {
                        // Acts only while the loading dialog is still showing. Any match on the
                        // title stops creation, so only one playlist exists per name. Otherwise a
                        // new playlist with an empty song list is stored.
                        if ( dialog[0] != null && dialog[0].isShowing()){
                            ArrayList<CreateDan> list = ( ArrayList<CreateDan> ) onstart;
                            if (list != null && list.size() > 0){
                                Toast.makeText(mContext, "歌单已经存在，请勿重复创建", Toast.LENGTH_SHORT).show();
                                dialog[0].dismiss();
                                return;
                            }
                            CreateDan thisdan = new CreateDan();
                            thisdan.setTitle( title );
                            thisdan.setList( new ArrayList<MusicData>() );
                            OrmMusicDBController.getInstance().SetBaseDao( CreateDan.class );
                            OrmMusicDBController.getInstance().add( thisdan );
                            Toast.makeText(mContext, "歌单创建完毕", Toast.LENGTH_SHORT).show();
                            // Inserting at index 1 places the new playlist right after the create
                            // entry at position 0; this needs the list to hold at least that
                            // entry.
                            mlList.add( 1,thisdan );
                            notifyDataSetChanged();
                            dialog[0].dismiss();
                        }
                    }

                    @Override
                    public void onError(Exception error) throws Exception {
                        // Errors are logged and shown as a toast only while the loading dialog is
                        // still showing. The dialog is then dismissed, so a second error report
                        // does nothing.
                        if ( dialog[0] != null && dialog[0].isShowing()){
                            error.printStackTrace();
                            Mytool.logs( error.toString() );
                            Toast.makeText( mContext, "新建歌单出错", Toast.LENGTH_SHORT ).show();
                            dialog[0].dismiss();
                        }
                    }
                });
            }
        } );
    }

    @Override
    public int getItemCount() {
        // Unlike the footer adapters, there is no extra row; the count is exactly the number of
        // playlists, including the create entry.
        return mlList.size();
    }

    public ArrayList<CreateDan> getlist(){
        return mlList;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type. RecyclerView keeps recycled holders per type, so a
        // holder is never reused at a different position.
        return position;
    }

    /**
     * Looks up the ids of like_list_item. delete is kept as a plain View because only its
     * visibility and click handler are used.
     */
    class VideoHolder extends RecyclerView.ViewHolder {
                    ImageView imageView;
                    TextView title, size;
                    View delete;
                    CheckBox checkBox;
        public VideoHolder( View view) {
            super(view);
            imageView = view.findViewById( R.id.ImageView );
              title = view.findViewById( R.id.title );
              size = view.findViewById( R.id.size );
              delete = view.findViewById( R.id.delete );
              checkBox = view.findViewById( R.id.CheckBox );
        }
    }

}
