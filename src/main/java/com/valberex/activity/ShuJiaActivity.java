/*
 * Shows the stored shelf entries, newest first, read from the database when the screen is created.
 * Tapping an entry opens its details when it was saved under the parser's current source;
 * otherwise a dialog offers to search its title in SearchActivity. Deleting one entry reloads the
 * list from the database, and the clear button removes every stored entry and empties the list.
 * With no entries at start, only the empty view is shown and no adapter or click handling is set
 * up.
 */
package com.valberex.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valberex.R;
import com.valberex.adapter.ShuJia_item_adapter;
import com.valberex.data.CartoonShuJia;
import com.valberex.data.OrmCartoonDBController;
import com.valberex.interfaces.CartoonTransManager;
import com.privelin.Mytool;

import java.util.ArrayList;
import java.util.Collections;

public class ShuJiaActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private Context context;
    /**
     * Empty-state view, shown at start when there are no entries or once the list becomes empty.
     */
    private View nullView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cartoon_activity_shu_jia);
        Mytool.setTranslucentStatus(this, false);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        init();
    }

    private void init() {
        context = this;
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nullView = findViewById(R.id.not);
        recyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        // SetBaseDao comes before each database use because the controller singleton is shared
        // with screens that point it at other tables.
        OrmCartoonDBController.getInstance().SetBaseDao(CartoonShuJia.class);
        ArrayList<CartoonShuJia> cartoonShuJias = (ArrayList<CartoonShuJia>) OrmCartoonDBController.getInstance().getAll();
        if (cartoonShuJias != null && cartoonShuJias.size() > 0) {
            // getAll() order is reversed so that the most recently added entry is first.
            Collections.reverse(cartoonShuJias);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int itemPosition = parent.getChildLayoutPosition(view);
                    if (itemPosition == 0) outRect.top = Mytool.di2px(context, 10.0F);
                }
            });
            final ShuJia_item_adapter adapter = new ShuJia_item_adapter(cartoonShuJias, context);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new ShuJia_item_adapter.OnItemClickListener() {
                @Override
                public void OnItemClick(View view, int position) {
                    // entries saved under another source can only be reached through a search
                    if (CartoonTransManager.getInstance().cartoonParse.getSource().equals(((CartoonShuJia) adapter.GetList().get(position)).getCartoonData().source)) {
                        Intent intent = new Intent(context, DetailsActivity.class);
                        // Uses the same "data" extra key that SearchActivity passes to
                        // DetailsActivity.
                        intent.putExtra("data", ((CartoonShuJia) adapter.GetList().get(position)).getCartoonData());
                        context.startActivity(intent);
                    } else {
                        goSearch(((CartoonShuJia) adapter.GetList().get(position)).getCartoonData().title);
                    }
                }

                @Override
                public void OnItemDelete(View view, int position) {
                    OrmCartoonDBController.getInstance().SetBaseDao(CartoonShuJia.class);
                    // Deletes by database id, then rebuilds the list from getAll() rather than
                    // removing the one row, so the list keeps the database's newest-first order.
                    OrmCartoonDBController.getInstance().deleteById(((CartoonShuJia) adapter.GetList().get(position)).getId());
                    adapter.GetList().clear();
                    ArrayList<CartoonShuJia> cartoonShuJias1 = (ArrayList<CartoonShuJia>) OrmCartoonDBController.getInstance().getAll();
                    if (cartoonShuJias1 != null && cartoonShuJias1.size() > 0) {
                        Collections.reverse(cartoonShuJias1);
                        adapter.GetList().addAll(cartoonShuJias1);
                        adapter.notifyDataSetChanged();
                    } else {
                        // The last entry is gone, so the emptied list is redrawn and the empty
                        // view shown.
                        adapter.notifyDataSetChanged();
                        nullView.setVisibility(View.VISIBLE);
                    }
                }
            });
            findViewById(R.id.qingchu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does nothing when the list is already empty.
                    if (adapter != null && adapter.GetList().size() > 0) {
                        OrmCartoonDBController.getInstance().SetBaseDao(CartoonShuJia.class);
                        OrmCartoonDBController.getInstance().deleteAll();
                        adapter.GetList().clear();
                        adapter.notifyDataSetChanged();
                        nullView.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), "已清空书架", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else nullView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a dialog that cannot be dismissed by back or an outside tap. Confirming opens
     * SearchActivity with the title as its "title" extra, which that screen puts in its box and
     * searches; cancel only closes the dialog.
     */
    private void goSearch(final String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, com.privelin.R.style.AlertDialogColor);
        builder.setMessage("资源已被切换，是否转至搜索页面查看。");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                startActivity(new Intent(context, SearchActivity.class).putExtra("title", title));
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
