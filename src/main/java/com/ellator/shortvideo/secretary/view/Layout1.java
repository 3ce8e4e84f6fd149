/*
 * Builds a four-row menu in a RecyclerView and routes each tap to another screen or action. init
 * must run first: it stores the activity and context that the click handlers, onActivityResult and
 * the feedback dialog use, then binds the rows built by GetList. Rows 1 and 2 open a video picker
 * with request codes 1002 and 1001. The host activity has to forward its results to
 * onActivityResult, which sends the picked file's path to ExtractActivity with titles for audio
 * extraction or MD5 change. fankui builds a feedback dialog that shows a live remaining-character
 * count.
 */
package com.ellator.shortvideo.secretary.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelin.Mytool;
import com.privelin.TransferConfiguration;
import com.ellator.shortvideo.secretary.R;
import com.ellator.shortvideo.secretary.activity.ExtractActivity;
import com.ellator.shortvideo.secretary.activity.ShortvideoActivity;
import com.ellator.shortvideo.secretary.data.Layout1_itemdata;
import com.ellator.shortvideo.secretary.utils.FileUtil;

import java.util.ArrayList;

public class Layout1 {



    /**
     * Set in init and null until then, so every handler here depends on init having run.
     */
    private AppCompatActivity activity;
    private Context context;
    private ArrayList<String> Permissionlist;

