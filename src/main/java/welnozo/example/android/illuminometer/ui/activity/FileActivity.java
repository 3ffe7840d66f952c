/*
 * Lists saved measurement documents read from LuxMeterService, and lets the user open one or
 * delete several. A plain tap builds a Bundle from the tapped Document and starts
 * QueryDataActivity behind a progress dialog. A long press enters selection mode: the static
 * isShow flag is set, every Document shows its checkbox, and a bottom menu with select-all,
 * deselect-all, delete and cancel buttons is added to rootView. selectedList is kept in step with
 * the checked flags by the menu buttons and by onShowItemClick. The back icon and the back key
 * first leave selection mode and finish the screen only when it is off.
 */
package welnozo.example.android.illuminometer.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import welnozo.example.android.illuminometer.R;
import welnozo.example.android.illuminometer.adapter.FileAdapter;
import welnozo.example.android.illuminometer.base.BaseActivity;
import welnozo.example.android.illuminometer.bean.Document;
import welnozo.example.android.illuminometer.dao.LuxMeterService;
import welnozo.example.android.illuminometer.weight.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class FileActivity extends BaseActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,View.OnClickListener,FileAdapter.OnShowItemClickListener {

    ImageView iv_back;
    /**
     * Backing list for fileAdapter; getData refills it in place and the delete handler removes
     * from it, so the adapter sees each change after notifyDataSetChanged.
     */
    private List<Document> datalist = new ArrayList<>();
    /**
     * Documents checked in selection mode; onShowItemClick checks contains before adding and
     * select-all clears the list first, so no Document is held twice.
     */
    private List<Document> selectedList;
    private LinearLayout rootView;
    private LinearLayout openView;
    private LinearLayout menuView;
    private FileAdapter fileAdapter;
    /**
     * Selection-mode flag; because it is static, it keeps its value across instances of this
     * activity, and getData copies it into each new Document's show flag.
     */
    private static boolean isShow;
    ListView lvFiles;
    /**
     * True while the bottom menu is attached; it stops a second long press from adding the menu
     * again.
     */
    public boolean rootViewShow;
    public static CustomProgressDialog progressDialog;

    @Override
    protected int getResLayout() {
        return R.layout.activity_datalist;
    }

    @Override
    protected void initView() {
        // Runs before fileAdapter is built, so the adapter starts with every stored document.
        getData();
        iv_back= findViewById(R.id.iv_back);
        iv_back.setOnClickListener(FileActivity.this);

        lvFiles = findViewById(R.id.lv_files);
        rootView = findViewById(R.id.rootView);
        View emptyView = findViewById(R.id.iv_empty);
        rootViewShow = false;
        selectedList = new ArrayList<>();
        fileAdapter = new FileAdapter(FileActivity.this, datalist);
        fileAdapter.setOnShowItemClickListener(this);
        lvFiles.setAdapter(fileAdapter);

        lvFiles.setEmptyView(emptyView);//设置ListView为空时显示的View
        lvFiles.setOnItemClickListener(this);
        lvFiles.setOnItemLongClickListener(this);
    }

    private void getData(){
        // Cleared first so that repeated calls do not duplicate rows.
        datalist.clear();
        LuxMeterService service = new LuxMeterService(FileActivity.this);
        Cursor cursor=service.getAllDocument();
        // Copies each row by column name; an empty table leaves datalist empty, so the list's
        // empty view is shown.
        while(cursor.moveToNext()) {
            Document document=new Document();
            document.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            document.setFile_type(cursor.getString(cursor.getColumnIndex("file_type")));
            document.setFile_title(cursor.getString(cursor.getColumnIndex("file_title")));
            document.setFile_time(cursor.getString(cursor.getColumnIndex("file_time")));
            document.setRemarks(cursor.getString(cursor.getColumnIndex("remarks")));
            document.setTem_unit(cursor.getString(cursor.getColumnIndex("tem_unit")));
            document.setLux_unit(cursor.getString(cursor.getColumnIndex("lux_unit")));
            document.setChecked(false);
            document.setShow(isShow);
            datalist.add(document);
        }
        // The cursor and then the database are closed once all rows have been copied.
        cursor.close();
        service.closeDatabase();
    }


    /**
     * 展示menu
     */
    private void showMenu() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // A new menu view is inflated on each call; restoreView drops the reference when the menu
        // is removed.
        openView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.delmenu_layou, null);
        rootView.removeView(menuView);
        rootView.addView(openView,lp);
        Button sBtn = openView.findViewById(R.id.selectAll);//全选
        Button dsBtn = openView.findViewById(R.id.deselectAll);//取消全选
        Button dBtn = openView.findViewById(R.id.del_button);//删除
        Button cBtn=openView.findViewById(R.id.cancel_button);//取消

        // Select all rebuilds selectedList from datalist, so three rows give exactly three
        // entries.
        sBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedList.clear();
                for(Document bean:datalist){
                    bean.setChecked(true);
                    selectedList.add(bean);

                }
                fileAdapter.notifyDataSetChanged();
            }
        });

        // Deselect all unchecks every Document and leaves selectedList empty.
        dsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Document bean:datalist){
                    bean.setChecked(false);
                    selectedList.clear();
                }
                fileAdapter.notifyDataSetChanged();

            }
        });

        dBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation is asked for only when something is selected; otherwise a short
                // toast is shown.
                if (selectedList != null && selectedList.size() > 0) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(FileActivity.this);
                    alertDialog.setMessage(getResources().getString(R.string.cleardata))
                            .setNegativeButton(getResources().getString(R.string.No), null)
                            .setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.e(TAG, "onClick: 888888888888" );
                                    // For each selected id, its measurement rows are deleted
                                    // before the document row, each through its own service that
                                    // is opened and closed inside the loop.
                                    for (Document mmBean:selectedList){
                                        LuxMeterService service = new LuxMeterService(FileActivity.this);
                                        service.deleteMeterdata(mmBean.getId());
                                        service.deleteDocument(mmBean.getId());
                                        service.closeDatabase();
                                        datalist.remove(mmBean);
                                    }
                                    selectedList.clear();
                                    // After deleting, selection mode ends: the remaining rows lose
                                    // their checkboxes, the list is refreshed and the menu is
                                    // removed.
                                    if(isShow){
                                        selectedList.clear();
                                        for(Document bean:datalist) {
                                            bean.setChecked(false);
                                            bean.setShow(false);
                                        }
                                        fileAdapter.notifyDataSetChanged();
                                        isShow = false;
                                        restoreView();
                                    }
                                }
                            }).setTitle(getResources().getString(R.string.PromptMessage)).show();
                } else {
                    Toast.makeText(FileActivity.this, "请选择条目", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Cancel resets the same state as the back key: rows unchecked, checkboxes hidden,
        // selection empty and menu removed.
        cBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isShow){
                    selectedList.clear();
                    rootViewShow = false;
                    for(Document bean:datalist) {
                        bean.setChecked(false);
                        bean.setShow(false);
                    }
                    fileAdapter.notifyDataSetChanged();
                    isShow = false;
                    restoreView();
                }
            }
        });


    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // In selection mode a tap only flips the checked flag; selectedList is not changed here.
        if(isShow) {
            Document bean = datalist.get(position);
            boolean isChecked = bean.isChecked();
            if (isChecked) {
                bean.setChecked(false);
            } else {
                bean.setChecked(true);
            }
            fileAdapter.notifyDataSetChanged();
            Log.d("select", selectedList.size() + "");
        }else {
            // Outside selection mode the tap opens the document; the dialog is kept in a public
            // static field, so code outside this instance can reach it.
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.reading));
            //对话框以外的屏幕不可点击
            progressDialog.setCanceledOnTouchOutside(false);
            //返回键可取消dialog
            progressDialog.setCancelable(true);
            progressDialog.show();
            Log.e(TAG, "onItemClick: start111" );
            // Passes the tapped Document's fields under string keys, with its database id under
            // "did".
            Bundle bundle = new Bundle();
            bundle.putString("file_title",datalist.get(position).getFile_title());
            bundle.putString("file_time",datalist.get(position).getFile_time());
            bundle.putString("file_type",datalist.get(position).getFile_type());
            bundle.putString("remarks",datalist.get(position).getRemarks());
            bundle.putString("tem_unit",datalist.get(position).getTem_unit());
            bundle.putString("lux_unit",datalist.get(position).getLux_unit());
            bundle.putInt("did",datalist.get(position).getId());
            Intent intent=new Intent(FileActivity.this,QueryDataActivity.class);
            intent.putExtras(bundle);
            Log.e(TAG, "onItemClick: start1112" );
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Only the first long press enters selection mode; later ones return true and change
        // nothing.
        if(!rootViewShow){
            showMenu();
            isShow=true;
            rootViewShow = true;
            selectedList.clear();
            for(Document bean:datalist) {
                bean.setShow(isShow);
            }
            fileAdapter.notifyDataSetChanged();
        }
        // Returning true consumes the long press, so onItemClick is not also called for it.
        return true;
    }

    /**
     * 隐藏menu界面
     */
    private void restoreView() {
        // Does nothing when no menu is attached; otherwise removes the menu and clears both
        // openView and rootViewShow.
        if (openView != null) {
            rootViewShow = false;
            rootView.removeView(openView);
            openView = null;
        }
    }

    /**
     * Back-icon handler: the first press leaves selection mode and the next one finishes the
     * activity.
     */
    @Override
    public void onClick(View v) {
        if(isShow){
            selectedList.clear();
            for(Document bean:datalist){
                bean.setChecked(false);
                bean.setShow(false);
            }
            fileAdapter.notifyDataSetChanged();
            isShow=false;
            restoreView();
        }else{
            finish();
        }
    }

    /**
     * The system back key follows the same two steps as the back icon.
     */
    @Override
    public void onBackPressed() {
        if (isShow) {
            selectedList.clear();
            for(Document bean:datalist){
                bean.setChecked(false);
                bean.setShow(false);
            }
            fileAdapter.notifyDataSetChanged();
            isShow=false;
            restoreView();
        } else {
            finish();
        }
    }

    /**
     * Listener registered with fileAdapter that copies a Document's checked flag into
     * selectedList: checked and absent adds it, unchecked and present removes it, and any other
     * case changes nothing.
     */
    @Override
    public void onShowItemClick(Document bean) {
        if(bean.isChecked()&&!selectedList.contains(bean)){
            selectedList.add(bean);
        }else if(!bean.isChecked()&&selectedList.contains(bean)){
            selectedList.remove(bean);
        }
    }


}