    public void init(AppCompatActivity activity, Context context, View v) {
        Permissionlist = new ArrayList<>();
        Permissionlist.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        Permissionlist.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        this.activity = activity;
        this.context = context;
        // Built once and captured by the adapter; its order decides which click case each row
        // triggers.
        ArrayList<Layout1_itemdata> list = GetList();

        RecyclerView RecyclerView = v.findViewById(R.id.RecyclerView);
        // With nested scrolling off, this list does not join nested-scroll coordination with a
        // scrolling parent.
        RecyclerView.setNestedScrollingEnabled(false);
        RecyclerView.setHasFixedSize(false);
        RecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        RecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Only the first row gets a top gap, 20 units converted through Mytool.di2px;
                // every other row gets no offset.
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.top = Mytool.di2px(context, 20);
                }
            }
        });
        RecyclerView.setAdapter(new RecyclerView.Adapter() {

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Every row uses the same layout and a single view type. The anonymous holder adds
                // nothing to the base class, so child views are looked up again on each bind.
                return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.shortvideo_layout1_item, parent, false)) {
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
            }

            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {


                ImageView img = holder.itemView.findViewById(R.id.img);
                TextView title = holder.itemView.findViewById(R.id.title);
                TextView title2 = holder.itemView.findViewById(R.id.title2);
                img.setImageResource(list.get(position).imgresid);
                title.setText(list.get(position).title);
                title2.setText(list.get(position).title2);
                View rv = holder.itemView.findViewById(R.id.rv);
                // Each row's background is a two-color gradient built from its "start|end" color
                // string.
                rv.setBackground(getColordrawable(list.get(position).colors));


                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bound position picks the action, so the cases follow GetList's
                        // order: 0 opens ShortvideoActivity, 1 and 2 open the video picker, 3
                        // shares the app.
                        switch (position) {
                            case 0:
                                context.startActivity(new Intent(context, ShortvideoActivity.class));
                                break;


                            case 1: {
                                try {
                                    // The picker starts only when Mytool.isReadWritePermission
                                    // returns true; otherwise the tap does nothing further here.
                                    if (Mytool.isReadWritePermission(activity, "此功能需要获取存储权限，请获取权限或者去系统设置中允许。")) {
                                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        intent.setType("video/*");
                                        // The result reaches the activity, not this class. Code
                                        // 1002 leads to the audio-extraction branch of
                                        // onActivityResult once the activity forwards it.
                                        activity.startActivityForResult(intent, 1002);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Mytool.logs(e.toString());
                                    Toast.makeText(context, "打开管理器失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;

                            case 2: {
                                try {
                                    if (Mytool.isReadWritePermission(activity, "此功能需要获取存储权限，请获取权限或者去系统设置中允许。")) {
                                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        intent.setType("video/*");
                                        // Code 1001 leads to the MD5-change branch of
                                        // onActivityResult.
                                        activity.startActivityForResult(intent, 1001);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Mytool.logs(e.toString());
                                    Toast.makeText(context, "打开管理器失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                            case 3:
                                TransferConfiguration.shareApk(activity);
                                break;


                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return list.size();
            }
        });


    }

    /**
     * Shows a non-cancelable feedback dialog. Submit checks only that the trimmed text is
     * non-empty, then shows a success toast and dismisses; cancel just dismisses.
     */
    private void fankui() {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setMessage("意见反馈");
        dialog.setCancelable(false);

        View view = LayoutInflater.from(activity).inflate(R.layout.shortvideo_mefm_fankui, null);
        final TextView textView = view.findViewById(R.id.TextView);
        final EditText editText = view.findViewById(R.id.EditText);
        dialog.setView(view);

        view.findViewById(R.id.tijiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty: "   " trims to length 0 and shows the
                // empty-content toast instead of dismissing.
                if (editText.getText() != null && editText.getText().toString() != null && editText.getText().toString().trim().length() > 0) {
                    Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();

                } else {
                    Toast.makeText(activity, "提交内容不可以为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
        view.findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // The label's original text is captured once, so each update rebuilds the label from it
        // rather than stacking counters onto earlier text.
        final String text = textView.getText().toString();
        textView.setText(text + "\n\n剩余字符数：100");


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s != null && s.toString() != null && s.toString().length() > 0) {
                    // The remaining count is 100 minus the current length, so 30 characters show
                    // 70. The count goes negative if the field accepts more than 100 characters.
                    textView.setText(text + "\n\n剩余字符数：" + (100 - s.toString().length()));


                } else {
                    textView.setText(text + "\n\n剩余字符数：100");

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dialog.show();
    }


    /**
     * Acts only on request codes 1001 and 1002 and does not read resultCode. Any exception from
     * reading data or resolving the path is logged and reported with a toast.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            try {
                Uri uri = data.getData();
                // FileUtil.getPath turns the picked content Uri into the path string passed as the
                // "path" extra.
                String path = FileUtil.getPath(context, uri);

                Intent intent = new Intent(context, ExtractActivity.class);
                intent.putExtra("path", path);
                // The title and title2 extras are the only difference between this branch and the
                // 1002 branch, and they label the same ExtractActivity.
                intent.putExtra("title", "MD5修改");
                intent.putExtra("title2", "开始修改");
                context.startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
                Mytool.logs(e.toString());

                Toast.makeText(context, "文件处理失败", Toast.LENGTH_SHORT).show();
            }

            return;
        }

        if (requestCode == 1002) {
            try {
                Uri uri = data.getData();
                String path = FileUtil.getPath(context, uri);

                Intent intent = new Intent(context, ExtractActivity.class);
                intent.putExtra("path", path);
                intent.putExtra("title", "音频提取");
                intent.putExtra("title2", "开始提取");
                context.startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
                Mytool.logs(e.toString());
                Toast.makeText(context, "提取失败", Toast.LENGTH_SHORT).show();
            }

            return;
        }
    }


    /**
     * Expects "start|end" colors such as "#9600ff|#aebaf8", drawn from top-left to bottom-right.
     * The pipe is escaped because split takes a regex. A string without "|" fails on item[1], and
     * an unparsable color makes Color.parseColor throw IllegalArgumentException.
     */
    private GradientDrawable getColordrawable(String colors) {
        String[] item = colors.split("\\|");
        int[] iarrColors = {Color.parseColor(item[0]), Color.parseColor(item[1])};// 设置渐变颜色
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, iarrColors);//创建drawable
        gradientDrawable.setCornerRadius(0f);//设置圆角
        return gradientDrawable;
    }

    /**
     * 获取页面列表数据
     *
     * @return 数据
     */
    private ArrayList<Layout1_itemdata> GetList() {
        ArrayList<Layout1_itemdata> list = new ArrayList<>();
        {
            Layout1_itemdata itemdata = new Layout1_itemdata();
            itemdata.colors = "#9600ff|#aebaf8";
            itemdata.imgresid = R.drawable.shortvideo_shipinhao;
            itemdata.title = "短视频去水印";
            itemdata.title2 ="快手、抖音、油管等180+平台。";
            list.add(itemdata);
        }
        {
            Layout1_itemdata itemdata = new Layout1_itemdata();
            itemdata.colors = "#ae8ba1|#f2ecb6";
            itemdata.imgresid = R.drawable.shortvideo_shipinhao;
            itemdata.title = "音频提取";
            itemdata.title2 = "从视频中提取音乐";
            list.add(itemdata);
        }
        {
            Layout1_itemdata itemdata = new Layout1_itemdata();
            itemdata.colors = "#6cc6cb|#eae5c9";
            itemdata.imgresid = R.drawable.shortvideo_shipinhao;
            itemdata.title = "视频去重";
            itemdata.title2 = "修改视频MD5信息";
            list.add(itemdata);
        }
        {
            Layout1_itemdata itemdata = new Layout1_itemdata();
            itemdata.colors = "#ed765e|#fea858";
            itemdata.imgresid = R.drawable.shortvideo_shipinhao;
            itemdata.title = "分享软件";
            itemdata.title2 = "分享APP给您的好友";
            list.add(itemdata);
        }

        return list;
    }

}
